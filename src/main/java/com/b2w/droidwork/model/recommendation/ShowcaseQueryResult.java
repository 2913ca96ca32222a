/*
 * Maps a query entry from the recommendation JSON to its query text and link, read as given;
 * unknown keys are ignored.
 */
package com.b2w.droidwork.model.recommendation;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ShowcaseQueryResult {

    @JsonProperty("link")
    private String link;

    @JsonProperty("query")
    private String query;

    public String getQuery() {
        return query;
    }

    public String getLink() {
        return link;
    }
}
