/*
 * A breadcrumb entry with a label and a link. It can be filled from the attributes of an XML
 * breadcrumb element or from a JSON object, and both mappings tolerate missing or unknown fields.
 */
package com.b2w.droidwork.model.product;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@JsonIgnoreProperties(ignoreUnknown = true)
@Root(name = "breadcrumb", strict = false)
public class Breadcrumb implements Serializable {

    @Attribute(required = false)
    @JsonProperty("label")
    private String label;

    @Attribute(required = false)
    @JsonProperty("link")
    private String link;

    public Breadcrumb() {
    }

    public String getLabel() {
        return label;
    }

    public String getLink() {
        return link;
    }
}
