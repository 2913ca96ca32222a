/*
 * A bold, gray text row, styled once in the constructor; setTitle changes only the text, so every
 * banner looks the same.
 */
package com.b2w.americanas.lasa.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

import com.b2w.americanas.R;

/**
 * Title row of a store offer, shown above the offer's product list.
 */
public class LasaHighlightBannerView extends TextView {

    public LasaHighlightBannerView(Context context) {
        super(context);
        // The dimension is already in pixels; COMPLEX_UNIT_PX keeps it from being scaled twice.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_medium));
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextColor(getResources().getColor(R.color.text_color_gray));
    }

    public void setTitle(String title) {
        setText(title);
    }
}
