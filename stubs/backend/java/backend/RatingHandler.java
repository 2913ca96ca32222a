// Stand-in for the app's backend services (not reachable here): the ratings service (reviews.json).
// Reviews come from the data file; statistics, sort and pages are computed per request.
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class RatingHandler extends BackendHandler {

    private final JsonNode mReviews;

    RatingHandler(BackendServer server, JsonNode reviews) {
        super(server);
        mReviews = reviews.get("reviews");
    }

    @Override
    void handle(HttpExchange exchange, String path) throws Exception {
        Map<String, List<String>> params = query(exchange);
        String filter = String.valueOf(param(params, "Filter"));
        if (!"data/reviews.json".equals(path)) {
            error(exchange, 404, "NOT_FOUND", "Avaliações não têm " + path);
        } else if (!"rating-key".equals(param(params, "PassKey")) || !filter.startsWith("ProductId:eq:")) {
            ObjectNode body = BackendServer.MAPPER.createObjectNode();
            body.put("HasErrors", true);
            body.putArray("Errors").addObject().put("Code", "ERROR_PARAM_INVALID_API_KEY").put("Message", "PassKey ou Filter inválido");
            json(exchange, 200, body);
        } else {
            json(exchange, 200, reviews(filter.substring("ProductId:eq:".length()), String.valueOf(param(params, "Sort")),
                    Integer.parseInt(param(params, "Offset")), Integer.parseInt(param(params, "Limit"))));
        }
    }

    /**
     * One page of the product's reviews in the asked order, with the product's statistics and the
     * comments of the page's reviews.
     */
    private ObjectNode reviews(String productId, String sort, int offset, int limit) {
        List<JsonNode> reviews = new ArrayList<>();
        int[] counts = new int[6];
        int sum = 0, recommended = 0;
        for (JsonNode review : mReviews) {
            if (review.get("product").asText().equals(productId)) {
                reviews.add(review);
                counts[review.get("rating").asInt()]++;
                sum += review.get("rating").asInt();
                recommended += review.get("recommended").asBoolean() ? 1 : 0;
            }
        }
        reviews.sort(order(sort));
        ObjectNode body = BackendServer.MAPPER.createObjectNode();
        body.put("HasErrors", false);
        body.putArray("Errors");
        body.put("TotalResults", reviews.size());
        ArrayNode results = body.putArray("Results");
        ObjectNode includes = body.putObject("Includes");
        ObjectNode stats = includes.putObject("Products").putObject(productId).putObject("ReviewStatistics");
        stats.put("AverageOverallRating", reviews.isEmpty() ? 0 : (double) sum / reviews.size());
        stats.put("TotalReviewCount", reviews.size());
        stats.put("RecommendedCount", recommended);
        stats.put("NotRecommendedCount", reviews.size() - recommended);
        ArrayNode distribution = stats.putArray("RatingDistribution");
        for (int rating = 5; rating >= 1; rating--) {
            distribution.addObject().put("RatingValue", rating).put("Count", counts[rating]);
        }
        ObjectNode comments = includes.putObject("Comments");
        for (JsonNode review : reviews.subList(Math.min(offset, reviews.size()), Math.min(offset + limit, reviews.size()))) {
            ObjectNode result = results.addObject();
            result.put("Id", review.get("id").asText());
            result.put("UserNickname", review.get("nick").asText());
            result.put("SubmissionTime", review.get("date").asText());
            result.put("TotalPositiveFeedbackCount", review.get("positive").asInt());
            result.put("TotalNegativeFeedbackCount", review.get("negative").asInt());
            result.put("IsRecommended", review.get("recommended").asBoolean());
            result.put("Title", review.get("title").asText());
            result.put("ReviewText", review.get("text").asText());
            result.put("Rating", review.get("rating").asInt());
            ArrayNode ids = result.putArray("CommentIds");
            for (JsonNode comment : review.path("comments")) {
                ids.add(comment.get("id").asText());
                ObjectNode included = comments.putObject(comment.get("id").asText());
                included.put("Id", comment.get("id").asText());
                included.put("UserNickname", comment.get("nick").asText());
                included.put("SubmissionTime", comment.get("date").asText());
                included.put("TotalPositiveFeedbackCount", 0);
                included.put("TotalNegativeFeedbackCount", 0);
                included.put("ReviewId", review.get("id").asText());
                included.put("CommentText", comment.get("text").asText());
            }
        }
        return body;
    }

    /**
     * "Helpfulness", "TotalCommentCount", "SubmissionTime" or "Rating", then ":asc" or ":desc".
     */
    private static Comparator<JsonNode> order(String sort) {
        String[] parts = sort.split(":");
        Comparator<JsonNode> order;
        switch (parts[0]) {
            case "Helpfulness":
                order = Comparator.comparingInt(r -> r.get("positive").asInt() - r.get("negative").asInt());
                break;
            case "TotalCommentCount":
                order = Comparator.comparingInt(r -> r.path("comments").size());
                break;
            case "Rating":
                order = Comparator.comparingInt(r -> r.get("rating").asInt());
                break;
            default:
                order = Comparator.comparing(r -> r.get("date").asText());
        }
        return parts.length > 1 && "desc".equals(parts[1]) ? order.reversed() : order;
    }
}
