package com.b2w.droidwork.model.recommendation;

import com.b2w.droidwork.model.product.Sku;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ShowcaseSkuResult extends Sku {

    @JsonProperty("sku")
    private String sku;

    @JsonProperty("name")
    private String name;

    @JsonProperty("imageLink")
    private String image;

    /**
     * The value goes to Sku and to the "sku" field. The overridden getters below read the JSON fields, falling back to Sku.
     */
    @JsonCreator
    public ShowcaseSkuResult(@JsonProperty("sku") String value) {
        super(value);
        this.sku = value;
    }

    @Override
    public String getValue() {
        return sku;
    }

    @Override
    public String getName() {
        return name != null ? name : super.getName();
    }

    @Override
    public String getImage() {
        return image != null ? image : super.getImage();
    }

    /**
     * Returns the display name, which is null when "name" was absent.
     */
    @Override
    public String toString() {
        return name;
    }
}
