/*
 * Carries only the cart id, fixed at construction, as the body that asks for a checkout.
 */
package com.b2w.droidwork.model.b2wapi.checkout;

import java.io.Serializable;

public class CheckoutRequest implements Serializable {

    private String cartId;

    public CheckoutRequest(String cartId) {
        this.cartId = cartId;
    }

    public String getCartId() {
        return cartId;
    }
}
