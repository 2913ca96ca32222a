// Stand-in for Firebase Analytics (not served by a registry in a usable form): members this app calls only.
package com.google.firebase.analytics;

import android.content.Context;

/**
 * Firebase's automatic event collection starts when the instance is first asked for; with no
 * Google servers here there is nothing to collect into.
 */
public final class FirebaseAnalytics {

    private static FirebaseAnalytics sInstance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }
}
