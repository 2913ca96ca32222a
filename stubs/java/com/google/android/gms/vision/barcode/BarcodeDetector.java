// Stand-in for Google Play services Vision (not served by a registry): members this app calls only.
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads barcodes. There is no camera here: the run shows a barcode to the camera with
 * deliver(rawValue), which hands a frame holding that barcode to every detector built and not
 * yet released. A value seen in the previous frame keeps its tracking id.
 */
public class BarcodeDetector extends Detector<Barcode> {

    private static final List<BarcodeDetector> sDetectors = new ArrayList<>();

    private int mLastId;
    private String mLastRawValue;

    private BarcodeDetector() {
    }

    /** One camera frame showing a barcode that encodes rawValue. */
    public static void deliver(String rawValue) {
        for (BarcodeDetector detector : new ArrayList<>(sDetectors)) {
            if (!rawValue.equals(detector.mLastRawValue)) {
                detector.mLastId++;
                detector.mLastRawValue = rawValue;
            }
            SparseArray<Barcode> items = new SparseArray<>();
            items.put(detector.mLastId, new Barcode(rawValue));
            detector.receiveDetections(items);
        }
    }

    @Override
    public void release() {
        sDetectors.remove(this);
        super.release();
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public BarcodeDetector build() {
            BarcodeDetector detector = new BarcodeDetector();
            sDetectors.add(detector);
            return detector;
        }
    }
}
