// Stand-in for Google Play services Location (not served by a registry): members this app calls only.
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

public interface FusedLocationProviderApi {

    /**
     * The last fix the device knows, or null when it has none. The client must be connected.
     */
    Location getLastLocation(GoogleApiClient client);
}
