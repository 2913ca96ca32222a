package com.b2w.droidwork.model.product;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * One product image, an "image" element with a "url" attribute inside the product's "images".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Root(name = "image", strict = false)
public class ThumbImage implements Serializable {

    @Attribute(required = false)
    @JsonProperty("url")
    private String url;

    public ThumbImage() {
    }

    public ThumbImage(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
