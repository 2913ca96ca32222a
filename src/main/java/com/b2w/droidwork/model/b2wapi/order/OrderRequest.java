/*
 * Order request carrying a checkout ID, a customer token and optional extra properties.
 */
package com.b2w.droidwork.model.b2wapi.order;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

public class OrderRequest implements Serializable {

    private String checkoutId;
    private String customerToken;
    /**
     * NON_EMPTY drops properties from the JSON when it is null or an empty map.
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private OrderProperties properties;

    /**
     * The no-argument constructor leaves all three fields null.
     */
    public OrderRequest() {
    }

    public OrderRequest(String checkoutId, String customerToken, OrderProperties properties) {
        this.checkoutId = checkoutId;
        this.customerToken = customerToken;
        this.properties = properties;
    }

    public String getCheckoutId() {
        return checkoutId;
    }

    public String getCustomerToken() {
        return customerToken;
    }

    public OrderProperties getProperties() {
        return properties;
    }
}
