/*
 * Reads a product review JSON response into a ProductRating. The result holds either the first
 * product's review statistics plus every result with its linked comments, or a list of errors when
 * HasErrors is true. parseInput splits on HasErrors and createProductRating assembles the success
 * case. getRatingResults and getRatingComments join each result to the shared Comments object by
 * id.
 */
package com.b2w.droidwork.parser;

import com.b2w.droidwork.model.product.bazaarvoice.ProductRating;
import com.b2w.droidwork.model.product.bazaarvoice.ProductRatingError;
import com.b2w.droidwork.model.product.bazaarvoice.RatingComments;
import com.b2w.droidwork.model.product.bazaarvoice.RatingDistribution;
import com.b2w.droidwork.model.product.bazaarvoice.RatingResult;
import com.b2w.droidwork.model.product.bazaarvoice.ReviewStatistics;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ProductRatingParser implements IParser<ProductRating> {

    @Override
    public ProductRating parseInput(InputStream responseStream) throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        JsonNode root = mapper.readTree(responseStream);
        // HasErrors must be present; get returns null for a missing key and asBoolean would then
        // fail.
        Boolean hasErrors = root.get("HasErrors").asBoolean();
        ProductRating rating;

        if (!hasErrors) {
            // Includes, Results and Includes.Products are required; Comments is optional and stays
            // null when absent, which skips comment lookup.
            JsonNode includesJson = root.get("Includes");
            JsonNode resultsJson = root.get("Results");
            JsonNode productsJson = includesJson.get("Products");
            JsonNode commentsJson = null;

            if (includesJson.has("Comments")) {
                commentsJson = includesJson.get("Comments");
            }

            rating = createProductRating(resultsJson, productsJson, commentsJson, root.get("TotalResults").asInt());
        } else {
            rating = new ProductRating(createErrorList(root.get("Errors")));
        }

        return rating;
    }

    /**
     * A missing Errors node yields one default error; otherwise each entry becomes an error from
     * its Code and Message.
     */
    private List<ProductRatingError> createErrorList(JsonNode errors) {
        List<ProductRatingError> errorList = new ArrayList<>();

        if (errors == null) {
            errorList.add(new ProductRatingError());
        } else {
            for (JsonNode errorNode : errors) {
                errorList.add(new ProductRatingError(errorNode.get("Code").asText(),
                                                     errorNode.get("Message").asText()));
            }
        }

        return errorList;
    }

    private ProductRating createProductRating(JsonNode resultsJson, JsonNode productsJson,
                                              JsonNode commentsJson, int totalResults) throws Exception {
        // The product id is the first field name in Products in document order, so Products {123:
        // {...}} gives 123; later products are not read, and that product's ReviewStatistics is
        // required.
        Iterator<String> fieldNames = productsJson.fieldNames();
        String prodId = fieldNames.next();
        List<RatingResult> ratingResultsList = getRatingResults(commentsJson, resultsJson);
        JsonNode reviewStatisticsJson = productsJson.get(prodId).get("ReviewStatistics");
        ReviewStatistics statistics = new ReviewStatistics(reviewStatisticsJson);

        statistics.addAllRatingDistribution(getRatingDistribution(reviewStatisticsJson));

        return new ProductRating(prodId, totalResults, statistics, ratingResultsList);
    }

    private List<RatingDistribution> getRatingDistribution(JsonNode reviewStatisticsJson) throws Exception {
        List<RatingDistribution> ratingDistributionList = new ArrayList<>();

        // RatingDistribution is optional; without it an empty list is added to the statistics.
        if (reviewStatisticsJson.has("RatingDistribution")) {
            for (JsonNode jsonNode : reviewStatisticsJson.get("RatingDistribution")) {
                ratingDistributionList.add(new RatingDistribution(jsonNode));
            }
        }

        return ratingDistributionList;
    }

    private List<RatingResult> getRatingResults(JsonNode commentsJson, JsonNode resultsJson) throws Exception {
        List<RatingResult> ratingResultsList = new ArrayList<>();

        // Results keep their order; comments are attached only when the response included a
        // Comments object.
        for (JsonNode jsonNode : resultsJson) {
            RatingResult ratingResults = new RatingResult(jsonNode);
            if (commentsJson != null) {
                ratingResults.addAllComments(getRatingComments(commentsJson, jsonNode));
            }
            ratingResultsList.add(ratingResults);
        }
        return ratingResultsList;
    }

    private List<RatingComments> getRatingComments(JsonNode commentsJson, JsonNode resultJson) throws Exception {
        List<RatingComments> ratingCommentsList = new ArrayList<>();
        JsonNode commentJson;

        // Each CommentIds entry is looked up as a field name of Comments, so id 55 reads
        // Comments.55; a result without CommentIds gets no comments.
        if (resultJson.has("CommentIds")) {
            for (JsonNode jsonNode : resultJson.get("CommentIds")) {
                if (jsonNode != null) {
                    commentJson = commentsJson.get(jsonNode.asText());
                    ratingCommentsList.add(new RatingComments(commentJson));
                }
            }
        }
        return ratingCommentsList;
    }
}
