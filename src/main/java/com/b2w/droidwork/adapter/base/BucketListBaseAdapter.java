package com.b2w.droidwork.adapter.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public abstract class BucketListBaseAdapter extends BaseAdapter {
    private final boolean DEBUG = false;
    private static final String TAG = "BucketListAdapter";

    /**
     * Must be at least 1, because 0 makes getCount divide by zero.
     */
    private Integer bucketSize = 1;
    private Context ctx;
    private int mShowDivider = -1;
    private Drawable mDivider;

    public BucketListBaseAdapter(Context ctx, Integer bucketSize) {
        this.ctx = ctx;
        this.bucketSize = bucketSize;
    }

    public BucketListBaseAdapter(Context ctx) {
        this(ctx, 1);
    }

    public void setDivider(Drawable divider) {
        this.mDivider = divider;
    }

    public void setShowDivider(int showDivider) {
        this.mShowDivider = showDivider;
    }

    public abstract int getCountElements();

    public int getBucketSize() {
        return this.bucketSize;
    }

    @Override
    public int getCount() {
        // This is ceiling division. For example, 10 elements with bucketSize 3 gives (10+2)/3 = 4
        // rows.
        return (getCountElements() + bucketSize - 1) / bucketSize;
    }

    /**
     * Must be implemented if you never ask a bucketSize.
     * Just return the contents of a model with the arg position.
     * You can also configure a view
     */
    protected abstract View getBucketElement(int position, View convertView, ViewGroup parent);

    @Override
    public View getView(int bucketPosition, View convertView, ViewGroup parent) {
        // A size of 1 skips the wrapping row layout entirely.
        if (bucketSize==1) {
            return getBucketElement(bucketPosition, convertView, parent);
        } else {
            return createViewUsingBucket(bucketPosition, convertView);
        }
    }

    /**
     * Here is the important method where we identify and reuse the views.
     * <p/>
     * Here we are search his bucket to get its elements and reuse they using
     * in method getBucketElement.
     */
    private View createViewUsingBucket(int bucketPosition, View convertView) {
        // A recycled convertView is assumed to be a row built here. Each child is a FrameLayout
        // holding at most one element view.
        LinearLayout bucket;
        if (convertView != null) {
            bucket = (LinearLayout) convertView;
        } else {
            bucket = new LinearLayout(ctx, null);
            bucket.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            bucket.setOrientation(LinearLayout.HORIZONTAL);
        }

        int j = 0;
        //For to identify is view is maintained for loop, we iterate in full line.
        for (int i = bucketPosition * bucketSize; i < (bucketSize * bucketPosition) + bucketSize; i++) {

            if (j < bucket.getChildCount()) {
                FrameLayout bucketElementFrame = (FrameLayout) bucket.getChildAt(j);
                if (i < getCountElements()) {
                    View currentConvertView = bucketElementFrame.getChildAt(0);
                    // When a view is recycled the return value is ignored, so getBucketElement must
                    // update the given view in place.
                    View current = getBucketElement(i, currentConvertView, bucketElementFrame);
                    if (currentConvertView != null) {
                        currentConvertView.setVisibility(View.VISIBLE);
                    } else if (current != null) {
                        bucketElementFrame.addView(current);
                    }
                } else { //supposing that we are in the last line of the bucket, where it is possible to have a less quantity of his elements.
                    View currentConvertView = bucketElementFrame.getChildAt(0);
                    if (currentConvertView != null) {
                        // Slots past the last element are hidden. With 10 elements, slots 10 and
                        // 11 of row 3 disappear.
                        currentConvertView.setVisibility(View.GONE);
                    }
                }
            } else {
                FrameLayout bucketElementFrame = new FrameLayout(ctx);
                // Zero width with weight 1 gives every slot an equal share of the row.
                bucketElementFrame.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
                // A new slot past the end stays as an empty frame but still takes its share of the
                // width.
                if (i < getCountElements()) {
                    View current = getBucketElement(i, null, bucketElementFrame);
                    bucketElementFrame.addView(current);
                }

                // Divider settings only reach a row when a new slot is added to it.
                if (mDivider != null) {
                    bucket.setDividerDrawable(mDivider);
                }

                if (mShowDivider != -1) {
                    bucket.setShowDividers(mShowDivider);
                }

                bucket.addView(bucketElementFrame);
            }

            j++;
        }
        return bucket;
    }

    /**
     * Like the constructor argument, this must be at least 1.
     */
    protected void setBucketSize(int bucketSize) {
        this.bucketSize = bucketSize;
    }
}
