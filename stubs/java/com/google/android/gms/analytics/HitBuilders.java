// Stand-in for Google Analytics (Play services, not served by a registry): members this app calls only.
package com.google.android.gms.analytics;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.google.android.gms.analytics.ecommerce.Promotion;

import java.util.HashMap;
import java.util.Map;

/**
 * Builders of the hits a Tracker sends: a hit is a map of parameter names to values.
 */
public class HitBuilders {

    protected static class HitBuilder<T extends HitBuilder> {
        private final Map<String, String> mHit = new HashMap<>();
        private int mProducts;
        private int mPromotions;

        protected HitBuilder(String hitType) {
            // The hit keys here are plain names such as hitType, category and product1.id, unlike
            // Google Analytics, whose builders use Measurement Protocol parameters such as &t, &ec
            // and &pr1id.
            mHit.put("hitType", hitType);
        }

        protected T set(String name, String value) {
            mHit.put(name, value);
            return (T) this;
        }

        private T putAll(String prefix, Map<String, String> values) {
            for (Map.Entry<String, String> entry : values.entrySet()) {
                mHit.put(prefix + entry.getKey(), entry.getValue());
            }
            return (T) this;
        }

        public T addProduct(Product product) {
            return putAll("product" + (++mProducts) + ".", product.getValues());
        }

        public T addPromotion(Promotion promotion) {
            return putAll("promotion" + (++mPromotions) + ".", promotion.getValues());
        }

        public T setProductAction(ProductAction action) {
            return putAll("productAction.", action.getValues());
        }

        public Map<String, String> build() {
            return new HashMap<>(mHit);
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() {
            super("event");
        }

        public EventBuilder setCategory(String category) {
            return set("category", category);
        }

        public EventBuilder setAction(String action) {
            return set("action", action);
        }

        public EventBuilder setLabel(String label) {
            return set("label", label);
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
        public ScreenViewBuilder() {
            super("screenview");
        }
    }

    public static class AppViewBuilder extends HitBuilder<AppViewBuilder> {
        public AppViewBuilder() {
            super("screenview");
        }
    }
}
