/*
 * Holds a one-click purchase setting: an address id and card id given on create, an id set later,
 * and an active flag that starts true, while the error constructor marks a failed response that
 * hasErrors reports. toString serializes the object with Jackson, and hasOneClickInfo simply
 * returns the active flag.
 */
package com.b2w.droidwork.model.b2wapi.customer;

import com.b2w.droidwork.model.b2wapi.response.ErrorResponse;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.Serializable;

public class OneClickInfo implements Serializable {

    /**
     * The id is left out of the JSON while it is null, as it is after the create constructor.
     */
    @JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
    private String id;

    private Boolean active = true;

    /**
     * Kept out of the JSON; only the error constructor sets it, so hasErrors is true just for that
     * case.
     */
    @JsonIgnore
    private ErrorResponse errorResponse;

    private String addressId;
    private String creditCardId;

    public OneClickInfo() {
    }

    public OneClickInfo(ErrorResponse appError) {
        this.errorResponse = appError;
    }

    /*
    Construtor de informações para create
     */
    public OneClickInfo(String addressId, String creditCardId) {
        this.addressId = addressId;
        this.creditCardId = creditCardId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAddressId() {
        return addressId;
    }

    public String getCreditCardId() {
        return creditCardId;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public Boolean isActive() {
        return active;
    }

    public ErrorResponse getErrorResponse() {
        return errorResponse;
    }

    public Boolean hasErrors() {
        return (errorResponse != null);
    }

    @Override
    public String toString() {
        String json = null;
        // If serialization throws, the stack trace is printed and toString returns null.
        try {
            json = new ObjectMapper().writeValueAsString(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return json;
    }

    public Boolean hasOneClickInfo() {
        return isActive();
    }
}
