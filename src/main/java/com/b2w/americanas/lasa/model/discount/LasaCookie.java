package com.b2w.americanas.lasa.model.discount;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * One discount of the customer, as a cookie for the store web shop ({"name", "value"} of the
 * discounts list). Unknown keys are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LasaCookie implements Serializable {

    @JsonProperty("name")
    private String name;

    @JsonProperty("value")
    private String value;

    /**
     * The raw cookie string handed to CookieManager, for example "desconto=10".
     */
    @Override
    public String toString() {
        return String.format("%s=%s", name, value);
    }
}
