package com.b2w.droidwork.model.b2wapi.pdg;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * The "details" of one PDG section: whether the section's query succeeded.
 */
@JsonIgnoreProperties (ignoreUnknown = true)
public class Details implements Serializable {

    @JsonProperty ("success")
    private Boolean success;

    public Boolean getSuccess() {
        return success;
    }
}
