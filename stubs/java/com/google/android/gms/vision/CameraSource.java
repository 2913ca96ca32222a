// Stand-in for Google Play services Vision (not served by a registry): members this app calls only.
package com.google.android.gms.vision;

import android.content.Context;
import android.view.SurfaceHolder;

import com.google.android.gms.common.images.Size;

import java.io.IOException;

/**
 * Feeds camera frames to a detector. There is no camera here, so start and stop open nothing;
 * frames reach the detector through BarcodeDetector.deliver.
 */
public class CameraSource {

    public static final int CAMERA_FACING_BACK = 0;
    public static final int CAMERA_FACING_FRONT = 1;

    private final Detector<?> mDetector;
    private final int mFacing;
    private final Size mPreviewSize;

    private CameraSource(Builder builder) {
        mDetector = builder.mDetector;
        mFacing = builder.mFacing;
        mPreviewSize = new Size(builder.mWidth, builder.mHeight);
    }

    public CameraSource start(SurfaceHolder surfaceHolder) throws IOException {
        return this;
    }

    public void stop() {
    }

    /** Stops the source and releases its detector. */
    public void release() {
        stop();
        mDetector.release();
    }

    /** The size asked for, as the camera is assumed to support it. */
    public Size getPreviewSize() {
        return mPreviewSize;
    }

    public int getCameraFacing() {
        return mFacing;
    }

    public static class Builder {
        private final Detector<?> mDetector;
        private int mFacing = CAMERA_FACING_BACK;
        private int mWidth;
        private int mHeight;

        public Builder(Context context, Detector<?> detector) {
            mDetector = detector;
        }

        public Builder setFacing(int facing) {
            mFacing = facing;
            return this;
        }

        public Builder setAutoFocusEnabled(boolean autoFocusEnabled) {
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            mWidth = width;
            mHeight = height;
            return this;
        }

        public Builder setRequestedFps(float fps) {
            return this;
        }

        public CameraSource build() {
            return new CameraSource(this);
        }
    }
}
