/*
 * Smallest product card: it inflates view_card_small and overrides nothing, so all binding,
 * styling and clicks come from BaseProductCardView.
 */
package com.b2w.americanas.customview.card.product;

import android.content.Context;
import android.util.AttributeSet;

import com.b2w.americanas.R;

public class SmallProductCardView extends BaseProductCardView {

    public SmallProductCardView(Context context) {
        this(context, null);
    }

    public SmallProductCardView(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.view_card_small);
    }

}
