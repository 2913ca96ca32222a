/*
 * Holds the review count from a product's extras JSON as text under "total_review_count".
 * ShowcaseProductResult builds it and later parses the text as an Integer.
 */
package com.b2w.droidwork.model.recommendation;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ShowcaseExtraParamReview {

    @JsonProperty("total_review_count")
    private String numReviews;

    public ShowcaseExtraParamReview(String numReviews) {
        this.numReviews = numReviews;
    }

    public String getNumReviews() {
        return numReviews;
    }

    public void setNumReviews(String numReviews) {
        this.numReviews = numReviews;
    }
}
