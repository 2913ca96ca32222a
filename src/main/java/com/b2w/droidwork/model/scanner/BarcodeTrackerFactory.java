/*
 * Builds one tracker for each barcode the vision multi-processor starts following. Each tracker
 * pairs a GraphicTracker with a new BarcodeGraphic, and both use the overlay and observer given to
 * the constructor.
 */
package com.b2w.droidwork.model.scanner;

import com.b2w.droidwork.customview.scanner.GraphicOverlay;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

import rx.Observer;

public class BarcodeTrackerFactory implements MultiProcessor.Factory<Barcode> {
    private GraphicOverlay mGraphicOverlay;
    private Observer<Barcode> mBarcodeObserver;

    public BarcodeTrackerFactory(GraphicOverlay barcodeGraphicOverlay, Observer<Barcode> barcodeObserver) {
        mGraphicOverlay = barcodeGraphicOverlay;
        mBarcodeObserver = barcodeObserver;
    }

    /**
     * Each call builds a fresh BarcodeGraphic, so tracked barcodes share only the overlay and the
     * observer that receives barcodes.
     */
    @Override
    public Tracker<Barcode> create(Barcode barcode) {
        return new GraphicTracker<>(mGraphicOverlay,
                new BarcodeGraphic(mGraphicOverlay, mBarcodeObserver));
    }
}
