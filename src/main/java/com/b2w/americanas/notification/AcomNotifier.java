/*
 * Schedules a daily repeating broadcast to FavoriteBroadcastReceiver and turns favorite changes
 * into notifications by handing them to a FavoriteNotificationBuilder. getInstance keeps one
 * shared instance in the inherited notifier field. startAlarmManager first cancels any earlier
 * alarm, then arms it again only while the notification feature is enabled, so calling it after a
 * settings change either reschedules or stops the alarm. Both notify overloads delegate to the
 * same builder.
 */
package com.b2w.americanas.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.b2w.americanas.FavoriteBroadcastReceiver;
import com.b2w.droidwork.model.product.favorite.Favorite;
import com.b2w.droidwork.model.product.favorite.FavoriteList;
import com.b2w.droidwork.notification.Notifier;

public class AcomNotifier extends Notifier {
    private FavoriteNotificationBuilder builder;
    private AlarmManager mAlarmManager;
    private PendingIntent mPendingIntent;

    public AcomNotifier(Context context) {
        super(context);
        builder = new FavoriteNotificationBuilder(context);
    }

    @SuppressWarnings("all")
    public static Notifier getInstance(Context context) {
        // Created lazily from the application context, so the shared instance does not keep a
        // caller's activity alive.
        if (null == notifier) {
            notifier = new AcomNotifier(context.getApplicationContext());
        }
        return notifier;
    }

    @Override
    public void startAlarmManager(Context context) {
        if (null == mAlarmManager) {
            mPendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, FavoriteBroadcastReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
            mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        }
        // Cancelling matches on an equal PendingIntent (same receiver, request code 0), so this
        // also clears an alarm set by an earlier call.
        mAlarmManager.cancel(mPendingIntent);

        if (mNotificationFeature.isEnabled()) {
            Intent i = new Intent(context, FavoriteBroadcastReceiver.class);
            mPendingIntent = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
            mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // The first broadcast fires at getNotificationDate(), then about once a day; inexact
            // repeating lets the system batch it, and RTC_WAKEUP wakes the device.
            mAlarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, getNotificationDate().getTime(), AlarmManager.INTERVAL_DAY, mPendingIntent);
        }
    }

    @Override
    protected void notify(Favorite favorite) {
        builder.buildNotification(favorite);

    }

    @Override
    protected void notify(FavoriteList favoriteList) {
        builder.buildNotification(favoriteList);
    }
}
