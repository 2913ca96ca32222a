/*
 * Centers the row of items in a horizontal RecyclerView by offsetting only the first item from the
 * left. That offset is half the screen width left over after subtracting the outer margins, the
 * widths of all items and the dividers between them. The screen metrics are measured once, at
 * construction.
 */
package com.b2w.droidwork.recyclerview.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.b2w.droidwork.DimensionUtils;

public class MarginItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * The three dp sizes below are converted to pixels by DimensionUtils on each margin
     * computation.
     */
    final int VIEW_MARGIN = 16; //dp
    final int VIEW_ITEM_WIDTH = 106; //dp
    final int DIVIDER_WIDTH = 4; //dp

    private DisplayMetrics metrics = new DisplayMetrics();
    private Context context;
    private Display display;

    public MarginItemDecoration(Context context) {
        super();
        this.context = context;

        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();
        display.getMetrics(metrics);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A view with no adapter position gives a value other than 0, so it gets no offset.
        int itemPosition = parent.getChildAdapterPosition(view);

        if (itemPosition == 0) {
            outRect.left = getMargin(parent);
        }

    }

    private int getMargin(RecyclerView parent) {

        // Example: with a width of 1080, and converted sizes of 96 for both margins, 318 per item
        // and 12 per divider, three items give (1080 - 96 - 954 - 24) / 2 = 3. If the items are
        // wider than the space, the result is negative.
        int numOptions = parent.getAdapter().getItemCount();
        return (metrics.widthPixels - DimensionUtils.dimenInPixels(context, VIEW_MARGIN * 2) -
                DimensionUtils.dimenInPixels(context, VIEW_ITEM_WIDTH) * numOptions -
                ((numOptions - 1) * DimensionUtils.dimenInPixels(context, DIVIDER_WIDTH))) / 2;

    }
}
