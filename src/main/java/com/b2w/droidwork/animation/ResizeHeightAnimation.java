package com.b2w.droidwork.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Changes the height of a view from its current height to the target height, relaying it on each
 * frame.
 */
public class ResizeHeightAnimation extends Animation {

    private View mView;
    private int mStartHeight;
    private int mTargetHeight;

    public ResizeHeightAnimation(View view, int targetHeight) {
        mView = view;
        mStartHeight = view.getHeight();
        mTargetHeight = targetHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        mView.getLayoutParams().height = (int) (mStartHeight + (mTargetHeight - mStartHeight) * interpolatedTime);
        mView.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
