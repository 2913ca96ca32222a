package com.b2w.droidwork.model.b2wapi.address;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * One entry of an address's "warning" list, such as a delivery restriction for the address.
 * Read and written with Jackson as {"code", "message"}; unknown fields are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Warning implements Serializable {

    @JsonProperty("code")
    private String code;

    @JsonProperty("message")
    private String message;

    public Warning() {
    }
}
