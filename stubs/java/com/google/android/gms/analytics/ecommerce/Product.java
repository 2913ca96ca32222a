// Stand-in for Google Analytics enhanced ecommerce (Play services, not served by a registry): members this app calls only.
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

/**
 * A product line of an ecommerce hit.
 */
public class Product {

    private final Map<String, String> mValues = new HashMap<>();

    public Product setId(String id) {
        mValues.put("id", id);
        return this;
    }

    public Product setName(String name) {
        mValues.put("name", name);
        return this;
    }

    public Product setVariant(String variant) {
        mValues.put("variant", variant);
        return this;
    }

    public Product setPrice(double price) {
        mValues.put("price", String.valueOf(price));
        return this;
    }

    public Product setQuantity(int quantity) {
        mValues.put("quantity", String.valueOf(quantity));
        return this;
    }

    public Product setCouponCode(String couponCode) {
        mValues.put("couponCode", couponCode);
        return this;
    }

    public Product setCustomDimension(int index, String value) {
        mValues.put("dimension" + index, value);
        return this;
    }

    public Map<String, String> getValues() {
        return mValues;
    }
}
