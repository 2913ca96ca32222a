/*
 * Maps a category entry that has a link and a category name. getCategory derives its value from
 * the last path segment of the link, not from the category field.
 */
package com.b2w.droidwork.model.recommendation;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.apache.commons.lang3.StringUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ShowcaseCategoryResult {

    @JsonProperty("link")
    private String link;

    @JsonProperty("category")
    private String category;

    public String getCategoryName() {
        return category;
    }

    public String getLink() {
        return link;
    }

    public String getCategory() {
        // split skips empty tokens, so "/a/b/" yields "b"; a null or empty link returns "".
        String[] splited = StringUtils.split(this.getLink(), "/");
        return splited == null || splited.length == 0 ? "" : splited[splited.length - 1];
    }
}
