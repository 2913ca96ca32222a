/*
 * Supplies the pressed_background_basetheme drawable as the foreground selector of the shared
 * ForegroundSelectorImageView; both constructors pass straight through to the base class.
 */
package com.b2w.americanas.customview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.b2w.americanas.R;

public class ForegroundSelectorImageView extends com.b2w.droidwork.customview.layout.ForegroundSelectorImageView {

    public ForegroundSelectorImageView(Context context) {
        super(context);
    }

    public ForegroundSelectorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Drawable getForegroundDrawableSelector() {
        return getContext().getResources().getDrawable(R.drawable.pressed_background_basetheme);
    }
}
