package com.b2w.droidwork.customview.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout that draws the drawable of getForegroundDrawableSelector() over its content, following
 * the view's state (e.g. pressed), as touch feedback on devices without View.setForeground.
 */
public abstract class ForegroundSelectorLinearLayout extends LinearLayout {

    private Drawable mForegroundSelector;

    public ForegroundSelectorLinearLayout(Context context) {
        this(context, null);
    }

    public ForegroundSelectorLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initForegroundSelector();
    }

    /**
     * The selector drawn over the content, or null for none. Called from the constructor, so
     * implementations must not rely on their own fields.
     */
    public abstract Drawable getForegroundDrawableSelector();

    private void initForegroundSelector() {
        mForegroundSelector = getForegroundDrawableSelector();
        if (mForegroundSelector != null) {
            mForegroundSelector.setCallback(this);
            setWillNotDraw(false);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (mForegroundSelector != null && mForegroundSelector.isStateful()) {
            mForegroundSelector.setState(getDrawableState());
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return super.verifyDrawable(who) || who == mForegroundSelector;
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        if (mForegroundSelector != null) {
            mForegroundSelector.jumpToCurrentState();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mForegroundSelector != null) {
            mForegroundSelector.setBounds(0, 0, w, h);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (mForegroundSelector != null) {
            mForegroundSelector.draw(canvas);
        }
    }
}
