// Stand-in for Google Play services Maps (not served by a registry): members this app calls only.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    /**
     * Readies the maps classes (factories) before a map exists. Nothing to load here.
     */
    public static int initialize(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
