package com.b2w.americanas;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.b2w.americanas.activity.MainActivity;
import com.b2w.americanas.activity.ProductActivity;
import com.b2w.droidwork.application.B2WApplication;
import com.b2w.droidwork.notification.NotificationPreferences;
import com.b2w.droidwork.notification.Notifier;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FavoriteNotificationTest extends AppHost {

    @Before
    public void freshStatics() {
        resetStatics();
    }

    /** The notifier and the notification settings keep what the first app of the process gave them. */
    static void resetStatics() {
        ReflectionHelpers.setStaticField(Notifier.class, "notifier", null);
        ReflectionHelpers.setStaticField(NotificationPreferences.class, "mSharedPreferences", B2WApplication.getSharedPreferences());
    }

    static List<Notification> posted() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    static String title(Notification notification) {
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    static String text(Notification notification) {
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void priceDropPostsNotificationAtAppStartThatOpensTheApp() throws Exception {
        Activity main = launch(MainActivity.class);
        FavoritesTest.favoriteFromCard(main, FavoritesTest.MOUSE);
        launch(MainActivity.class);
        assertTrue(posted().isEmpty());

        BackendServer.get().changeProduct("1006", "price", 49.9);
        try {
            launch(MainActivity.class);
        } finally {
            BackendServer.get().changeProduct("1006", "price", 59.9);
        }
        assertEquals(1, posted().size());
        Notification notification = posted().get(0);
        assertEquals("Um favorito baixou de preço", title(notification));
        assertEquals(FavoritesTest.MOUSE, text(notification));

        notification.contentIntent.send();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ProductActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("appStartFromNotification", false));
    }
}
