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
     * Each call uses its own request code, so every notification keeps its own PendingIntent
     * and extras.
     */
    public static PendingIntent createIntent(Context context, Intent intentChilds, Class intentParent) {

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context.getApplicationContext());
        // Intents are added in call order: the parent's declared parent chain, then the parent
        // activity, then the child intent.
        stackBuilder.addParentStack(intentParent);
        stackBuilder.addNextIntent(new Intent(context, intentParent));
        stackBuilder.addNextIntent(intentChilds);

        return stackBuilder.getPendingIntent((int) System.currentTimeMillis(), PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
