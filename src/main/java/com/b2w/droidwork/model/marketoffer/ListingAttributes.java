/*
 * JSON-mapped holder of tag, featured-product, menu-identifier and group lists; three keys are
 * renamed by @JsonProperty, and groups keeps its field name.
 */
package com.b2w.droidwork.model.marketoffer;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class ListingAttributes {
    @JsonProperty("tags")
    private List<String> tags;
    @JsonProperty("featured_products_identifiers")
    private List<String> featuredProducts;
    @JsonProperty("menu_identifiers")
    private List<String> menuIdentifiers;
    private List<String> groups;

    public List<String> getTags() {
        return tags;
    }

    public List<String> getMenuIdentifiers() {
        return menuIdentifiers;
    }

    public List<String> getFeaturedProducts() {
        return featuredProducts;
    }

    public List<String> getGroups() {
        return groups;
    }

    /**
     * Null and empty both count as absent, so callers can test hasGroups or hasTags instead of
     * checking the getters for null.
     */
    public Boolean hasGroups() {
        return groups != null && !groups.isEmpty();
    }

    public Boolean hasTags() {
        return tags != null && !tags.isEmpty();
    }
}
