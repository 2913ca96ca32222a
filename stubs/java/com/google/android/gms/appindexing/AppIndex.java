// Stand-in for Google App Indexing (Play services, not served by a registry): members this app calls only.
package com.google.android.gms.appindexing;

import android.app.Activity;
import android.net.Uri;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.List;

public final class AppIndex {

    public static final Api APP_INDEX_API = new Api("AppIndex.APP_INDEX_API");

    /** There is no search index to report to here, so views are not sent anywhere. */
    public static final AppIndexApi AppIndexApi = new AppIndexApi() {
        @Override
        public void view(GoogleApiClient client, Activity activity, Uri appUri, String title, Uri webUrl, List<?> outLinks) {
        }

        @Override
        public void viewEnd(GoogleApiClient client, Activity activity, Uri appUri) {
        }
    };

    private AppIndex() {
    }
}
