/*
 * PDG response whose result node holds a checkout. getCheckout turns the node back into text and
 * feeds it to CheckoutParser. toString pretty-prints the response as JSON.
 */
package com.b2w.droidwork.model.b2wapi.pdg;

import com.b2w.droidwork.model.b2wapi.checkout.Checkout;
import com.b2w.droidwork.parser.b2wapi.CheckoutParser;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.apache.commons.io.IOUtils;

@JsonIgnoreProperties (ignoreUnknown = true)
public class PDGCheckout extends PDGBaseResponse {

    public PDGCheckout() {
        super();
    }

    // Any failure, including a null result, is caught and printed, and null is returned. Callers
    // must therefore check for null.
    public Checkout getCheckout() {
        Checkout checkout = null;

        try {
            checkout = new CheckoutParser().parseInput(IOUtils.toInputStream(result.toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return checkout;
    }

    // Serialization calls getCheckout as a bean getter, so the checkout parse runs again. Errors
    // are swallowed and give an empty string.
    @Override
    public String toString() {
        String json = "";
        try {
            json = new ObjectMapper().writerWithDefaultPrettyPrinter().writeValueAsString(this);
        } catch (JsonProcessingException ignored) {

        }
        return json;
    }
}
