/*
 * Holds one cart item read from JSON by Jackson and exposes its values through getters, with
 * unknown JSON keys ignored. Prices arrive as plain doubles and are wrapped in Money objects only
 * when first asked for. Those Money objects are cached in fields that have no JSON mapping.
 * Partner name and store presence are read through the nested Store, so those calls rely on a
 * store having been set.
 */
package com.b2w.droidwork.model.b2wapi.cart;

import com.b2w.droidwork.model.Money;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CartProduct implements Serializable {

    @JsonProperty("id")
    private String id;

    @JsonProperty("sku")
    private String sku;

    @JsonProperty("image")
    private String image;

    @JsonProperty("name")
    private String name;

    @JsonProperty("isKit")
    private Boolean isKit;

    @JsonProperty("price")
    private Double price;

    @JsonProperty("originalPrice")
    private Double originalPrice;

    /**
     * The JSON key isLarge fills a field named large, which is read back through isLarge().
     */
    @JsonProperty("isLarge")
    private Boolean large;

    @JsonProperty("department")
    private String department;

    @JsonProperty("line")
    private String line;

    @JsonProperty("subClass")
    private String subClass;

    @JsonProperty("weight")
    private Double weight;

    /**
     * The JSON key class is mapped to mainClass, because class is a reserved word in Java.
     */
    @JsonProperty("class")
    private String mainClass;

    @JsonProperty("store")
    private Store store;

    // Internal fields
    private Money priceMoney;
    private Money originalPriceMoney;

    public CartProduct() {

    }

    /**
     * Positional constructor: original_price fills originalPrice, and both Money caches start
     * empty.
     */
    public CartProduct(String id, String sku, String image, String name, Boolean isKit, Double price, Double original_price, Boolean large, String department, String line,
                       String subClass, Double weight, String mainClass, Store store) {
        this.id = id;
        this.sku = sku;
        this.image = image;
        this.name = name;
        this.isKit = isKit;
        this.price = price;
        this.originalPrice = original_price;
        this.large = large;
        this.department = department;
        this.line = line;
        this.subClass = subClass;
        this.weight = weight;
        this.mainClass = mainClass;
        this.store = store;
    }

    public String getId() {
        return id;
    }

    public String getSku() {
        return sku;
    }

    public String getImage() {
        StringBuilder builder = new StringBuilder();
        if (!image.startsWith("http")) {
            builder.append("http:");
        }
        return builder.append(image).toString();
    }

    public String getName() {
        return name;
    }

    public Boolean getIsKit() {
        return isKit;
    }

    public Money getPrice() {
        // The first call wraps price, and later calls return that same Money instance.
        if (priceMoney == null) {
            this.priceMoney = new Money(price);
        }
        return priceMoney;
    }

    public Money getOriginalPrice() {
        if (originalPriceMoney == null) {
            this.originalPriceMoney = new Money(originalPrice);
        }
        return originalPriceMoney;
    }

    /**
     * Delegates to the nested Store, which must be non-null.
     */
    public String getPartnerName() {
        return store.getName();
    }

    public Boolean isLarge() {
        return large;
    }

    public String getDepartment() {
        return department;
    }

    public String getLine() {
        return line;
    }

    public String getSubClass() {
        return subClass;
    }

    public Double getWeight() {
        return weight;
    }

    public String getMainClass() {
        return mainClass;
    }

    public Boolean hasStore() {
        // True only when the store id has non-whitespace content, so a null, empty or blank id
        // counts as no store.
        return StringUtils.isNotBlank(store.getId());
    }

    public Store getStore() {
        return store;
    }
}
