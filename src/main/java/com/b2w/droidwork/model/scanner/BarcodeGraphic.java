package com.b2w.droidwork.model.scanner;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.b2w.droidwork.customview.scanner.GraphicOverlay;
import com.google.android.gms.vision.barcode.Barcode;

import rx.Observer;

/**
 * Shows the value read from a detected barcode over the preview, and hands the barcode to the
 * observer the first time it is detected, so one tracked barcode leads to one lookup.
 */
class BarcodeGraphic extends GraphicTracker.TrackedGraphic<Barcode> {

    private static final float TEXT_SIZE = 48.0f;

    private final Paint mTextPaint;
    private final Observer<Barcode> mBarcodeObserver;
    private volatile Barcode mBarcode;

    BarcodeGraphic(GraphicOverlay overlay, Observer<Barcode> barcodeObserver) {
        super(overlay);
        mBarcodeObserver = barcodeObserver;

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(Color.GREEN);
        mTextPaint.setTextSize(TEXT_SIZE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    void updateItem(Barcode barcode) {
        boolean isNewBarcode = mBarcode == null;
        mBarcode = barcode;
        postInvalidate();
        if (isNewBarcode) {
            mBarcodeObserver.onNext(barcode);
        }
    }

    /**
     * The value is written across the middle of the overlay.
     */
    @Override
    public void draw(Canvas canvas) {
        Barcode barcode = mBarcode;
        if (barcode != null && barcode.rawValue != null) {
            canvas.drawText(barcode.rawValue, canvas.getWidth() / 2f, canvas.getHeight() / 2f, mTextPaint);
        }
    }
}
