package com.b2w.americanas.lasa.model.offer;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * An image of an offer or product. Unknown keys are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LasaMedia implements Serializable {

    @JsonProperty("url")
    private String url;

    public LasaMedia() {
    }

    public String getUrl() {
        return url;
    }
}
