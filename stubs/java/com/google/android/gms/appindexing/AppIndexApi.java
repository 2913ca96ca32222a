// Stand-in for Google App Indexing (Play services, not served by a registry): members this app calls only.
package com.google.android.gms.appindexing;

import android.app.Activity;
import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.List;

/**
 * Reports which app pages the user views, so search can link to them.
 */
public interface AppIndexApi {

    void view(GoogleApiClient client, Activity activity, Uri appUri, String title, Uri webUrl, List<?> outLinks);

    void viewEnd(GoogleApiClient client, Activity activity, Uri appUri);
}
