package com.b2w.americanas;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.b2w.americanas.activity.MainActivity;
import com.b2w.droidwork.activity.NewCktWebViewActivity;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppHost {

    /**
     * Random, so this run's registration cannot match a record left by an earlier run.
     */
    static final String START_TOKEN = "token-" + UUID.randomUUID();

    @BeforeClass
    public static void deviceToken() {
        // Play services hands the app its token before the app starts.
        FirebaseInstanceId.setToken(START_TOKEN);
    }

    @Before
    public void freshStatics() {
        FavoriteNotificationTest.resetStatics();
    }

    /** The host's part: starts the app's service registered for the action, as Play services would. */
    @SuppressWarnings("unchecked")
    static void deliver(Intent intent) throws Exception {
        // Limiting resolution to the app's own package means only the app's service for this
        // action is found.
        intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
        Class<? extends Service> type = (Class<? extends Service>) Class.forName(info.serviceInfo.name);
        // create() followed by startCommand(0, 1) runs onStartCommand with no flags and start id
        // 1, as a single delivery would.
        Robolectric.buildService(type, intent).create().startCommand(0, 1);
        idle();
    }

    /**
     * The app reports to the backend asynchronously, so this idles up to 40 times until the key
     * has a record. If none appears, it returns whatever the backend holds at that point, possibly
     * null.
     */
    static JsonNode hermes(String key) {
        for (int i = 0; i < 40 && BackendServer.get().hermes(key) == null; i++) {
            idle();
        }
        return BackendServer.get().hermes(key);
    }

    /** The opt-ins registered for the token, once they are the expected ones or after a while. */
    static String optIns(String token, String expected) {
        // String.valueOf turns the JSON node into its text, for example ["ORDER_TRACKING"], so it
        // can be compared with the expected string. Each round also polls until the token's record
        // exists.
        for (int i = 0; i < 40 && !expected.equals(String.valueOf(hermes(token).get("optIns"))); i++) {
            idle();
        }
        return String.valueOf(hermes(token).get("optIns"));
    }

    /**
     * Arguments alternate key and value, so push("title", "Oferta", "message", "Só hoje") sets the
     * extras title=Oferta and message=Só hoje; the count of arguments must be even.
     */
    static void push(String... pairs) throws Exception {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        for (int i = 0; i < pairs.length; i += 2) {
            intent.putExtra(pairs[i], pairs[i + 1]);
        }
        deliver(intent);
    }

    @Test
    public void registersAtStartAndOnNewToken() throws Exception {
        // With no settings changed, the registration made at start carries the single opt-in
        // ORDER_TRACKING.
        assertEquals("[\"ORDER_TRACKING\"]", hermes(START_TOKEN).get("optIns").toString());

        String token = "token-" + UUID.randomUUID();
        FirebaseInstanceId.setToken(token);
        try {
            // Delivering the token-refresh action while the new token is current makes the app
            // register that token as well.
            deliver(new Intent("com.google.firebase.INSTANCE_ID_EVENT"));
        } finally {
            FirebaseInstanceId.setToken(START_TOKEN);
        }
        assertEquals("[\"ORDER_TRACKING\"]", hermes(token).get("optIns").toString());
        assertEquals("Android", hermes(token).path("os").path("name").asText());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void messagePostsNotificationReportsItAndOpensTheApp() throws Exception {
        // Waits until the start registration is on the backend before sending the push whose
        // receipt is checked against that token.
        hermes(START_TOKEN);
        String pushId = "push-" + UUID.randomUUID();
        // The id inside notificationData becomes the first half of the receipt key, and the
        // campaign extra must come back in the data map of the activity the notification opens.
        push("title", "Oferta do dia", "message", "Tudo com frete grátis hoje",
                "notificationData", "{\"id\":\"" + pushId + "\",\"messageId\":\"m1\"}", "campaign", "c7");

        Notification notification = FavoriteNotificationTest.posted().get(0);
        assertEquals("Oferta do dia", FavoriteNotificationTest.title(notification));
        assertEquals("Tudo com frete grátis hoje", FavoriteNotificationTest.text(notification));
        JsonNode result = hermes(pushId + "/" + START_TOKEN);
        assertNotNull(result);
        assertEquals("RECEIVED", result.get("status").asText());

        // Sending the content intent starts an activity, which is read back from the application's
        // shadow.
        notification.contentIntent.send();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("appStartFromPush", false));
        assertEquals("c7", ((Map<String, String>) started.getSerializableExtra("data")).get("campaign"));
    }

    @Test
    public void orderTrackingKeepsOneNotificationPerOrderAndImageOrNoTextDecideTheForm() throws Exception {
        String order = "order-" + UUID.randomUUID();
        String data = "{\"id\":\"p1\",\"messageId\":\"m1\",\"optIn\":\"order_tracking\",\"orderTracking\":{\"id\":\"" + order + "\"}}";
        // Both pushes carry the same order id, so the second replaces the first rather than adding
        // a notification.
        push("title", "Seu pedido", "message", "Pedido aprovado", "notificationData", data);
        push("message", "Pedido enviado", "notificationData", data);
        List<Notification> posted = FavoriteNotificationTest.posted();
        assertEquals(1, posted.size());
        assertEquals("Acompanhe seu pedido", FavoriteNotificationTest.title(posted.get(0)));
        // After two pushes for one order, the expected text is "2 " followed by the order id, and
        // the title is fixed rather than the pushed "Seu pedido".
        assertEquals("2 " + order, FavoriteNotificationTest.text(posted.get(0)));
        posted.get(0).contentIntent.send();
        Intent tracking = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NewCktWebViewActivity.class.getName(), tracking.getComponent().getClassName());
        assertEquals(BackendServer.get().getBase() + "/site/meus-pedidos/" + order, tracking.getStringExtra("url"));
        // a second order's notification leaves the first one opening its own order
        push("message", "Pedido aprovado", "notificationData", data.replace(order, "order-" + UUID.randomUUID()));
        // posted.get(0) is still the first order's Notification object, so its intent must keep
        // the first order's URL.
        posted.get(0).contentIntent.send();
        tracking = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BackendServer.get().getBase() + "/site/meus-pedidos/" + order, tracking.getStringExtra("url"));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing all notifications makes posted() show only what the next push posts.
        manager.cancelAll();
        push("title", "Nova coleção", "message", "Chegou", "image", BackendServer.get().getBase() + "/images/cc0000/400x400/colecao.png");
        // A push with an image URL gives a notification whose extras hold the picture.
        assertNotNull(FavoriteNotificationTest.posted().get(0).extras.get(Notification.EXTRA_PICTURE));

        manager.cancelAll();
        push("title", "Sem texto", "message", " ");
        // A message of a single space counts as no text, so nothing is posted.
        assertTrue(FavoriteNotificationTest.posted().isEmpty());
    }
}
