package com.b2w.droidwork.model.scanner;

import com.b2w.droidwork.customview.scanner.GraphicOverlay;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Tracker;

/**
 * Follows one detected item: its graphic is shown on the overlay while the item is seen, updated
 * with each new detection, and removed once the item is gone.
 */
class GraphicTracker<T> extends Tracker<T> {

    private GraphicOverlay mOverlay;
    private TrackedGraphic<T> mGraphic;

    /**
     * A graphic that draws the latest state of one tracked item.
     */
    abstract static class TrackedGraphic<T> extends GraphicOverlay.Graphic {

        TrackedGraphic(GraphicOverlay overlay) {
            super(overlay);
        }

        abstract void updateItem(T item);
    }

    GraphicTracker(GraphicOverlay overlay, TrackedGraphic<T> graphic) {
        mOverlay = overlay;
        mGraphic = graphic;
    }

    @Override
    public void onNewItem(int id, T item) {
        mOverlay.add(mGraphic);
        mGraphic.updateItem(item);
    }

    @Override
    public void onUpdate(Detector.Detections<T> detectionResults, T item) {
        mOverlay.add(mGraphic);
        mGraphic.updateItem(item);
    }

    /**
     * Hidden while the item is missing for a few frames; it comes back with the next update.
     */
    @Override
    public void onMissing(Detector.Detections<T> detectionResults) {
        mOverlay.remove(mGraphic);
    }

    @Override
    public void onDone() {
        mOverlay.remove(mGraphic);
    }
}
