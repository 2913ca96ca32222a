/*
 * Holds one listing attribute read from JSON: a content type, its values and extracted query
 * parameters, each omitted from output when empty, plus an opn value kept out of JSON.
 * getListingAttributesValuesForType hands back the values only when the requested type matches.
 */
package com.b2w.droidwork.model.dailyoffer;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ListingAttributes implements Serializable {

    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private String contentType;

    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private List<String> contentValue;

    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private Map<String, String> extractedQueryParameters;

    /**
     * Ignored by JSON in both directions, so it is only ever set through setOpn.
     */
    @JsonIgnore
    private String opn;

    public ListingAttributes(String type, List<String> content, Map<String, String> queryParameters) {
        this.contentType = type;
        this.contentValue = content;
        this.extractedQueryParameters = queryParameters;
    }

    public String getOpn() {
        return opn;
    }

    public void setOpn(String opn) {
        this.opn = opn;
    }

    public String getContentType() {
        return contentType;
    }

    public List<String> getContentValue() {
        return contentValue;
    }

    public Map<String, String> getExtractedQueryParameters(){
        return extractedQueryParameters;
    }

    /**
     * Compares case-insensitively and returns an immutable empty list on a mismatch, including
     * when contentType is null. type itself must be non-null.
     */
    public List<String> getListingAttributesValuesForType(String type) {
        return type.equalsIgnoreCase(contentType) ? contentValue : Collections.<String>emptyList();
    }
}
