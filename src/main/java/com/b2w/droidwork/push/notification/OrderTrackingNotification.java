/*
 * Groups successive order tracking pushes for one order into a single notification. The
 * notification id and the set of distinct messages are stored in SharedPreferences under keys
 * built from the order id. build() reads the history and adds the new message. With more than one
 * distinct message it shows an inbox listing them under a count summary; otherwise it shows plain
 * big text. build() then saves the history and id, so the next push for the same order reuses the
 * id and replaces this notification.
 */
package com.b2w.droidwork.push.notification;

import android.app.Notification;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;

import com.b2w.droidwork.application.B2WApplication;
import com.b2w.droidwork.model.b2wapi.hermes.NotificationDataJson;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class OrderTrackingNotification extends BaseNotification {
    /**
     * Histories with more entries than this switch to the inbox style; a single message keeps the
     * plain layout.
     */
    private static final int HISTORY_LINE_THRESHOLD = 1;
    /**
     * Formatted with the order id, so order 123 gives notificationIdKey_123; ORDER_HISTORY_KEY
     * works the same way.
     */
    public static final String NOTIFICATION_ID_KEY = "notificationIdKey_%s";
    public static final String ORDER_HISTORY_KEY = "orderHistoryKey_%s";

    private NotificationDataJson mNotificationDataJson;
    private SharedPreferences mSharedPreferences;

    public OrderTrackingNotification(NotificationDataJson notificationDataJson, NotificationCompat.Builder builder, Map<String, String> data) {
        super(builder, data);
        mSharedPreferences = B2WApplication.getSharedPreferences();
        mNotificationDataJson = notificationDataJson;
        // The first push for an order has no stored id, so a random one is used; build() saves it
        // for later pushes.
        mId = mSharedPreferences.getInt(getNotificationIdKey(mNotificationDataJson.getOrderTracking().getId()), new Random().nextInt());
    }

    private String getNotificationIdKey(String orderId) {
        return String.format(NOTIFICATION_ID_KEY, orderId);
    }

    private String getNotificationOrderHistoryKey(String orderId) {
        return String.format(ORDER_HISTORY_KEY, orderId);
    }

    @Override
    public Notification build() {
        String orderId = mNotificationDataJson.getOrderTracking().getId();
        NotificationCompat.InboxStyle notificationStyle = new NotificationCompat.InboxStyle();
        Set<String> orderHistorySet = getOrderHistory(orderId);
        // A repeated message is not added again, so the count grows only with distinct texts.
        orderHistorySet.add(mData.get("message"));
        int historySize = orderHistorySet.size();

        String title = mHermesFeature.getExtra("order_tracking_push_title", "");
        if (historySize > HISTORY_LINE_THRESHOLD) {
            // The summary is formatted with the count and the order id. With the default pattern,
            // 3 messages for order 123 give "3 123".
            String orderTrackingSummary = String.format(mHermesFeature.getExtra("order_tracking_push_summary", "%s %s"),
                                                        historySize, orderId);
            notificationStyle.setBigContentTitle(title)
                    .setSummaryText(orderTrackingSummary);
            mBuilder.setContentText(orderTrackingSummary)
                    .setContentTitle(title)
                    .setStyle(notificationStyle);
            // Lines are added after setStyle. They still appear because the builder holds this
            // same style object until build().
            for (String historyMessage: orderHistorySet) {
                notificationStyle.addLine(historyMessage);
            }
        } else {
            mBuilder.setContentText(mData.get("message"))
                    .setContentTitle(getTitle(mData.get("title")))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(mData.get("message")));
        }

        // Saved on every build, so the stored history keeps growing; apply() writes in the
        // background.
        saveNotificationInfo(orderId, orderHistorySet);
        return mBuilder.build();
    }

    private Set<String> getOrderHistory(String orderId) {
        Set<String> storedHistorySet = mSharedPreferences.getStringSet(getNotificationOrderHistoryKey(orderId), null);
        // The set returned by SharedPreferences must not be modified, so work on a copy
        Set<String> orderHistorySet = new LinkedHashSet<>();
        if (storedHistorySet != null) {
            orderHistorySet.addAll(storedHistorySet);
        }

        return orderHistorySet;
    }

    private void saveNotificationInfo(String orderId, Set<String> orderHistorySet) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putStringSet(getNotificationOrderHistoryKey(orderId), orderHistorySet);
        editor.putInt(getNotificationIdKey(orderId), mId);
        editor.apply();
    }
}
