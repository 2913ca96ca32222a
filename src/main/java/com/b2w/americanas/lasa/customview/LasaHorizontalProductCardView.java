/*
 * Product card that keeps all card behavior but inflates the horizontal card layout.
 */
package com.b2w.americanas.lasa.customview;

import android.content.Context;

import com.b2w.americanas.R;

public class LasaHorizontalProductCardView extends LasaProductCardView {

    public LasaHorizontalProductCardView(Context context) {
        super(context, null, R.layout.view_card_horizontal_lasa);
    }
    
}
