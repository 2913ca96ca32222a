/*
 * Medium product card that only changes how the inherited price view is styled. A normal price is
 * shown at medium size on one line. The no-stock text is shown in gray at micro size on up to two
 * lines.
 */
package com.b2w.americanas.customview.card.product;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.b2w.americanas.R;

public class MediumProductCardView extends BaseProductCardView {

    public MediumProductCardView(Context context) {
        this(context, null);
    }

    public MediumProductCardView(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.view_card_medium);
    }

    @Override
    protected void changePriceToPriceStyle() {
        //cor do texto do preço é cinza
        mPrice.setTextColor(getResources().getColor(R.color.text_color_gray));
        // getDimension already returns pixels, hence COMPLEX_UNIT_PX; a unit such as sp or dp here
        // would scale the size a second time.
        mPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_medium));
        mPrice.setMaxLines(1);
    }

    @Override
    protected void changePriceToNoStockStyle() {
        mPrice.setText(R.string.card_no_stock_large);

        mPrice.setTextColor(getResources().getColor(R.color.text_color_gray));
        mPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_micro));
        mPrice.setMaxLines(2);
    }

}
