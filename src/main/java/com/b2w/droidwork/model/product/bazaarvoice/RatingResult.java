/*
 * Builds one review from JSON on top of the shared fields parsed by RatingReviews, adding a title,
 * text, star rating and an optional recommendation flag. Comments are not read here; they are
 * attached afterwards through addComment or addAllComments, and the count and presence checks read
 * that list.
 */
package com.b2w.droidwork.model.product.bazaarvoice;

import com.fasterxml.jackson.databind.JsonNode;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class RatingResult extends RatingReviews {

    private Boolean isRecommended = false;
    private String title;
    private String ratingText;
    private BigDecimal rating;
    private List<RatingComments> commentsList = new ArrayList<>();

    public RatingResult(JsonNode ratingResultJson) throws Exception {
        super(ratingResultJson);

        // IsRecommended is optional and stays false when absent; Title, ReviewText and Rating are
        // read without a check, so a missing one makes get return null and the constructor throw.
        if (ratingResultJson.has("IsRecommended")) {
            isRecommended = ratingResultJson.get("IsRecommended").asBoolean();
        }

        title = ratingResultJson.get("Title").asText();
        ratingText = ratingResultJson.get("ReviewText").asText();
        // Rounded to one decimal, half-up, e.g. 4.25 becomes 4.3.
        rating = new BigDecimal(ratingResultJson.get("Rating").doubleValue()).setScale(1, RoundingMode.HALF_UP);
    }

    public Boolean isRecommended() {
        return isRecommended;
    }

    public Double getRating() {
        return rating.doubleValue();
    }

    public String getTitle() {
        return title;
    }

    public String getRatingText() {
        return ratingText;
    }

    public void addComment(RatingComments comments) {
        commentsList.add(comments);
    }

    public void addAllComments(List<RatingComments> commentsList){
        this.commentsList.addAll(commentsList);
    }

    public List<RatingComments> getCommentsList() {
        return commentsList;
    }

    public Integer getCommentsCount() {
        return commentsList.size();
    }

    public Boolean hasComments() {
        return !commentsList.isEmpty();
    }
}
