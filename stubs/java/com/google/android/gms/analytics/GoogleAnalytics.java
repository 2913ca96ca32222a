// Stand-in for Google Analytics (Play services, not served by a registry): members this app calls only.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

/**
 * Entry point of Google Analytics. Nothing leaves the device here: trackers keep what they send.
 */
public final class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    private final Logger mLogger = new Logger();

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public Logger getLogger() {
        return mLogger;
    }

    /** A tracker for the given XML configuration resource; no setting in it changes what is kept. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }

    // Automatic activity tracking is not configured by this app's trackers; no hit is made.
    public void reportActivityStart(Activity activity) {
    }

    public void reportActivityStop(Activity activity) {
    }
}
