/*
 * Sizes a SurfaceView child to the camera preview's aspect ratio and starts a CameraSource on it
 * once two things have happened: start() was called and the surface holder reported the surface
 * created. Two flags carry this handshake: start() sets mStartRequested and the surface callback
 * sets mSurfaceAvailable. startIfReady() is called from start(), surfaceCreated and onLayout,
 * starts the camera only when both flags are true, and then clears the request. An IOException
 * while starting leads to release(), which drops the source.
 */
package com.b2w.droidwork.customview.scanner;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.android.gms.common.images.Size;
import com.google.android.gms.vision.CameraSource;

import java.io.IOException;

/**
 * Shows the frames of a CameraSource on a SurfaceView, under the GraphicOverlay of its
 * detections. The camera starts once both start() was called and the surface exists.
 */
public class CameraSourcePreview extends ViewGroup {

    private SurfaceView mSurfaceView;
    /**
     * Set by start() and cleared once the camera has started or on release(), so a later layout
     * pass or surface callback does not start the same request again.
     */
    private boolean mStartRequested;
    /**
     * True between surfaceCreated and surfaceDestroyed; the camera cannot be given the holder
     * outside that window.
     */
    private boolean mSurfaceAvailable;
    private CameraSource mCameraSource;
    private GraphicOverlay mOverlay;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        mStartRequested = false;
        mSurfaceAvailable = false;

        mSurfaceView = new SurfaceView(context);
        mSurfaceView.getHolder().addCallback(new SurfaceCallback());
        addView(mSurfaceView);
    }

    /**
     * A null source stops the preview.
     */
    public void start(CameraSource cameraSource, GraphicOverlay overlay) throws IOException {
        mOverlay = overlay;
        if (cameraSource == null) {
            stop();
        }

        mCameraSource = cameraSource;

        if (mCameraSource != null) {
            mStartRequested = true;
            startIfReady();
        }
    }

    public void stop() {
        if (mCameraSource != null) {
            mCameraSource.stop();
        }
    }

    /**
     * Unlike stop(), this frees the source and forgets it, so start() needs a new source
     * afterwards.
     */
    public void release() {
        mStartRequested = false;
        if (mCameraSource != null) {
            mCameraSource.release();
            mCameraSource = null;
        }
    }

    private void startIfReady() throws IOException {
        if (mStartRequested && mSurfaceAvailable) {
            mCameraSource.start(mSurfaceView.getHolder());
            // Graphics of an earlier run are gone with its detections.
            if (mOverlay != null) {
                mOverlay.clear();
            }
            mStartRequested = false;
        }
    }

    private boolean isPortraitMode() {
        return getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    private class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder surface) {
            mSurfaceAvailable = true;
            try {
                startIfReady();
            } catch (IOException e) {
                // The camera could not be opened; the preview stays empty.
                release();
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surface) {
            mSurfaceAvailable = false;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }
    }

    /**
     * Fills the view with the preview, scaled to the preview's aspect ratio and cropped where it
     * overflows.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Fallback size used while no source is set or its preview size is not known yet.
        int previewWidth = 320;
        int previewHeight = 240;
        if (mCameraSource != null) {
            Size size = mCameraSource.getPreviewSize();
            if (size != null) {
                previewWidth = size.getWidth();
                previewHeight = size.getHeight();
            }
        }

        // Preview sizes are reported in the camera's landscape orientation, so portrait swaps
        // them; e.g. 640x480 becomes 480x640.
        if (isPortraitMode()) {
            int tmp = previewWidth;
            previewWidth = previewHeight;
            previewHeight = tmp;
        }

        final int viewWidth = right - left;
        final int viewHeight = bottom - top;

        int childWidth;
        int childHeight;
        int childXOffset = 0;
        int childYOffset = 0;
        float widthRatio = (float) viewWidth / (float) previewWidth;
        float heightRatio = (float) viewHeight / (float) previewHeight;

        // The larger ratio is used so the child covers the whole view and the overflow is
        // centered. E.g. a 1080x1920 view with a 480x640 preview gives ratios 2.25 and 3.0, so the
        // else branch makes the child 1440x1920 with childXOffset 180.
        if (widthRatio > heightRatio) {
            childWidth = viewWidth;
            childHeight = (int) ((float) previewHeight * widthRatio);
            childYOffset = (childHeight - viewHeight) / 2;
        } else {
            childWidth = (int) ((float) previewWidth * heightRatio);
            childHeight = viewHeight;
            childXOffset = (childWidth - viewWidth) / 2;
        }

        for (int i = 0; i < getChildCount(); ++i) {
            // Negative offsets push half the overflow past each edge; in the example the child
            // spans x from -180 to 1260.
            getChildAt(i).layout(-1 * childXOffset, -1 * childYOffset,
                    childWidth - childXOffset, childHeight - childYOffset);
        }

        try {
            // Layout is another point where both flags may have become true, so the start is
            // retried here.
            startIfReady();
        } catch (IOException e) {
            release();
        }
    }
}
