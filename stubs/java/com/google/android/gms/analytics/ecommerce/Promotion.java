// Stand-in for Google Analytics enhanced ecommerce (Play services, not served by a registry): members this app calls only.
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

/**
 * A promotion shown or used, reported with an ecommerce hit.
 */
public class Promotion {

    private final Map<String, String> mValues = new HashMap<>();

    public Promotion setId(String id) {
        mValues.put("id", id);
        return this;
    }

    public Promotion setName(String name) {
        mValues.put("name", name);
        return this;
    }

    public Map<String, String> getValues() {
        return mValues;
    }
}
