/*
 * Holds one product's rating data in one of two states: a success built from a product id, result
 * count, statistics and review list, or a failure built only from an error list, which sets the
 * error flag. Each state leaves the other state's fields at their defaults (empty lists, zero
 * count, null id and statistics), so callers check hasErrors first. toString serializes the whole
 * object to JSON with Jackson.
 */
package com.b2w.droidwork.model.product.bazaarvoice;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ProductRating {

    private List<RatingResult> resultsList = new ArrayList<>();
    private Integer totalResults = 0;
    private String productId;
    private Boolean hasErrors = false;
    private ReviewStatistics reviewStatistics;
    private List<ProductRatingError> errorList = new ArrayList<>();

    public ProductRating() {
    }

    public ProductRating(String productId, int totalResults, ReviewStatistics reviewStatistics, List<RatingResult> resultsList) {
        this.productId = productId;
        this.resultsList = resultsList;
        this.totalResults = totalResults;
        this.reviewStatistics = reviewStatistics;
    }

    public ProductRating(List<ProductRatingError> errorList) {
        this.errorList = errorList;
        this.hasErrors = true;
    }

    public Boolean hasErrors() {
        return hasErrors;
    }

    public ReviewStatistics getReviewStatistics() {
        return reviewStatistics;
    }

    public String getProductId() {
        return productId;
    }

    public List<RatingResult> getResultsList() {
        return resultsList;
    }

    public List<ProductRatingError> getErrorList() {
        return errorList;
    }

    public Boolean hasResults() {
        // Reads the count passed to the constructor, not the list size, so a zero count reports no
        // results even when the list has entries.
        return totalResults > 0;
    }

    public Boolean hasMore() {
        return !resultsList.isEmpty();
    }

    @Override
    public String toString() {
        // A serialization failure prints the stack trace and returns null instead of throwing.
        ObjectMapper objectMapper = new ObjectMapper();
        String jsonString = null;
        try {
            jsonString = objectMapper.writeValueAsString(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return jsonString;
    }
}
