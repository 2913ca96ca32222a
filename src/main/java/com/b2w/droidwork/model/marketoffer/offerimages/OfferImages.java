package com.b2w.droidwork.model.marketoffer.offerimages;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * One offer image ({"url", "height", "width"} of a "platformsImages" entry). An image built from
 * its url alone has no known size, so height and width stay 0.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OfferImages implements Serializable {

    @JsonProperty("url")
    private String url;

    @JsonProperty("height")
    private int height;

    @JsonProperty("width")
    private int width;

    public OfferImages(String url) {
        this.url = url;
    }

    public OfferImages(String url, int height, int width) {
        this.url = url;
        this.height = height;
        this.width = width;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }
}
