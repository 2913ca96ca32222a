/*
 * Maps one JSON entry of a rating breakdown, pairing a star value with how many reviews gave it;
 * ReviewStatistics looks up counts by that value.
 */
package com.b2w.droidwork.model.product.bazaarvoice;

import com.fasterxml.jackson.databind.JsonNode;

public class RatingDistribution {

    private Integer count;
    private Integer rating;

    public RatingDistribution(JsonNode ratingDistributionJson) throws Exception {
        count = ratingDistributionJson.get("Count").intValue();
        rating = ratingDistributionJson.get("RatingValue").intValue();
    }

    public Integer getCount() {
        return count;
    }

    public Integer getRating() {
        return rating;
    }
}
