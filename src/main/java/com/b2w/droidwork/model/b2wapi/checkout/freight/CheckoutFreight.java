/*
 * Describes the freight chosen at checkout: a contract that always keeps its fixed default, an
 * optional voucher, and a price. The root name applies when the mapper wraps root values.
 */
package com.b2w.droidwork.model.b2wapi.checkout.freight;

import com.b2w.droidwork.model.Money;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonRootName;

import java.io.Serializable;

@JsonRootName(value = "freight")
public class CheckoutFreight implements Serializable {

    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private String contract = "GERAL";
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private String voucher;
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private Double price;

    public CheckoutFreight(String voucher, Double price) {
        this.voucher = voucher;
        this.price = price;
    }

    /**
     * Converts the Money amount to a Double and leaves voucher null, so NON_EMPTY omits the
     * voucher. The price must be non-null.
     */
    public CheckoutFreight(Money price) {
        this(null, price.getAmount().doubleValue());
    }

    public String getContract() {
        return contract;
    }

    public String getVoucher() {
        return voucher;
    }

    public Double getPrice() {
        return price;
    }
}
