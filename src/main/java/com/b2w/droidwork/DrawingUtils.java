/*
 * Renders a view into a bitmap drawable and makes desaturated copies of bitmaps, through a lazily
 * created singleton that holds the application context. Both methods allocate a new ARGB_8888
 * bitmap sized to their input. The grayscale path also recycles the source, so a caller must not
 * draw with a bitmap after passing it in.
 */
package com.b2w.droidwork;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

public class DrawingUtils {

    private static DrawingUtils mInstance;
    private static Context mContext;

    private DrawingUtils(final Context context) {
        this.mContext = context.getApplicationContext();
    }

    /**
     * Only the first call's context is used; later calls return the existing instance whatever
     * context they pass.
     */
    public static DrawingUtils getInstance(final Context context) {
        if (mInstance == null) {
            mInstance = new DrawingUtils(context);
        }
        return mInstance;
    }

    public BitmapDrawable convertViewToDrawable(final View view) {
        // Measuring with UNSPECIFIED lets the view report its natural size, and layout at 0,0
        // assigns that size, so getWidth and getHeight below return the measured dimensions.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        view.draw(c);
        // Uses the stored application context's resources, so the drawable's density comes from
        // the app, not from the view's own context.
        return new BitmapDrawable(mContext.getResources(), b);
    }

    public Bitmap drawGrayScaleImage(final Bitmap src) {
        int width = src.getWidth();
        int height = src.getHeight();
        //Transfroms Source image to Grayscale
        Bitmap bitmapGrayScale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        ColorMatrix colorMatrix = new ColorMatrix();
        Paint paint = new Paint();
        Canvas canvasResult = new Canvas(bitmapGrayScale);
        // Saturation 0 makes the matrix put each pixel's luminance into all three colour channels
        // while leaving alpha unchanged.
        colorMatrix.setSaturation(0);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
        paint.setColorFilter(filter);
        canvasResult.drawBitmap(src, 0, 0, paint);
        //Recycle Source image from memory if grayscale image is different object
        if (bitmapGrayScale != src) {
            src.recycle();
        }
        return bitmapGrayScale;
    }

}
