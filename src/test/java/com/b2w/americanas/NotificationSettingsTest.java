/*
 * Drives the notification settings screen, reached from the main screen's "notificacoes" entry,
 * and turns each of its three switches off and on again. After each toggle it checks an effect
 * outside the screen: the opt-ins the backend holds for the device token, whether a push posts a
 * notification, and whether a price drop on a favorited product is reported. The statics behind
 * the posted-notification checks are reset before each test, and the product price changed on the
 * backend is put back in a finally block.
 */
package com.b2w.americanas;

import android.app.Activity;
import android.preference.Preference;
import android.widget.ListView;

import com.b2w.americanas.activity.MainActivity;
import com.b2w.americanas.activity.NotificationActivity;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Test;

import java.util.UUID;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class NotificationSettingsTest extends AppHost {

    @Before
    public void freshStatics() {
        FavoriteNotificationTest.resetStatics();
    }

    /** Taps the settings row of this key. */
    static void toggle(Activity settings, String key) {
        // Every adapter item is cast to Preference, so the list must hold only preferences; each
        // row whose key matches is clicked, with its position also passed as the id.
        ListView list = find(settings.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
                list.performItemClick(null, i, i);
            }
        }
        // Lets the work started by the preference change run before the caller checks its effect.
        idle();
    }


    @Test
    public void switchesTurnOrderAndOfferPushesOff() throws Exception {
        // A fresh random token gives the backend a record of its own that no other test has
        // touched.
        String token = "token-" + UUID.randomUUID();
        FirebaseInstanceId.setToken(token);
        Activity main = launch(MainActivity.class);
        // A favorite is needed so the price check at the end has a product to report.
        FavoritesTest.favoriteFromCard(main, FavoritesTest.MOUSE);
        tap(main, "notificacoes");
        Activity settings = next(main);
        assertTrue(settings instanceof NotificationActivity);
        assertTrue(texts(settings).contains("Favoritos com preço menor"));

        toggle(settings, "order_tracking");
        // Turning order tracking off empties the opt-in list; optIns keeps polling until that
        // value appears, and returns the last value after its limit so a mismatch shows up in the
        // assertion.
        assertEquals("[]", PushTest.optIns(token, "[]"));
        toggle(settings, "order_tracking");
        assertEquals("[\"ORDER_TRACKING\"]", PushTest.optIns(token, "[\"ORDER_TRACKING\"]"));

        toggle(settings, "notification");
        PushTest.push("title", "Oferta", "message", "Só hoje");
        // With offer notifications off, the same push must post nothing; once they are on again it
        // posts exactly one.
        assertTrue(FavoriteNotificationTest.posted().isEmpty());
        toggle(settings, "notification");
        PushTest.push("title", "Oferta", "message", "Só hoje");
        assertEquals(1, FavoriteNotificationTest.posted().size());

        toggle(settings, "activate");
        // The drop from 59.9 to 49.9 is only reported after "activate" is switched back on; the
        // last assertion relies on this change reaching the favorited product.
        BackendServer.get().changeProduct("1006", "price", 49.9);
        try {
            assertTrue(FavoriteNotificationTest.check().isEmpty());
            toggle(settings, "activate");
            assertEquals(FavoritesTest.MOUSE, FavoriteNotificationTest.text(FavoriteNotificationTest.check().get(0)));
        } finally {
            // Restores the price so tests that run later see the backend's starting data.
            BackendServer.get().changeProduct("1006", "price", 59.9);
        }
    }
}
