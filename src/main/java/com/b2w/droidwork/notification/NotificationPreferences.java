/*
 * Reads and writes four on/off notification preferences in the application's SharedPreferences:
 * favorite discounts, favorite stock, events and order status. Every getter falls back to true
 * when its key has never been written, so all four kinds start enabled. Every setter goes through
 * one helper that applies the change.
 */
package com.b2w.droidwork.notification;

import android.content.SharedPreferences;

import com.b2w.droidwork.application.B2WApplication;

public class NotificationPreferences {

    private static final String FAVORITE_DISCOUNT_SETTING = "favoriteDiscountSetting";
    private static final String FAVORITE_STOCK_SETTING = "favoriteStockSetting";
    private static final String EVENT_SETTING = "eventSetting";
    private static final String ORDER_STATUS_SETTING = "orderStatusSetting";

    /**
     * Fetched once when the class loads, so every call shares the same SharedPreferences instance.
     */
    private static SharedPreferences mSharedPreferences = B2WApplication.getSharedPreferences();

    public static Boolean getDiscountNotificationSettings() {
        return mSharedPreferences.getBoolean((FAVORITE_DISCOUNT_SETTING), true);
    }

    public static void setDiscountNotificationSettings(final Boolean allowDiscountNotification) {
        saveValueInPrefs(FAVORITE_DISCOUNT_SETTING,allowDiscountNotification);
    }

    public static Boolean getStockNotificationSettings() {
        return mSharedPreferences.getBoolean((FAVORITE_STOCK_SETTING), true);
    }

    public static void setStockNotificationSettings(final Boolean allowStockNotification) {
        saveValueInPrefs(FAVORITE_STOCK_SETTING,allowStockNotification);
    }

    public static Boolean getEventNotificationSettings() {
        return mSharedPreferences.getBoolean((EVENT_SETTING),true);
    }

    public static void setEventNotificationSettings(final Boolean allowEventNotification){
        saveValueInPrefs(EVENT_SETTING,allowEventNotification);
    }

    public static Boolean getOrderStatusNotificationSettings() {
        return mSharedPreferences.getBoolean(ORDER_STATUS_SETTING,true);
    }

    public static void setOrderStatusNotificationSettings(final Boolean allowOrderNotification){
        saveValueInPrefs(ORDER_STATUS_SETTING,allowOrderNotification);
    }

    /**
     * apply() updates memory at once and writes to disk in the background, so a getter called
     * right after sees the new value. When the preferences reference is null, the value is dropped
     * without any error.
     */
    private static void saveValueInPrefs(String key,Boolean value) {
        if (mSharedPreferences != null) {
            final SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean(key, value).apply();
        }
    }
}
