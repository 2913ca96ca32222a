/*
 * Tests the favorites check that posts notifications when favorited products change on the
 * backend. Each test starts with the notifier, image loader and notification settings reset, then
 * favorites products through the UI and changes them with BackendServer.changeProduct. check
 * clears the posted notifications, fires the check through an explicit broadcast to
 * FavoriteBroadcastReceiver, and waits through posted for what appears. Every change to the
 * backend is undone in a finally block, so later tests see the original prices and stock.
 */
package com.b2w.americanas;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.b2w.americanas.activity.DebugModeActivity;
import com.b2w.americanas.activity.MainActivity;
import com.b2w.americanas.activity.ProductActivity;
import com.b2w.droidwork.application.B2WApplication;
import com.b2w.droidwork.network.B2WPicasso;
import com.b2w.droidwork.notification.NotificationPreferences;
import com.b2w.droidwork.notification.Notifier;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FavoriteNotificationTest extends AppHost {

    /**
     * Runs before each test, so no test inherits the singletons an earlier test's application left
     * behind.
     */
    @Before
    public void freshStatics() {
        resetStatics();
    }

    /**
     * The notifier and the notification settings keep what the first app of the process gave
     * them; the image loader keeps its loader thread, which the host ends with each test.
     */
    static void resetStatics() {
        // Clearing the static instances and pointing the settings at this application's
        // preferences keeps one test's notifier, loader and settings from reaching the next.
        ReflectionHelpers.setStaticField(B2WPicasso.class, "picasso", null);
        ReflectionHelpers.setStaticField(Notifier.class, "notifier", null);
        ReflectionHelpers.setStaticField(NotificationPreferences.class, "mSharedPreferences", B2WApplication.getSharedPreferences());
    }

    /**
     * What is posted, after letting time pass while nothing is: the image loader delivers its
     * batches after a delay on the host's clock.
     */
    static List<Notification> posted() {
        // At most 8 rounds of 250 ms, so up to 2 seconds of main-looper time; the loop stops as
        // soon as anything is posted, and an empty list means nothing came within that time.
        for (int i = 0; i < 8 && shownNow().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            idle();
        }
        return shownNow();
    }

    private static List<Notification> shownNow() {
        // The shadow of the system notification manager lists every notification currently posted,
        // not only the newest.
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    static String title(Notification notification) {
        // String.valueOf turns a missing extra into the text null instead of throwing.
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    static String text(Notification notification) {
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void priceDropPostsNotificationThatOpensTheApp() throws Exception {
        Activity main = launch(MainActivity.class);
        // the app's start asks its own receiver for the check
        Intent appStart = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("appStart", appStart.getAction());
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), appStart.getPackage());
        assertEquals(FavoriteBroadcastReceiver.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .queryBroadcastReceivers(appStart, 0).get(0).activityInfo.name);
        FavoritesTest.favoriteFromCard(main, FavoritesTest.MOUSE);
        // Nothing has changed since the product was favorited, so the first check posts nothing.
        assertTrue(check().isEmpty());

        // The price drop is undone in finally, so a failed assertion still leaves the backend as
        // other tests expect.
        BackendServer.get().changeProduct("1006", "price", 49.9);
        try {
            assertEquals(1, check().size());
        } finally {
            BackendServer.get().changeProduct("1006", "price", 59.9);
        }
        // The notification posted by the check is still listed, so posted returns it without
        // waiting.
        Notification notification = posted().get(0);
        assertEquals("Um favorito baixou de preço", title(notification));
        assertEquals(FavoritesTest.MOUSE, text(notification));

        // Sending the content intent starts the product page with the flag marking a start from a
        // notification.
        notification.contentIntent.send();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ProductActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("appStartFromNotification", false));
    }

    @Test
    public void debugScreenForcesTheNotificationOnTheFirstTap() {
        for (String id : new String[] {"1002", "1005"}) {
            // Two products are favorited from their own pages, with no backend change made.
            tap(launch(ProductActivity.newActivity(RuntimeEnvironment.getApplication(), id)), "action_favorite");
        }
        // The debug screen's button posts at once, counting both favorites in the title.
        tap(launch(DebugModeActivity.class), "debug_force_notification");
        assertEquals("2 favoritos baixaram de preço", title(posted().get(0)));
    }

    static final String FOGAO = "Fogão 4 Bocas Acendimento Automático";

    /** Runs the daily check as the app's alarm and start do, after clearing what was posted. */
    static List<Notification> check() {
        ((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(RuntimeEnvironment.getApplication(), FavoriteBroadcastReceiver.class));
        idle();
        return posted();
    }

    @Test
    public void changesAreNamedCountedAndFilteredBySwitches() {
        BackendServer backend = BackendServer.get();
        // The stock is set to 0 before favoriting, so restocking later is a change the check must
        // find.
        backend.changeProduct("2003", "stock", 0);
        try {
            Activity main = launch(MainActivity.class);
            FavoritesTest.favoriteFromCard(main, FavoritesTest.MOUSE);
            FavoritesTest.favoriteFromCard(main, FOGAO);
            backend.changeProduct("2003", "stock", 15);
            // the one changed favorite is named, not the first one
            Notification single = check().get(0);
            assertEquals("Um favorito voltou ao estoque", title(single));
            assertEquals(FOGAO, text(single));

            // told once: nothing changed posts nothing, and the next change is counted alone
            assertTrue(check().isEmpty());
            backend.changeProduct("1006", "price", 49.9);
            assertEquals("Um favorito baixou de preço", title(check().get(0)));

            // a change the switches hold back is taken as seen too
            backend.changeProduct("2003", "stock", 0);
            backend.changeProduct("1006", "price", 39.9);
            // With discount notifications off, the check posts nothing even though both products
            // changed.
            NotificationPreferences.setDiscountNotificationSettings(false);
            assertTrue(check().isEmpty());
            NotificationPreferences.setDiscountNotificationSettings(true);
            backend.changeProduct("2003", "stock", 15);
            backend.changeProduct("1006", "price", 29.9);
            // With both kinds changed and both switches on, one grouped notification counts each
            // kind in its big text.
            Notification grouped = check().get(0);
            assertEquals("Novidades nos seus favoritos", title(grouped));
            assertEquals("1 favorito voltou ao estoque e 1 favorito baixou de preço",
                    String.valueOf(grouped.extras.getCharSequence(Notification.EXTRA_BIG_TEXT)));

            backend.changeProduct("2003", "stock", 0);
            backend.changeProduct("1006", "price", 19.9);
            // Both products change again and the check still posts a single notification.
            assertEquals(1, check().size());
            backend.changeProduct("2003", "stock", 15);
            backend.changeProduct("1006", "price", 9.9);
            NotificationPreferences.setStockNotificationSettings(false);
            // With the stock switch off, only the price change is counted.
            assertEquals("1 favorito baixou de preço", title(check().get(0)));
            NotificationPreferences.setStockNotificationSettings(true);
            backend.changeProduct("1006", "price", 4.9);
            // the settings screen's "activate" box, switched off
            B2WApplication.getSharedPreferences().edit().putBoolean("deactivateSetting", false).commit();
            assertTrue(check().isEmpty());
        } finally {
            // Restores the stock and price this test changed, whatever assertion failed.
            backend.changeProduct("2003", "stock", 15);
            backend.changeProduct("1006", "price", 59.9);
        }
    }
}
