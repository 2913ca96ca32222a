/*
 * Reacts to every broadcast it receives by opening the favorites store and starting the notifier,
 * but only when at least one favorite is stored.
 */
package com.b2w.americanas;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.b2w.americanas.notification.AcomNotifier;
import com.b2w.droidwork.database.FavoriteRealm;

public class FavoriteBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        FavoriteRealm favoriteRealm = new FavoriteRealm();
        if (favoriteRealm.hasFavorite()) {
            AcomNotifier.getInstance(context).start();
        }
    }
}
