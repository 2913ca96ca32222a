// Stand-in for Google Play services Vision (not served by a registry): members this app calls only.
package com.google.android.gms.vision.barcode;

/**
 * One barcode read from a frame: rawValue is the encoded text (an EAN's digits).
 */
public class Barcode {

    public String rawValue;

    public Barcode(String rawValue) {
        this.rawValue = rawValue;
    }
}
