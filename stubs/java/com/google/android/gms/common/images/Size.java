// Stand-in for Google Play services common images (not served by a registry): members the camera preview calls only.
package com.google.android.gms.common.images;

public final class Size {

    private final int mWidth;
    private final int mHeight;

    public Size(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
