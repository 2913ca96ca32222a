/*
 * Holds one link bound by Jackson from the JSON keys rel, href and id, and can pull the last path
 * segment of href.
 */
package com.b2w.droidwork.model.b2wapi;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class Link {

    @JsonProperty("rel")
    private String rel;

    @JsonProperty("href")
    private String href;

    @JsonProperty("id")
    private String id;

    @JsonCreator
    public Link() {
        // Default constructor
    }

    public String getRel() {
        return rel;
    }

    public String getHref() {
        return href;
    }

    /**
     * Splits href on "/" and returns the final piece, so "a/b/42" gives "42". String.split drops
     * trailing empty parts, so "a/b/" gives "b". A null href throws.
     */
    public String getHrefId() {
        String[] hrefInfo = getHref().split("/");
        return hrefInfo[hrefInfo.length - 1];
    }

    public String getId() {
        return id;
    }
}
