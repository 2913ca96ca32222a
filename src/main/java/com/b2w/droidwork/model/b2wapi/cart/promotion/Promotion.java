/*
 * A promotion applied in a cart, with fields mapped from JSON and read through getters. isCoupon
 * separates coupon promotions from other kinds by their category. That check compares the category
 * against COUPON_CATEGORY.
 */
package com.b2w.droidwork.model.b2wapi.cart.promotion;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

public class Promotion implements Serializable {

    /**
     * The category value that isCoupon matches against.
     */
    private static final String COUPON_CATEGORY = "COUPON";

    @JsonProperty("name")
    String name;

    @JsonProperty("category")
    String category;

    @JsonProperty("sourceValue")
    String sourceValue;

    @JsonProperty("type")
    String type;

    /**
     * Boxed value, so it can be null when the flag is absent.
     */
    @JsonProperty("conditional")
    Boolean conditional;

    @JsonProperty("discountValue")
    Double discountValue;

    public Promotion(String name, String category, String sourceCode, String sourceValue, Boolean conditional, Double discountValue) {
        this.name = name;
        this.category = category;
        this.sourceValue = sourceCode;
        this.type = sourceValue;
        this.conditional = conditional;
        this.discountValue = discountValue;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public String getSourceValue() {
        return sourceValue;
    }

    public String getType() {
        return type;
    }

    public Boolean getConditional() {
        return conditional;
    }

    public Double getDiscountValue() {
        return discountValue;
    }

    public Boolean isCoupon() {
        // Case-insensitive match, so coupon and Coupon also count. A null or blank category
        // returns false.
        return StringUtils.isNotBlank(category) && COUPON_CATEGORY.equalsIgnoreCase(category);
    }
}
