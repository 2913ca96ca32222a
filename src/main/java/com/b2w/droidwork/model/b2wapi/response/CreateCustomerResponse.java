/*
 * Holds a new customer's id and token, or an error; the token lives in a shadowing field, hence
 * the getToken override.
 */
package com.b2w.droidwork.model.b2wapi.response;

public class CreateCustomerResponse extends BaseApiResponse {

    private String token;

    public CreateCustomerResponse(String customerId, String token) {
        super(customerId);
        this.token = token;
    }

    public CreateCustomerResponse(ErrorResponse errorResponse) {
        super(errorResponse);
    }

    @Override
    public String getToken() {
        return token;
    }
}
