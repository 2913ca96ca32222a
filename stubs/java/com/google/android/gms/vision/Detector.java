// Stand-in for Google Play services Vision (not served by a registry): members this app calls only.
package com.google.android.gms.vision;

import android.util.SparseArray;

/**
 * Finds items in camera frames and hands each frame's items to its processor.
 */
public abstract class Detector<T> {

    public interface Processor<T> {
        void receiveDetections(Detections<T> detections);

        void release();
    }

    /** The items found in one frame, by tracking id. */
    public static class Detections<T> {
        private final SparseArray<T> mItems;

        public Detections(SparseArray<T> items) {
            mItems = items;
        }

        public SparseArray<T> getDetectedItems() {
            return mItems;
        }
    }

    private Processor<T> mProcessor;

    public void setProcessor(Processor<T> processor) {
        mProcessor = processor;
    }

    public void release() {
        if (mProcessor != null) {
            mProcessor.release();
            mProcessor = null;
        }
    }

    /** One frame's items, as the camera pipeline delivers them. */
    protected void receiveDetections(SparseArray<T> items) {
        if (mProcessor != null) {
            mProcessor.receiveDetections(new Detections<>(items));
        }
    }
}
