/*
 * Wraps the review part of a product's extras JSON, found under "review". ShowcaseProductResult
 * creates one only when it finds a review count there.
 */
package com.b2w.droidwork.model.recommendation;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ShowcaseExtraParams {

    @JsonProperty("review")
    private ShowcaseExtraParamReview review;

    public ShowcaseExtraParams(ShowcaseExtraParamReview review) {
        this.review = review;
    }

    public ShowcaseExtraParamReview getReview() {
        return review;
    }

    public void setReview(ShowcaseExtraParamReview review) {
        this.review = review;
    }
}
