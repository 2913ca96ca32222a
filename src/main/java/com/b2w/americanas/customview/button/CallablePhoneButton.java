/*
 * A button that reads a phone number from the first attribute of its CallablePhoneButton styleable
 * in XML. On click it starts an ACTION_CALL intent for "tel:" followed by that number.
 */
package com.b2w.americanas.customview.button;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.b2w.americanas.R;

public class CallablePhoneButton extends Button implements View.OnClickListener {

    /**
     * Starts with the tel: scheme, so appending the attribute gives a dialable URI such as
     * "tel:08001234".
     */
    private StringBuilder mPhoneNum = new StringBuilder("tel:");

    public CallablePhoneButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOnClickListener(this);

        TypedArray attributes = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.CallablePhoneButton,
                0, 0
        );

        try {
            // Index 0 is the styleable's first attribute; if it is absent,
            // StringBuilder.append(String) appends the text "null".
            mPhoneNum.append(attributes.getString(0));
        } finally {
            // Recycling in finally returns the TypedArray even when reading the attribute throws.
            attributes.recycle();
        }
    }

    @Override
    public void onClick(View v) {
        Intent i = new Intent(Intent.ACTION_CALL);
        i.setData(Uri.parse(mPhoneNum.toString()));
        getContext().startActivity(i);
    }
}
