/*
 * Ordered checkout stages; AnalyticsHelper reports ordinal plus one as step.
 */
package com.b2w.droidwork.analytics;

public enum CheckoutStep {
    CART,
    LOGIN,
    PAYMENT,
    FINISH_PAGE;
}
