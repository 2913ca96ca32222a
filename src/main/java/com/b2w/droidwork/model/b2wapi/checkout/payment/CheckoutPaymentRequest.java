/*
 * Builds the payment body for a checkout from a card and the cart amount. The longer constructors
 * also add an installment count and a security code. The saved-card id is filled only for
 * one-click payments. NON_EMPTY drops every field left null, so a non-one-click call to the
 * shortest constructor writes only the amount.
 */
package com.b2w.droidwork.model.b2wapi.checkout.payment;

import com.b2w.droidwork.model.Money;
import com.b2w.droidwork.model.b2wapi.creditcard.CreditCard;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

public class CheckoutPaymentRequest implements Serializable {

    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private String savedCardId;
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private Double amount;
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private Integer installmentQuantity;
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private String securityCode;

    /**
     * isOneClick must be non-null because it is unboxed. The card is read only when isOneClick is
     * true, so other calls never touch creditCard. Example: isOneClick false with an amount of 150
     * gives savedCardId null and amount 150.0.
     */
    public CheckoutPaymentRequest(CreditCard creditCard, Money cartAmount, Boolean isOneClick) {
        if (isOneClick) {
            savedCardId = creditCard.getId();
        }
        amount = cartAmount.getAmount().doubleValue();
    }

    public CheckoutPaymentRequest(CreditCard creditCard, Money cartAmount, Integer installments, Boolean isOneClick) {
        if (isOneClick) {
            savedCardId = creditCard.getId();
        }
        amount = cartAmount.getAmount().doubleValue();
        installmentQuantity = installments;
    }

    /**
     * Same as the previous constructor, plus the security code. NON_EMPTY leaves the code out when
     * it is null or empty.
     */
    public CheckoutPaymentRequest(CreditCard creditCard, Money cartAmount, Integer installments, Boolean isOneClick, String securityCode) {
        if (isOneClick) {
            savedCardId = creditCard.getId();
        }
        amount = cartAmount.getAmount().doubleValue();
        installmentQuantity = installments;
        this.securityCode = securityCode;
    }

    public Double getAmount() {
        return amount;
    }

    public Integer getInstallmentQuantity() {
        return installmentQuantity;
    }

    public String getSavedCardId() {
        return savedCardId;
    }

    public String getSecurityCode() {
        return securityCode;
    }
}
