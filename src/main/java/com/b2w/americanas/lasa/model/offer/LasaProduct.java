/*
 * Jackson-bound product of an offer: prices arrive as plain doubles and are wrapped lazily in
 * Money objects, which hasOriginalPrice then compares to decide whether a higher former price
 * exists.
 */
package com.b2w.americanas.lasa.model.offer;

import com.b2w.droidwork.model.Money;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LasaProduct implements Serializable {
    @JsonProperty("code")
    private String code;

    @JsonProperty("name")
    private String name;

    @JsonProperty("description")
    private String description;

    @JsonProperty("price")
    private Double price;

    /**
     * Cache for the Money built from price, filled on the first getCurrentPrice call.
     */
    private Money priceMoney;

    @JsonProperty("originalPrice")
    private Double originalPrice;

    private Money originalPriceMoney;

    @JsonProperty("medias")
    private List<LasaMedia> medias;

    @JsonCreator
    public LasaProduct(){}

    public String getName(){
        return this.name;
    }

    public String getDescription(){
        return description;
    }

    /**
     * Builds the Money once and returns that same instance on later calls.
     */
    public Money getCurrentPrice() {
        if (this.priceMoney == null)
            this.priceMoney = new Money(price);

        return this.priceMoney;
    }

    public Money getOriginalPrice(){
        if (this.originalPriceMoney == null)
            this.originalPriceMoney = new Money(originalPrice);

        return this.originalPriceMoney;
    }

    public String getCode(){
        return code;
    }

    public List<LasaMedia> getMedias(){
        return medias;
    }

    /**
     * True only when the original price has a value and exceeds the current one, e.g. original
     * 100.0 against current 80.0 gives true, while 80.0 against 80.0 gives false.
     */
    public Boolean hasOriginalPrice() {
        return this.getOriginalPrice().hasValue() && this.getOriginalPrice().greaterThan(this.getCurrentPrice());
    }

    /**
     * A null and an empty media list both count as no image.
     */
    public Boolean hasImage() {
        return this.medias != null && !this.medias.isEmpty();
    }
}
