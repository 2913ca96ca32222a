/*
 * One fixed inset is put on each side of every item, with each value stored in dp and turned into
 * pixels when the offsets are asked for.
 */
package com.b2w.droidwork.recyclerview.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.b2w.droidwork.DimensionUtils;

/**
 * Puts the same margins, given in dp, around every item of a RecyclerView.
 */
public class InsetMarginItemDecoration extends RecyclerView.ItemDecoration {

    private int mLeft;
    private int mTop;
    private int mRight;
    private int mBottom;

    public InsetMarginItemDecoration(int left, int top, int right, int bottom) {
        mLeft = left;
        mTop = top;
        mRight = right;
        mBottom = bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The conversion uses the parent's context on each call, so the pixels follow the display
        // density. Offsets of neighbouring items add up: with top and bottom both 8, two items end
        // up 16 dp apart.
        outRect.set(DimensionUtils.dimenInPixels(parent.getContext(), mLeft),
                DimensionUtils.dimenInPixels(parent.getContext(), mTop),
                DimensionUtils.dimenInPixels(parent.getContext(), mRight),
                DimensionUtils.dimenInPixels(parent.getContext(), mBottom));
    }
}
