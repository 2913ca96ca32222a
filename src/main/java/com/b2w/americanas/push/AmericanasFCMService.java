/*
 * Builds push notifications for this app on top of BaseFCMService by supplying the notification
 * builder, the launcher activity intent and an order-tracking web view intent. The base class
 * decides which intent applies.
 */
package com.b2w.americanas.push;

import android.content.Intent;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;

import com.b2w.americanas.R;
import com.b2w.americanas.activity.MainActivity;
import com.b2w.droidwork.activity.NewCktWebViewActivity;
import com.b2w.droidwork.push.BaseFCMService;

import java.util.Map;

public class AmericanasFCMService extends BaseFCMService {

    @Override
    protected NotificationCompat.Builder getBaseBuilder(Map<String, String> data) {
        // Tapping the notification dismisses it and fires the intent that createIntent builds from
        // the push data. The default notification sound plays.
        return new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_stat_heart)
                .setAutoCancel(true)
                .setContentIntent(createIntent(data))
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
    }

    @Override
    protected Intent getMainActivityIntent() {
        return new Intent(this, MainActivity.class);
    }

    @Override
    protected Intent getWebViewActivityIntent(String orderId) {
        // The URL template is the tracking feature's "url_single_order" extra, and the order id
        // fills its format placeholder.
        return NewCktWebViewActivity.newLoadUrlActivity(getBaseContext(), getString(R.string.menu_tracking),
                String.format(mTrackingFeature.getExtra("url_single_order", ""), orderId));
    }
}
