// Stand-in for Google Analytics (Play services, not served by a registry): members this app calls only.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends hits. With no network the hits are only kept, in order, each with the screen name set at
 * the time.
 */
public class Tracker {

    private final List<Map<String, String>> mSentHits = new ArrayList<>();
    private String mScreenName;

    Tracker() {
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<>(hit);
        if (mScreenName != null) {
            sent.put("screenName", mScreenName);
        }
        mSentHits.add(sent);
    }

    public List<Map<String, String>> getSentHits() {
        return Collections.unmodifiableList(mSentHits);
    }
}
