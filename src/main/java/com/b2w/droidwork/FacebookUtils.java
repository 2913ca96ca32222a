/*
 * Sends commerce and custom app events to the Facebook SDK logger. The constructor decides once
 * whether reporting is on, which needs an initialized SDK and a non-debug build, and every public
 * method does nothing when it is off. Otherwise each method first calls setUpReports to create a
 * fresh logger for the passed context and then logs one event. Its parameters carry a product id,
 * a list of cart product ids, a description or a 0/1 success flag, and product and purchase events
 * also carry a value parsed from a price amount.
 */
package com.b2w.droidwork;

import android.content.Context;
import android.os.Bundle;

import com.b2w.droidwork.application.B2WApplication;
import com.b2w.droidwork.model.b2wapi.cart.CartLine;
import com.b2w.droidwork.model.product.Product;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;

import java.util.ArrayList;
import java.util.List;

public class FacebookUtils {

    private static final String SHOP_TV_EVENT_STRING = "TV_PELO_APP";
    private static final String REVIEW_PURCHASE = "REVIEW_PURCHASE";
    private static final String BLACK_FRIDAY_FAVORITE_EVENT = "QUERO_NO_BLACK_FRIDAY";
    private static final String DAILY_OFFERS_VIEW = "DAILY_OFFERS_VIEW";
    private static final String CART_VIEW = "CART_VIEW";
    /**
     * Fixed at construction, so an SDK initialized later does not turn on reporting for this
     * instance.
     */
    private Boolean shouldReport;
    private AppEventsLogger mFBLogger;

    public FacebookUtils(){
        shouldReport = FacebookSdk.isInitialized() && !B2WApplication.IS_DEBUG;
    }

    /**
     * Must run before any use of mFBLogger, which is null until the first call; each call replaces
     * the logger with one bound to the given context.
     */
    private void setUpReports(Context context){
        Bundle mFBBundle = new Bundle();
        mFBLogger = AppEventsLogger.newLogger(context);
        mFBBundle.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, context.getString(R.string.facebook_key_currency));
        mFBBundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, context.getString(R.string.facebook_key_product));
    }

    public void facebookLogViewedContent(Context context, Product mProduct) {
        if (shouldReport) {
            setUpReports(context);
            Bundle mFBBundle = new Bundle();
            mFBBundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, mProduct.getProdId());
            // The event value is the amount's string form parsed as a double: an amount that
            // prints as "199.9" logs 199.9, and a non-numeric string throws NumberFormatException.
            mFBLogger.logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT,
                    Double.parseDouble(mProduct.getPrice().getAmount().toString()), mFBBundle);
        }
    }

    public void facebookLogAddToCart(Context context,Product mProduct) {
        if (shouldReport) {
            setUpReports(context);
            Bundle mFBBundle = new Bundle();
            mFBBundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, mProduct.getProdId());
            mFBLogger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART,
                    Double.parseDouble(mProduct.getPrice().getAmount().toString()), mFBBundle);
        }
    }

    public void facebookLogActionPurchased(Context context, CartManager mCartManager) {
        if (shouldReport) {
            setUpReports(context);
            List<String> products = new ArrayList<>();

            // With no cart, nothing is logged, not even an empty purchase.
            if (mCartManager.getCart() != null) {
                // The number of cart lines is the loop bound, so each line's product id is added once.
                for (int i = 0; i < mCartManager.getCart().getCartLines().size(); i++) {
                    products.add(i, ((CartLine) mCartManager.getCart().getCartLines().get(i)).getProductId());
                }

                Bundle mFBBundle = new Bundle();
                // The id parameter is the list's toString: "[123, 456]" for two lines, or "[]"
                // when the cart has no lines.
                mFBBundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, products.toString());
                mFBLogger.logEvent(AppEventsConstants.EVENT_NAME_PURCHASED,
                        Double.parseDouble(mCartManager.getCart().getTotal().getAmount().toString()), mFBBundle);
            }
        }
    }

    public void facebookLogTvProductActionViewed(Context context, Product product) {
        if (shouldReport) {
            setUpReports(context);
            Bundle mFBBundle = new Bundle();
            mFBBundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, product.getProdId());
            mFBBundle.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, product.getName());
            // Custom events are logged with parameters only and no numeric value.
            mFBLogger.logEvent(SHOP_TV_EVENT_STRING, mFBBundle);
        }
    }

    public void facebookLogPurchaseReview(Context context, Boolean success){
        if (shouldReport) {
            setUpReports(context);
            // The Boolean is unboxed here, so a null success throws NullPointerException.
            int fbSuccess = success ? 1 : 0;
            Bundle mFBBundle = new Bundle();
            mFBBundle.putInt(AppEventsConstants.EVENT_PARAM_SUCCESS, fbSuccess);
            mFBLogger.logEvent(REVIEW_PURCHASE, mFBBundle);
        }
    }

    public void facebookLogBlackFridayFavorite(Context context, Boolean success){
        if (shouldReport) {
            setUpReports(context);
            int fbSuccess = success ? 1 : 0;
            Bundle mFBBundle = new Bundle();
            mFBBundle.putInt(AppEventsConstants.EVENT_PARAM_SUCCESS, fbSuccess);
            mFBLogger.logEvent(BLACK_FRIDAY_FAVORITE_EVENT, mFBBundle);
        }
    }

    /**
     * Logged with only the event name, with no value and no parameters.
     */
    public void facebookLogDailyOfferViewed(Context context) {
        if (shouldReport) {
            setUpReports(context);
            mFBLogger.logEvent(DAILY_OFFERS_VIEW);
        }
    }

    public void facebookLogCartViewed(Context context) {
        if (shouldReport) {
            setUpReports(context);
            mFBLogger.logEvent(CART_VIEW);
        }
    }
}
