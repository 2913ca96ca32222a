/*
 * Carries the parameters of a cart request and renders them as pretty-printed JSON through
 * toString. Each constructor fills a different subset of fields. The JsonInclude rules leave out
 * fields that are empty or still at their default, so the output carries only what was set. One
 * constructor builds the customer from an API result stored in an Android Bundle.
 */
package com.b2w.droidwork.model.b2wapi.cart;

import android.os.Bundle;

import com.b2w.droidwork.model.b2wapi.response.BaseApiResponse;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.Serializable;

public class CartRequest implements Serializable {

    /**
     * Starts as false, so constructors that take no staging argument leave it false.
     */
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    private Boolean staging = false;

    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private String opn;

    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private String epar;

    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private String preview;

    /**
     * Serialized under the key customer rather than the field name.
     */
    @JsonProperty("customer")
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private CartCustomer cartCustomer;

    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private String affiliatedId;

    public CartRequest() {

    }

    public CartRequest(CartCustomer cartCustomer) {
        this.cartCustomer = cartCustomer;
    }

    public CartRequest(String opn, String epar, String preview, Boolean staging) {
        this.opn = opn;
        this.epar = epar;
        this.preview = preview;
        this.staging = staging;
    }

    public CartRequest(String opn, String epar, String affiliatedId) {
        this.opn = opn;
        this.epar = epar;
        this.affiliatedId = affiliatedId;
    }

    public CartRequest(CartCustomer cartCustomer, String opn, String epar, String preview, Boolean staging) {
        this.cartCustomer = cartCustomer;
        this.opn = opn;
        this.epar = epar;
        this.preview = preview;
        this.staging = staging;
    }


    /**
     * Expects the Bundle to hold a BaseApiResponse under the key bundleResult. Its link id and
     * token become the customer, with false as the third CartCustomer argument.
     */
    public CartRequest(Bundle bundle) {
        BaseApiResponse response = (BaseApiResponse) bundle.getSerializable("bundleResult");
        this.cartCustomer = new CartCustomer(response.getLink().getId(), response.getToken(), false);
    }

    public String getOpn() {
        return opn;
    }

    public String getEpar() {
        return epar;
    }

    public String getPreview() {
        return preview;
    }

    public Boolean getStaging() {
        return staging;
    }

    public CartCustomer getCartCustomer() {
        return cartCustomer;
    }

    public String getAffiliatedId() {
        return affiliatedId;
    }

    public Boolean hasCustomer() {
        return getCartCustomer() != null;
    }

    @Override
    public String toString() {
        String result = "" ;
        try {
            ObjectMapper mapper = new ObjectMapper();
            result = mapper.writerWithDefaultPrettyPrinter().writeValueAsString(this);
        } catch (JsonProcessingException e) {}
        return result;
    }
}
