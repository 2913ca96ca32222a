/*
 * Handles incoming Firebase messages and turns them into system notifications. When the event
 * notification preference is off, onMessageReceived drops every message. Otherwise it reports
 * receipt to Hermes when notificationData JSON is present, then calls sendNotification.
 * sendNotification picks ImageNotification when an image URL is given, OrderTrackingNotification
 * when notificationData carries the order tracking opt-in, and DefaultNotification otherwise, then
 * posts the result through NotificationManager. Subclasses supply the activity intents and the
 * base builder. createIntent and getHermesNotificationIntent build the tap target: order tracking
 * on top of the main activity, or the main activity alone as a fallback.
 */
package com.b2w.droidwork.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.b2w.droidwork.analytics.AnalyticsHelper;
import com.b2w.droidwork.application.B2WApplication;
import com.b2w.droidwork.model.b2wapi.hermes.HermesNotificationResult;
import com.b2w.droidwork.model.b2wapi.hermes.HermesRegisterRequest;
import com.b2w.droidwork.model.b2wapi.hermes.NotificationDataJson;
import com.b2w.droidwork.model.b2wapi.response.BaseApiResponse;
import com.b2w.droidwork.model.config.Feature;
import com.b2w.droidwork.network.service.HermesApiService;
import com.b2w.droidwork.notification.NotificationPreferences;
import com.b2w.droidwork.push.notification.BaseNotification;
import com.b2w.droidwork.push.notification.DefaultNotification;
import com.b2w.droidwork.push.notification.ImageNotification;
import com.b2w.droidwork.push.notification.OrderTrackingNotification;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import rx.functions.Action1;

/**
 * Recebe as mensagens do Firebase e gerencia as notificações
 */
public abstract class BaseFCMService extends FirebaseMessagingService {

    protected Feature mTrackingFeature;
    protected SharedPreferences mSharedPreferences;

    /**
     * Key in the message data whose value is the Hermes JSON that gets parsed into
     * NotificationDataJson.
     */
    public static final String NOTIFICATION_DATA = "notificationData";

    /**
     * Returns the Intent for the order tracking page of the given order;
     * getHermesNotificationIntent adds its extras to it.
     */
    protected abstract Intent getWebViewActivityIntent(String orderId);
    /**
     * Used both as the fallback tap target in createIntent and as the bottom of the back stack for
     * order tracking.
     */
    protected abstract Intent getMainActivityIntent();
    /**
     * Receives the raw message data and returns the builder that each notification kind fills with
     * title, text and style.
     */
    protected abstract NotificationCompat.Builder getBaseBuilder(Map<String, String> data);


    /**
     * Construtor
     */
    public BaseFCMService() {
        super();
        mTrackingFeature = B2WApplication.getFeatureByService("tracking_service");
        mSharedPreferences = B2WApplication.getSharedPreferences();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();

        // When the user has turned event notifications off, nothing is shown and receipt is not
        // reported to Hermes either.
        boolean isPushEnabled = NotificationPreferences.getEventNotificationSettings();

        if(isPushEnabled) {
            // Receipt is reported before the notification is built. Messages without
            // notificationData still go on to sendNotification.
            if (data.containsKey(NOTIFICATION_DATA)) {
                notifyPushReceived(data);
            }
            sendNotification(remoteMessage);
        }
    }

    /**
     * Parses the notificationData JSON and sends a RECEIVED status for its push id and message id
     * to Hermes. A parse failure or a failed request is only printed, so showing the notification
     * goes ahead regardless.
     */
    private void notifyPushReceived(Map<String, String> data) {
        try {
            NotificationDataJson notificationDataJson = new ObjectMapper().readValue(data.get(NOTIFICATION_DATA), NotificationDataJson.class);
            final String messageId = notificationDataJson.getMessageId();
            final String pushId = notificationDataJson.getId();

            new HermesApiService(this)
            .notificationResult(pushId, messageId, HermesNotificationResult.NotificationStatus.RECEIVED)
                .subscribe(new Action1<BaseApiResponse>() {
                    @Override
                    public void call(BaseApiResponse baseApiResponse) {
                        Log.d("BaseFCMService", String.format("notify push [%s] received", pushId));
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Cria o intent de acordo com o tipo de notificação
     */
    protected PendingIntent createIntent(Map<String, String> data) {
        // A null result comes from missing or unparsable notificationData or from a different
        // opt-in, and it selects the main activity fallback below.
        PendingIntent pendingIntent = getHermesNotificationIntent(getHermesNotificationJson(data));

        // Se não houver notificação, abre a loja
        if (pendingIntent == null) {
            Intent intent = getMainActivityIntent();
            // putExtra needs a Serializable value; HashMap is one, while the Map interface
            // returned by Firebase is not.
            intent.putExtra("data", new HashMap<>(data));
            intent.putExtra("appStartFromPush", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Every fallback intent uses request code 0, and FLAG_CANCEL_CURRENT cancels the
            // earlier PendingIntent so the new extras take effect.
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        }
        return pendingIntent;
    }

    /**
     * Constrói as informações de pendingIntent para uma notificação Hermes
     */
    protected PendingIntent getHermesNotificationIntent(NotificationDataJson notificationDataJson) {
        PendingIntent pendingIntent = null;
        // Only the order tracking opt-in, compared ignoring case, produces an intent; anything
        // else returns null.
        if (notificationDataJson != null && notificationDataJson.hasOptIn() &&
                HermesRegisterRequest.OptIn.ORDER_TRACKING.getOptIn().equalsIgnoreCase(notificationDataJson.getOptIn()) ) {
            String orderId = notificationDataJson.getOrderTracking().getId();
            Intent orderTrackingIntent = getWebViewActivityIntent(orderId);
            orderTrackingIntent.putExtra("orderTrackingFromNotification", true);
            orderTrackingIntent.putExtra("messageId", notificationDataJson.getMessageId());
            orderTrackingIntent.putExtra("pushId", notificationDataJson.getId());
            orderTrackingIntent.putExtra("orderId", orderId);
            orderTrackingIntent.putExtra("appStartFromPush", true);

            // The main activity sits below the web view, so Back from the tracking page returns
            // into the app. The request code comes from the order id, so FLAG_UPDATE_CURRENT only
            // refreshes the extras of an earlier PendingIntent for the same order.
            pendingIntent = TaskStackBuilder.create(this)
                                            .addNextIntent(getMainActivityIntent())
                                            .addNextIntent(orderTrackingIntent)
                                            .getPendingIntent(String.valueOf(orderId).hashCode(), PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return pendingIntent;
    }

    /**
     * Cria a notificação
     */
    protected void sendNotification(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        // When the message is blank or missing, nothing is shown and the analytics call below is
        // skipped as well.
        String message = data.get("message");

        if (StringUtils.isNotBlank(message)) {

            NotificationCompat.Builder notificationBuilder = getBaseBuilder(remoteMessage.getData());
            final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            final String image = data.get("image");
            // A non-blank image URL takes priority over every other kind, so an order tracking
            // push with an image loses its grouped history.
            if(StringUtils.isNotBlank(image)) {
                //se tiver imagem não irá passar por validação do order tracking
                final ImageNotification imageNotification = new ImageNotification(notificationBuilder, data);
                // The notification is posted only from this callback, once the bitmap is in the
                // builder. If the image fails to load, nothing is posted for this message.
                imageNotification.addImageCallback(new ImageNotification.ImageNotificationCallback() {
                    @Override
                    public void onImageLoaded() {
                        // The loaded image is in the builder; build() again would load it again.
                        notificationManager.notify(imageNotification.getId(), notificationBuilder.build());
                    }
                });
                // build() starts the image load.
                imageNotification.build();
            } else {
                BaseNotification notification = null;
                // Order tracking needs notificationData whose opt-in is ORDER_TRACKING. Every
                // other message, including those with other opt-ins, uses DefaultNotification.
                if (isOrderStatusNotification(data)) {
                    //notificacao de hermes para rastreamento do pedido
                    NotificationDataJson notificationDataJson = getHermesNotificationJson(data);
                    if(notificationDataJson != null) {
                        notification = new OrderTrackingNotification(notificationDataJson, notificationBuilder, data);
                    }
                } else {
                    notification = new DefaultNotification(notificationBuilder, data);
                }

                // The id decides replacement. An order tracking notification reuses the id stored
                // for its order, so it replaces that order's earlier notification; a default
                // notification gets a random id.
                notificationManager.notify(notification.getId(), notification.build());
            }

            // A non-blank name entry is passed to analytics as the push id. For image
            // notifications this runs before the image has loaded.
            if(StringUtils.isNotBlank(data.get("name"))) {
                String pushId = data.get("name");
                AnalyticsHelper.getInstance(this).trackADBMobilePush(pushId);
            }
        }
    }

    /**
     * Indica se a notificação é de rastreamento de pedido do Hermes
     */
    protected Boolean isOrderStatusNotification(Map<String, String> data) {
        // Stays false when data is null, has no notificationData, the JSON fails to parse, or the
        // opt-in differs (case ignored).
        Boolean isOrderTrackingOptIn = false;
        if(data != null && data.containsKey(NOTIFICATION_DATA)) {
            NotificationDataJson notificationDataJson = getHermesNotificationJson(data);
            if(notificationDataJson != null && HermesRegisterRequest.OptIn.ORDER_TRACKING.getOptIn().equalsIgnoreCase(notificationDataJson.getOptIn())) {
                isOrderTrackingOptIn = true;
            }
        }

        return isOrderTrackingOptIn;
    }

    /**
     * Returns null when the key is absent or the JSON cannot be read into NotificationDataJson;
     * the exception is printed, not thrown. Each call parses again, so one message can be parsed
     * several times along the receive path.
     */
    protected NotificationDataJson getHermesNotificationJson(Map<String, String> data) {
        NotificationDataJson notificationDataJson = null;

        if(data.containsKey(NOTIFICATION_DATA)) {
            String content = data.get(NOTIFICATION_DATA);
            try {
                ObjectMapper mapper = new ObjectMapper();
                notificationDataJson = mapper.readValue(content, NotificationDataJson.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return notificationDataJson;
    }
}
