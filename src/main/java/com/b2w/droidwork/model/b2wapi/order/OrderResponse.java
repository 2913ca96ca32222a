/*
 * Result of placing an order, built through one of three constructors. One keeps only an HTML
 * body, one keeps the order, cart and checkout identifiers, and one carries an ErrorResponse up to
 * BaseApiResponse. Each leaves the fields it doesn't set as null.
 */
package com.b2w.droidwork.model.b2wapi.order;

import com.b2w.droidwork.model.b2wapi.response.BaseApiResponse;
import com.b2w.droidwork.model.b2wapi.response.ErrorResponse;

public class OrderResponse extends BaseApiResponse {
    private String id;
    private String cartIdentityId;
    private String checkoutIdentityId;
    private String htmlResponse;

    /**
     * Keeps only the HTML body, so id, cartIdentityId and checkoutIdentityId stay null.
     */
    public OrderResponse(String htmlResponse) {
        this.htmlResponse = htmlResponse;
    }

    public OrderResponse(String id, String cartIdentityId, String checkoutIdentityId) {
        this.id = id;
        this.cartIdentityId = cartIdentityId;
        this.checkoutIdentityId = checkoutIdentityId;
    }

    public String getHtmlResponse() {
        return htmlResponse;
    }

    /**
     * The error is handed to BaseApiResponse, and every field of this class stays null.
     */
    public OrderResponse(ErrorResponse error) {
        super(error);
    }

    public String getCartIdentityId() {
        return cartIdentityId;
    }

    public String getCheckoutIdentityId() {
        return checkoutIdentityId;
    }

    /**
     * Returns this class's own order id in place of the base class's version.
     */
    @Override
    public String getId() {
        return id;
    }
}
