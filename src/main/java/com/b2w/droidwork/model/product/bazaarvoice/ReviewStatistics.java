/*
 * Holds a product's aggregate review numbers read from JSON: the rounded average, the total, and
 * the recommended and not-recommended counts. The constructor does not read the per-star
 * breakdown; callers add RatingDistribution entries afterwards, and both list getters return that
 * same list. The recommended percentage and the per-star counts are computed from these fields on
 * each call.
 */
package com.b2w.droidwork.model.product.bazaarvoice;

import com.fasterxml.jackson.databind.JsonNode;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class ReviewStatistics {

    private BigDecimal averageRating;
    private Integer totalReviewCount;
    private Integer recommendedCount;
    private Integer notRecommendedCount;
    private List<RatingDistribution> ratingDistributions = new ArrayList<>();

    public ReviewStatistics(JsonNode reviewStatisticsJson) throws Exception {
        // Rounded to one decimal, half-up, e.g. an average of 4.66 becomes 4.7.
        averageRating = new BigDecimal(reviewStatisticsJson.get("AverageOverallRating").doubleValue()).setScale(1, RoundingMode.HALF_UP);
        totalReviewCount = reviewStatisticsJson.get("TotalReviewCount").intValue();
        recommendedCount = reviewStatisticsJson.get("RecommendedCount").intValue();
        notRecommendedCount = reviewStatisticsJson.get("NotRecommendedCount").intValue();
    }

    public Integer getNotRecommendedCount() {
        return notRecommendedCount;
    }

    public List<RatingDistribution> getRatingDistributions() {
        return ratingDistributions;
    }

    public Double getAverageRating() {
        return averageRating.doubleValue();
    }

    public Integer getTotalReviewCount() {
        return totalReviewCount;
    }

    public Integer getRecommendedCount() {
        return recommendedCount;
    }

    public void addRatingDistribution(RatingDistribution r) {
        ratingDistributions.add(r);
    }

    public void addAllRatingDistribution(List<RatingDistribution> ratingDistributionList) {
        ratingDistributions.addAll(ratingDistributionList);
    }

    public List<RatingDistribution> getRatingDistributionList() {
        return ratingDistributions;
    }

    public Integer getRecommendedPercentage() {
        // Float division, then scaled and truncated toward zero, e.g. 7 recommended of 9 gives
        // 0.777… and returns 77.
        float result = (float) recommendedCount / totalReviewCount;
        return (int) (100 * result);
    }

    public Integer getReviewsCountForStars(Integer star) {
        // Returns the count of the first entry whose rating equals star, or 0 when none matches,
        // which includes a null star.
        for (RatingDistribution ratingDistribution : ratingDistributions)
            if (ratingDistribution.getRating().equals(star)) {
                return ratingDistribution.getCount();
            }
        return 0;
    }
}
