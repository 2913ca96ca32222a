// Stand-in for Google Play services Maps (not served by a registry): members this app calls only.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Turns the camera and the map's size into the region it shows, on the Web Mercator projection the
 * map tiles use: at zoom z the world is 256 * 2^z dp wide.
 */
public final class Projection {

    private final VisibleRegion mVisibleRegion;

    Projection(LatLng target, float zoom, float widthDp, float heightDp) {
        double worldDp = 256 * Math.pow(2, zoom);
        double halfLongitude = widthDp / worldDp * 180;
        LatLng southwest;
        LatLng northeast;
        double y = mercatorY(target.latitude);
        double north = latitude(Math.max(0, y - heightDp / 2 / worldDp));
        double south = latitude(Math.min(1, y + heightDp / 2 / worldDp));
        if (halfLongitude >= 180) {
            southwest = new LatLng(south, -180);
            northeast = new LatLng(north, 180);
        } else {
            southwest = new LatLng(south, wrap(target.longitude - halfLongitude));
            northeast = new LatLng(north, wrap(target.longitude + halfLongitude));
        }
        mVisibleRegion = new VisibleRegion(new LatLngBounds(southwest, northeast));
    }

    public VisibleRegion getVisibleRegion() {
        return mVisibleRegion;
    }

    /** 0 at the top of the world map, 1 at the bottom. */
    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double latitude(double mercatorY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * mercatorY))));
    }

    private static double wrap(double longitude) {
        return ((longitude + 180) % 360 + 360) % 360 - 180;
    }
}
