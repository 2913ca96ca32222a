package com.b2w.droidwork.form;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.b2w.droidwork.customview.ClearableEditText;

import br.com.dorbevia.materialfloatlabeledittext.MaterialFloatlabelEditText;
import br.com.dorbevia.materialfloatlabeledittext.R;

/**
 * Float label field for short codes (zip code, coupon, voucher) whose edit text is a
 * ClearableEditText, so its clear icon can be hidden by the caller.
 */
public class FreightEditText extends MaterialFloatlabelEditText {

    public FreightEditText(Context context) {
        super(context);
    }

    public FreightEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FreightEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Builds the label and the clearable edit text in code, in the order the float label layout
     * has them: label above, edit text below.
     */
    @Override
    protected void createViews() {
        int padding = getResources().getDimensionPixelSize(R.dimen.view_materialfloatlabel_padding);

        mFloatlabel = new TextView(getContext());
        mFloatlabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_label));
        mFloatlabel.setPadding(padding, 0, padding, 0);

        mEdittext = new ClearableEditText(getContext());
        mEdittext.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_edittext));
        mEdittext.setSingleLine(true);

        addView(mFloatlabel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mEdittext, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public ClearableEditText getEditText() {
        return (ClearableEditText) mEdittext;
    }

    /**
     * The typed text as a String, never null.
     */
    public String getText() {
        return mEdittext.getText().toString();
    }
}
