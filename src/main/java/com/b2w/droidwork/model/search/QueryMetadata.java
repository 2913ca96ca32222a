/*
 * Holds the paging figures of a search response, which Jackson reads from total_result_count and
 * results_per_page while ignoring unknown keys.
 */
package com.b2w.droidwork.model.search;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class QueryMetadata implements Serializable {

    /**
     * Boxed Integer stays null when the key is absent, and SearchResultList turns that into zero.
     */
    @JsonProperty("total_result_count")
    private Integer totalResultCount;

    @JsonProperty("results_per_page")
    private Integer resultsPerPage;

    public Integer getTotalResultCount() {
        return totalResultCount;
    }

    public Integer getResultsPerPage() {
        return resultsPerPage;
    }

}
