/*
 * Represents a voucher applied to a checkout, either as a number with total and used amounts or as
 * an error result. Each Double amount is wrapped into Money on first read and cached.
 */
package com.b2w.droidwork.model.b2wapi.checkout.voucher;

import com.b2w.droidwork.model.Money;
import com.b2w.droidwork.model.b2wapi.response.BaseApiResponse;
import com.b2w.droidwork.model.b2wapi.response.ErrorResponse;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Unknown JSON properties are skipped when reading into this type instead of causing a failure.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Voucher extends BaseApiResponse {
    private Money totalAmountMoney;
    private Money usedAmountMoney;

    private String number;
    private Double totalAmount;
    private Double usedAmount;

    public Voucher(String number, Double totalAmount, Double usedAmount) {
        this.number = number;
        this.totalAmount = totalAmount;
        this.usedAmount = usedAmount;
    }

    public Voucher(ErrorResponse errorResponse) {
        super(errorResponse);
    }

    public String getNumber() {
        return number;
    }

    /**
     * Creates the Money once from totalAmount and returns that same instance afterwards.
     * getUsedAmount does the same for usedAmount.
     */
    public Money getTotalAmount() {
        if (totalAmountMoney == null) {
            totalAmountMoney = new Money(totalAmount);
        }
        return totalAmountMoney;
    }

    public Money getUsedAmount() {
        if (usedAmountMoney == null) {
            usedAmountMoney = new Money(usedAmount);
        }
        return usedAmountMoney;
    }
}
