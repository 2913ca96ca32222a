package com.b2w.droidwork.model.b2wapi.response;

import com.b2w.droidwork.model.b2wapi.Link;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.Serializable;

public class BaseApiResponse implements Serializable {

    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private String recommendationToken;

    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private ErrorResponse errorResponse;

    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private String id;

    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private String token;

    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private Link link;

    public BaseApiResponse(String token, String id, Link link) {
        // Chaining to the id constructor leaves errorResponse null, so this response always counts
        // as successful.
        this(id);
        this.token = token;
        this.link = link;
    }

    public BaseApiResponse() {
    }

    /**
     * Constructor that receives a successful id instead of an error response. The id might be
     * the orderId, creditCardId, anything that is required in a successful response
     */
    public BaseApiResponse(String id) {
        this.id = id;
    }

    public BaseApiResponse(ErrorResponse errorResponse) {
        this.errorResponse = errorResponse;
    }

    public String getToken() {
        return token;
    }

    public String getId() {
        return id;
    }

    public Link getLink() {
        return link;
    }

    public ErrorResponse getErrorResponse() {
        return errorResponse;
    }

    public boolean hasNetworkErrorOccurred() {
        // hasErrors() is checked first so that a null errorResponse gives false instead of being
        // dereferenced.
        return !hasErrors() ? false : getErrorResponse().hasNetworkErrorOccurred();
    }

    public boolean hasErrors() {
        return errorResponse != null;
    }

    public String getRecommendationToken() {
        return recommendationToken;
    }

    public void setRecommendationToken(String recommendationToken) {
        this.recommendationToken = recommendationToken;
    }

    @Override
    public String toString() {
        // Returns null when serialization fails, because the exception is swallowed.
        String result = null;

        try {
            result = new ObjectMapper().writeValueAsString(this);
        } catch (JsonProcessingException e) {}

        return result;
    }

    /**
     * Goes thru all the apiResponses and returns the first one
     * with any error on it. If everything is OK, then returns an
     * empty, non errored BaseApiResponse
     */
    public static BaseApiResponse merge(BaseApiResponse... apiResponses) {
        // Argument order matters: the first errored response wins. Elements must not be null, and
        // an empty call falls through to the fresh response below.
        for (BaseApiResponse response : apiResponses) {
            if (response.hasErrors()) {
                return response;
            }
        }

        // Every field of a new response is null, so hasErrors() on it is false.
        return new BaseApiResponse();
    }

}
