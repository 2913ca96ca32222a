// Stand-in for Google Play services Location (not served by a registry): members this app calls only.
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * The device's fused location provider. There is no GPS here: the run says where the device is
 * with setMockLocation, and that fix is the last known location until it is changed.
 */
public final class LocationServices {

    public static final Api API = new Api("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {
        @Override
        public Location getLastLocation(GoogleApiClient client) {
            if (!client.isConnected()) {
                throw new IllegalStateException("GoogleApiClient is not connected yet.");
            }
            return sLocation == null ? null : new Location(sLocation);
        }
    };

    private static Location sLocation;

    private LocationServices() {
    }

    /**
     * Sets the device's current fix; null means the device has none.
     */
    public static void setMockLocation(Location location) {
        sLocation = location;
    }
}
