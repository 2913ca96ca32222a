/*
 * Parses the generic API reply used for token-style results into a BaseApiResponse. A "token" body
 * gives a session-like response with id, an optional link and an optional recommendation token. An
 * "id"-only body gives an id response. Anything else is read as an error body, and a null stream
 * gives an empty default response.
 */
package com.b2w.droidwork.parser.b2wapi;

import com.b2w.droidwork.model.b2wapi.Link;
import com.b2w.droidwork.model.b2wapi.response.BaseApiResponse;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;

public class BaseApiResponseParser extends BaseApiParser<BaseApiResponse> {

    @Override
    public BaseApiResponse parseInput(InputStream input) throws Exception {
        BaseApiResponse response;

        if (input == null) {
            response = new BaseApiResponse();
        } else {
            ObjectMapper mapper = new ObjectMapper();
            JsonNode root = mapper.readTree(input);

            // In the token branch "id" is required; an absent "id" throws NullPointerException.
            if (root.has("token")) {
                String token = root.get("token").asText();
                String id = root.get("id").asText();
                Link link = null;

                if (root.has("link")) {
                    // The link object is serialized back to text and bound by Jackson to the Link
                    // class.
                    link = mapper.readValue(root.get("link").toString(), Link.class);
                }

                response = new BaseApiResponse(token, id, link);

                if (root.has("recommendationToken")) {
                    response.setRecommendationToken(root.get("recommendationToken").asText());
                }
            } else {
                // Checked only when "token" is absent, so a body with both keys always takes the
                // token branch.
                if (root.has("id")) {
                    response = new BaseApiResponse(root.get("id").asText());
                } else {
                    response = new BaseApiResponse(createErrorResponse(root));
                }
            }
        }
        return response;
    }

    @Override
    public BaseApiResponse parseInput(Integer httpErrorStatus) {
        return new BaseApiResponse(createErrorResponse(httpErrorStatus));
    }
}
