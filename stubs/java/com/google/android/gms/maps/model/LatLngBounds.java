// Stand-in for Google Play services Maps (not served by a registry): members this app calls only.
package com.google.android.gms.maps.model;

/**
 * A latitude/longitude rectangle; it crosses the 180th meridian when southwest lies east of
 * northeast.
 */
public final class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public boolean contains(LatLng point) {
        boolean latitudeInside = southwest.latitude <= point.latitude && point.latitude <= northeast.latitude;
        boolean longitudeInside;
        if (southwest.longitude <= northeast.longitude) {
            longitudeInside = southwest.longitude <= point.longitude && point.longitude <= northeast.longitude;
        } else {
            longitudeInside = southwest.longitude <= point.longitude || point.longitude <= northeast.longitude;
        }
        return latitudeInside && longitudeInside;
    }

    @Override
    public String toString() {
        return "LatLngBounds{southwest=" + southwest + ", northeast=" + northeast + "}";
    }
}
