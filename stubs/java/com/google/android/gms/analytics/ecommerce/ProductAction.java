// Stand-in for Google Analytics enhanced ecommerce (Play services, not served by a registry): members this app calls only.
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

/**
 * What happened to the products of an ecommerce hit ("checkout", "purchase"...).
 */
public class ProductAction {

    private final Map<String, String> mValues = new HashMap<>();

    public ProductAction(String action) {
        mValues.put("action", action);
    }

    public ProductAction setCheckoutStep(int step) {
        mValues.put("checkoutStep", String.valueOf(step));
        return this;
    }

    public ProductAction setTransactionId(String transactionId) {
        mValues.put("transactionId", transactionId);
        return this;
    }

    public ProductAction setTransactionRevenue(double revenue) {
        mValues.put("transactionRevenue", String.valueOf(revenue));
        return this;
    }

    public ProductAction setTransactionShipping(double shipping) {
        mValues.put("transactionShipping", String.valueOf(shipping));
        return this;
    }

    public Map<String, String> getValues() {
        return mValues;
    }
}
