// Stand-in for Google Play services common (not served by a registry): members this app calls only.
package com.google.android.gms.common;

/**
 * Outcome of connecting to the Play services app.
 */
public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
