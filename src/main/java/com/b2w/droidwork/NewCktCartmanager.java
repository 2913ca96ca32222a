/*
 * Singleton cart manager that builds cart checkout and cart sharing URLs from the base URLs and
 * seller-to-SKU maps it inherits. getCartUrl adds fixed app tracking parameters and an optional
 * stored visitor id before the items. Both methods then append one storeId/codItem/codItemFusion
 * group per SKU and strip every "brand_seller" substring.
 */
package com.b2w.droidwork;

import com.b2w.droidwork.application.B2WApplication;

public class NewCktCartmanager extends CartManager {

    public static final String APP_VISITOR_ID = "visitor_id";
    private static final String SELLER_APP_ANDROID = "utm_source=app-android&utm_medium=app&utm_campaign=app";
    private static final String APP_VISITOR_ID_PARAMS = "&appvi=%s";
    private static final String CART_SHARE_PARAMS = "&storeId=%s&codItem=%s&codItemFusion=%s";
    private static CartManager mInstance;

    /**
     * The shared preferences are assigned to the inherited static field only when the instance is
     * first created.
     */
    public static CartManager getInstance() {
        if (mInstance == null) {
            mInstance = new NewCktCartmanager(); //iniciate our instance
            mSharedPreferences = B2WApplication.getSharedPreferences();
        }
        return mInstance;
    }

    @Override
    public String getCartUrl() {

        StringBuilder cartUrl = new StringBuilder(mCartUrl).append(SELLER_APP_ANDROID);

        if (mSharedPreferences != null && mSharedPreferences.getString(APP_VISITOR_ID, null) != null) {
            // When no visitor id is stored, the parameter is omitted.
            cartUrl.append(String.format(APP_VISITOR_ID_PARAMS, mSharedPreferences.getString(APP_VISITOR_ID, null)));
        }

        String productId;
        // Item groups follow the key set's iteration order, which depends on the inherited map's
        // type.
        for (String sellerId : mSellerSkuMap.keySet()) {
            for (String sku : mSellerSkuMap.get(sellerId)) {
                productId = mIdMap.get(sku);
                // Seller "s1" with SKU "9" mapped to product "7" appends
                // "&storeId=s1&codItem=7&codItemFusion=9"; a SKU with no mapping gives "null" for
                // codItem.
                cartUrl.append(String.format(CART_SHARE_PARAMS, sellerId, productId, sku));
            }
        }

        // The removal applies to the whole URL, including the base and the visitor id, not only to
        // seller ids.
        return cartUrl.toString().replace("brand_seller", "");
    }

    public String getCartShareUrl() {
        StringBuilder cartShareUrl = new StringBuilder(mCartShareUrl);

        String productId;
        for (String sellerId : mSellerSkuMap.keySet()) {
            for (String sku : mSellerSkuMap.get(sellerId)) {
                productId = mIdMap.get(sku);
                cartShareUrl.append(String.format(CART_SHARE_PARAMS, sellerId, productId, sku));
            }
        }

        return cartShareUrl.toString().replace("brand_seller", "");
    }
}
