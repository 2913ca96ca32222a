/*
 * Reads one comment on a review from JSON: the parent constructor parses the shared review fields,
 * then this adds the id of the review it answers and the comment text.
 */
package com.b2w.droidwork.model.product.bazaarvoice;

import com.fasterxml.jackson.databind.JsonNode;

public class RatingComments extends RatingReviews {

    private String reviewId;
    private String commentText;

    public RatingComments(JsonNode ratingCommentsJson) throws Exception {
        super(ratingCommentsJson);
        reviewId = ratingCommentsJson.get("ReviewId").asText();
        commentText = ratingCommentsJson.get("CommentText").asText();
    }

    public String getReviewId() {
        return reviewId;
    }

    public String getCommentText() {
        return commentText;
    }

}
