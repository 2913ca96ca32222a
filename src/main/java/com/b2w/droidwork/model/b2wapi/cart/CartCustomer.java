/*
 * Identifies who owns a cart by an id, a token and a guest flag, and renders itself as compact
 * JSON.
 */
package com.b2w.droidwork.model.b2wapi.cart;

import com.fasterxml.jackson.annotation.JsonRootName;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.Serializable;

/**
 * The "customer" root name applies only on a mapper with root wrapping turned on. The plain mapper
 * in toString leaves it off, so the output is the bare object.
 */
@JsonRootName("customer")
public class CartCustomer implements Serializable {

    private String id;
    private String token;
    private Boolean guest;

    public CartCustomer() {
        // empty constructor
    }

    public CartCustomer(String id, String token, Boolean guest) {
        this.id = id;
        this.token = token;
        this.guest = guest;
    }

    @Override
    public String toString() {
        // Starts from an empty string, so a write failure returns "" instead of null.
        String jsonConversion = "";
        try {
            jsonConversion = new ObjectMapper().writeValueAsString(this);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        return jsonConversion;
    }

    public String getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public Boolean getGuest() {
        return guest;
    }

}
