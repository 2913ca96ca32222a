package com.b2w.droidwork;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.TaskStackBuilder;

public class NotificationUtils {

    public static final long NO_WHEN = 0;

    public static void showNotification(Context context, Notification notification, int id) {
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // id allows you to update the notification later on.
        mNotificationManager.notify(id, notification);
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT means all intents from here share one PendingIntent
     * slot. Each call replaces the extras of the previous one.
     */
    public static PendingIntent createIntent(Context context, Intent intentChilds, Class intentParent) {

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context.getApplicationContext());
        // Intents are added in call order: the parent activity, then the child intent, then the
        // parent's declared parent chain.
        stackBuilder.addNextIntent(new Intent(context, intentParent));
        stackBuilder.addNextIntent(intentChilds);
        stackBuilder.addParentStack(intentParent);

        PendingIntent pendingIntent = stackBuilder.getPendingIntent(
                0, PendingIntent.FLAG_UPDATE_CURRENT
        );

        return pendingIntent;
    }
}
