/*
 * An abstract relative-layout base that inflates a given layout into itself and sets a background
 * that the subclass chooses.
 */
package com.b2w.americanas.customview.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.b2w.americanas.R;
import com.b2w.droidwork.customview.layout.ForegroundSelectorRelativeLayout;

public abstract class BaseCardView extends ForegroundSelectorRelativeLayout {

    public BaseCardView(Context context, AttributeSet attrs, int layoutResource) {
        super(context, attrs);
        init(context, layoutResource);
    }

    private void init(Context context, int layoutResource) {
        LayoutInflater.from(context).inflate(layoutResource, this, true);

        int padding = (int) getResources().getDimension(R.dimen.padding_medium);

        // Runs from the constructor, so a subclass override executes before that subclass's own
        // fields are initialized.
        setBackgroundResource(getBackgroundResourceId());
    }

    /**
     * Returns a drawable resource id that is applied as this card's background.
     */
    public abstract int getBackgroundResourceId();
}
