// Stand-in for Google Play services Location (not served by a registry): members this app calls only.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
