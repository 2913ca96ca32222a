package com.b2w.droidwork.customview.parallax;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * The header moved by ParallaxScrollView. setOffset records the vertical translation and
 * animateNow applies it. Only a weak reference is kept, so the scroll view does not hold on to a
 * detached header.
 */
public class ParallaxedView {

    protected WeakReference<View> view;
    private float mOffset;

    public ParallaxedView(View view) {
        this.view = new WeakReference<>(view);
    }

    /**
     * The scroll offset past which the header is out of sight: its height, or 0 once the view is
     * gone.
     */
    public int hideThreshold() {
        View parallaxedView = view.get();
        return parallaxedView == null ? 0 : parallaxedView.getHeight();
    }

    public void setOffset(float offset) {
        mOffset = offset;
    }

    public void animateNow() {
        View parallaxedView = view.get();
        if (parallaxedView != null) {
            parallaxedView.setTranslationY(mOffset);
        }
    }
}
