package com.b2w.droidwork.model.b2wapi.customer;

import com.b2w.droidwork.model.b2wapi.response.BaseApiResponse;
import com.b2w.droidwork.model.b2wapi.response.ErrorResponse;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * The customer's login: the id is the e-mail. Written inside Customer as {"id", "password"},
 * leaving out an empty password. As a response it carries the account service's status or error.
 */
public class Account extends BaseApiResponse {

    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private String password;

    private Boolean status;

    public Account(String id, String password) {
        super(id);
        this.password = password;
    }

    public Account(Boolean status) {
        this.status = status;
    }

    public Account(ErrorResponse errorResponse) {
        super(errorResponse);
    }

    public String getPassword() {
        return password;
    }
}
