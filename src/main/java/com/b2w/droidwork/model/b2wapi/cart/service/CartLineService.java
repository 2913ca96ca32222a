/*
 * Holds one service line attached to a cart product as an immutable value: the constructor fills
 * every field, the getters expose them, and isValid reads the status text.
 */
package com.b2w.droidwork.model.b2wapi.cart.service;

import com.b2w.droidwork.model.Money;

import java.io.Serializable;

public class CartLineService implements Serializable {

    /**
     * Status text that marks a line as valid. It is compared without regard to case.
     */
    private static final String STATUS_VALID = "VALID";

    private String id;
    private String optionId;
    private String serviceSku;
    private String productSku;
    private Money unitSalesPrice;
    private Money salesPrice;
    private String status;

    public CartLineService(String id, String optionId, String serviceSku, String productSku, Money unitSalesPrice,
            Money salesPrice, String status) {
        this.id = id;
        this.optionId = optionId;
        this.serviceSku = serviceSku;
        this.productSku = productSku;
        this.unitSalesPrice = unitSalesPrice;
        this.salesPrice = salesPrice;
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public String getOptionId() {
        return optionId;
    }

    public String getServiceSku() {
        return serviceSku;
    }

    public String getProductSku() {
        return productSku;
    }

    public Money getUnitSalesPrice() {
        return unitSalesPrice;
    }

    public Money getSalesPrice() {
        return salesPrice;
    }

    /**
     * The comparison ignores case, so "VALID", "valid" and "Valid" all yield true. Status must be
     * non-null because it is the receiver of the comparison.
     */
    public Boolean isValid() {
        return status.equalsIgnoreCase(STATUS_VALID);
    }
}
