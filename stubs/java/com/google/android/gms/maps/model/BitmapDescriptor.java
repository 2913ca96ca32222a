// Stand-in for Google Play services Maps (not served by a registry): members this app calls only.
package com.google.android.gms.maps.model;

/**
 * The image a marker is drawn with: a drawable resource.
 */
public final class BitmapDescriptor {

    private final int mResourceId;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }

    public int getResourceId() {
        return mResourceId;
    }
}
