/*
 * Plain text notification: the message is the content text and the expandable big text. The title
 * is the message title or the fallback from getTitle.
 */
package com.b2w.droidwork.push.notification;

import android.app.Notification;
import android.support.v4.app.NotificationCompat;

import java.util.Map;

public class DefaultNotification extends BaseNotification {

    public DefaultNotification(NotificationCompat.Builder builder, Map<String, String> data) {
        super(builder, data);
    }

    @Override
    public Notification build() {
        mBuilder.setContentText(mData.get("message"))
                .setContentTitle(getTitle(mData.get("title")));
        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(mData.get("message")));
        return mBuilder.build();
    }
}
