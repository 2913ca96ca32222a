package com.b2w.droidwork.model.recommendation.richrelevance;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * One entry of a placement's "recommendedProducts": the product id and the URL to call when it
 * is clicked.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RecommendedProduct implements Serializable {

    @JsonProperty("id")
    private String id;

    @JsonProperty("clickURL")
    private String clickURL;

    public String getId() {
        return id;
    }

    public String getClickURL() {
        return clickURL;
    }
}
