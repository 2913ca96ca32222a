/*
 * Coupon response carrying an id and a name, built either from a coupon code or from an
 * ErrorResponse handed to BaseApiResponse; in the error case id and name stay null.
 */
package com.b2w.droidwork.model.b2wapi.cart.coupon;

import com.b2w.droidwork.model.b2wapi.response.BaseApiResponse;
import com.b2w.droidwork.model.b2wapi.response.ErrorResponse;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Coupon extends BaseApiResponse {

    private String id;
    private String name;

    public Coupon(String id, String couponCode) {
        this.id = id;
        name = couponCode;
    }

    public Coupon(ErrorResponse errorResponse) {
        super(errorResponse);
    }

    @Override public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
