/*
 * Base for reviews and comments parsed from JSON: the constructor reads the id, nickname,
 * submission time and feedback counts shared by every subclass. It throws if the time text does
 * not match the parse pattern or if a required field is missing.
 */
package com.b2w.droidwork.model.product.bazaarvoice;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public abstract class RatingReviews implements Serializable {

    private Integer positiveFeedbackCount;
    private Integer negativeFeedbackCount;
    private String id;
    /**
     * Default shown when the JSON has no usable nickname.
     */
    private String userNickname = "Anônimo";

    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
    private Date submissionTime;

    protected RatingReviews(JsonNode reviewJson) throws Exception {
        if (hasNickname(reviewJson)) {
            userNickname = reviewJson.get("UserNickname").asText();
        }
        id = reviewJson.get("Id").asText();
        // The parse pattern has no zone part, so the time is read in the default time zone and any
        // text after the milliseconds is ignored.
        submissionTime = sdf.parse(reviewJson.get("SubmissionTime").asText());
        positiveFeedbackCount = reviewJson.get("TotalPositiveFeedbackCount").intValue();
        negativeFeedbackCount = reviewJson.get("TotalNegativeFeedbackCount").intValue();
    }

    /**
     * A nickname counts only if the key exists, its text is not blank and it is not the literal
     * text "null".
     */
    private boolean hasNickname(JsonNode reviewJson) {
        return reviewJson.has("UserNickname") &&
                StringUtils.isNotBlank(reviewJson.get("UserNickname").asText()) &&
                !reviewJson.get("UserNickname").asText().equals("null");
    }

    public String getFormattedDate() {
        // Replaces the stored parse format with a day/month/year pattern before formatting the
        // submission time.
        sdf = new SimpleDateFormat("dd/MM/yyyy");
        return sdf.format(submissionTime);
    }

    public String getId() {
        return id;
    }

    public String getUserNickname() {
        return userNickname;
    }

    public Date getSubmissionTime() {
        return submissionTime;
    }

    public Integer getPositiveFeedbackCount() {
        return positiveFeedbackCount;
    }

    public boolean hasPositiveFeedbackCount() {
        // Unboxes the stored count, so it returns true for any nonzero value.
        return positiveFeedbackCount != 0;
    }

    public Integer getNegativeFeedbackCount() {
        return negativeFeedbackCount;
    }
}
