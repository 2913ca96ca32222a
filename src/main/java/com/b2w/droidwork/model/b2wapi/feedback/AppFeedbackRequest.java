package com.b2w.droidwork.model.b2wapi.feedback;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Body of a feedback e-mail sent through the template service: the order it is about, the
 * signed-in customer and the text, as {"trackId", "customerId", "message"}.
 */
public class AppFeedbackRequest implements Serializable {

    @JsonProperty("trackId")
    private String trackId;

    @JsonProperty("customerId")
    private String customerId;

    @JsonProperty("message")
    private String message;

    public AppFeedbackRequest(String trackId, String customerId, String message) {
        this.trackId = trackId;
        this.customerId = customerId;
        this.message = message;
    }
}
