/*
 * Shared base for the push notification kinds. It keeps the builder, its own copy of the message
 * data and an id, and it supplies a configured fallback title. Subclasses fill the builder in
 * build(), and the caller posts the result under getId().
 */
package com.b2w.droidwork.push.notification;

import android.app.Notification;
import android.support.v4.app.NotificationCompat;

import com.b2w.droidwork.application.B2WApplication;
import com.b2w.droidwork.model.config.Feature;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;

public abstract class BaseNotification {

    int mId;
    Map<String, String> mData = new HashMap<>();
    NotificationCompat.Builder mBuilder;
    Feature mHermesFeature = B2WApplication.getFeatureByService("hermes_service");

    BaseNotification(NotificationCompat.Builder builder, Map<String, String> data) {
        mBuilder = builder;
        mData.putAll(data);
        // A random id gives each push its own slot in NotificationManager.
        // OrderTrackingNotification overwrites it with an id stored per order.
        mId = new Random().nextInt();
    }

    public abstract Notification build();

    public int getId() {
        return mId;
    }

    protected String getTitle(String titleFromMsg) {
        if(StringUtils.isNotBlank(titleFromMsg)) {
            return titleFromMsg;
        }

        // A blank title in the message falls back to the order_tracking_push_title extra of the
        // hermes_service feature.
        return mHermesFeature.getExtra("order_tracking_push_title", "");
    }
}
