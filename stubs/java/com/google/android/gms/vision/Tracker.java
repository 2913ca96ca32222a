// Stand-in for Google Play services Vision (not served by a registry): members this app calls only.
package com.google.android.gms.vision;

/**
 * Follows one detected item from its first frame (onNewItem) through later frames (onUpdate),
 * frames without it (onMissing), until it is gone (onDone). Subclasses override what they need.
 */
public class Tracker<T> {

    public void onNewItem(int id, T item) {
    }

    public void onUpdate(Detector.Detections<T> detections, T item) {
    }

    public void onMissing(Detector.Detections<T> detections) {
    }

    public void onDone() {
    }
}
