/*
 * Builds the body for updating a checkout's addresses and, optionally, its freight. One address id
 * serves as both the delivery and the billing address. NON_EMPTY drops whichever fields stay null.
 */
package com.b2w.droidwork.model.b2wapi.checkout;

import com.b2w.droidwork.model.Money;
import com.b2w.droidwork.model.b2wapi.checkout.freight.CheckoutFreight;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

public class CheckoutUpdateRequest implements Serializable {

    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private String deliveryAddressId;
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private String billingAddressId;
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private CheckoutFreight freight;

    /**
     * Delegates to the one-argument constructor for the addresses, then wraps freightAmount in a
     * CheckoutFreight. freightAmount must be non-null because that constructor reads its amount.
     */
    public CheckoutUpdateRequest(String addressId, Money freightAmount) {
        this(addressId);
        freight = new CheckoutFreight(freightAmount);
    }

    public CheckoutUpdateRequest(String addressId) {
        deliveryAddressId = addressId;
        billingAddressId = addressId;
    }

    public String getDeliveryAddressId() {
        return deliveryAddressId;
    }

    public String getBillingAddressId() {
        return billingAddressId;
    }

    public CheckoutFreight getFreight() {
        return freight;
    }
}
