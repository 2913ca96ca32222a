/*
 * Common shape of every PDG response: a details block plus a raw result JSON node. Subclasses turn
 * that node into their own model. Unknown JSON fields are ignored.
 */
package com.b2w.droidwork.model.b2wapi.pdg;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.Serializable;

@JsonIgnoreProperties (ignoreUnknown = true)
public class PDGBaseResponse implements Serializable {

    @JsonProperty ("details")
    private Details details;
    @JsonProperty ("result")
    protected JsonNode result;

    public Details getDetails() {
        return details;
    }

    // Inverts the success flag found in details. details must have been deserialized, or this
    // throws NullPointerException.
    public Boolean hasError() {
        return !getDetails().getSuccess();
    }
}
