// Stand-in for Google Play services Maps (not served by a registry): members this app calls only.
package com.google.android.gms.maps.model;

/**
 * Where the map camera looks (target) and how close (zoom level, 0 shows the whole world).
 */
public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    @Override
    public String toString() {
        return "CameraPosition{target=" + target + ", zoom=" + zoom + "}";
    }
}
