/*
 * A SKU item mapped from an XML sku element or from JSON, with every field optional. Name and
 * value are HTML-unescaped lazily and cached in separate fields, so the raw text stays in name and
 * value; toString returns the raw name.
 */
package com.b2w.droidwork.model.product;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import org.apache.commons.lang3.StringEscapeUtils;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@JsonIgnoreProperties(ignoreUnknown = true)
@Root(name = "sku", strict = false)
public class Sku implements Serializable {

    @Attribute(required = false)
    @JsonProperty("name")
    private String name;

    @Attribute(required = false)
    @JsonProperty("value")
    private String value;

    @Attribute(required = false)
    @JsonProperty("quantity")
    private Integer quantity;

    @Attribute(required = false)
    private String image;

    @Attribute(required = false)
    @JsonProperty("stock")
    private Boolean stock;

    @Attribute(required = false)
    @JsonProperty("lastUnits")
    private Boolean lastUnits;

    // Cached on first access.
    private String unescapedName = null;
    private String unescapedValue = null;

    public Sku() {
    }

    /**
     * Sets only the code; every other field stays null.
     */
    public Sku(String sku) {
        value = sku;
    }

    /**
     * A null name unescapes to null, which leaves the cache empty, so the work repeats on each
     * call; getValue behaves the same way.
     */
    public String getName() {
        if (unescapedName == null) {
            unescapedName = StringEscapeUtils.unescapeHtml3(name);
        }

        return unescapedName;
    }

    public String getValue() {
        if (unescapedValue == null) {
            unescapedValue = StringEscapeUtils.unescapeHtml3(value);
        }

        return unescapedValue;
    }

    public String getImage() {
        return image;
    }

    /**
     * Returns the wrapper as parsed, which is null when the attribute was absent, so callers that
     * unbox it must check first; isLastUnits and getQuantity are the same.
     */
    public Boolean hasStock() {
        return stock;
    }

    public Boolean isLastUnits() {
        return lastUnits;
    }

    public Integer getQuantity() {
        return quantity;
    }

    @Override
    public String toString() {
        return name;
    }
}
