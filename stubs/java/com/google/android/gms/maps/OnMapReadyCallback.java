// Stand-in for Google Play services Maps (not served by a registry): members this app calls only.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
