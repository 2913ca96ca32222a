/*
 * Converts fixed density-independent sizes into whole pixels using the given context's display
 * metrics. Each static getter passes its constant to dimenInPixels, while the constructor only
 * caches the context and the default display.
 */
package com.b2w.droidwork;

import android.content.Context;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

public class DimensionUtils {

    private static final int MAX_HEIGHT = 52;

    private static final int MIN_HEIGHT = 32;

    private static final int PADDING_MEDIUM = 8;

    private Context context;

    private Display display;

    DimensionUtils(Context context) {
        this.context = context;
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();
    }

    public static int getMediumPadding(Context context) {
        return dimenInPixels(context, PADDING_MEDIUM);
    }

    public static int getMaxHeight(Context context) {
        return dimenInPixels(context, MAX_HEIGHT);
    }

    public static int getMinHeight(Context context) {
        return dimenInPixels(context, MIN_HEIGHT);
    }

    /**
     * applyDimension returns a float and the cast truncates it: at density 1.5, 52 dip gives 78
     * and 8 dip gives 12, but 5 dip gives 7.5 and returns 7.
     */
    public static int dimenInPixels(Context context, int paddingInDip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                paddingInDip, context.getResources().getDisplayMetrics());
    }
}
