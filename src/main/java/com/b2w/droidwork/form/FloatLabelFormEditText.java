package com.b2w.droidwork.form;

import android.content.Context;
import android.util.AttributeSet;

import com.andreabaccega.widget.FormEditText;

import br.com.dorbevia.materialfloatlabeledittext.MaterialFormFloatlabelEditText;

/**
 * Float label form field whose edit text is a validating FormEditText. The form layout of the
 * float label library must hold a com.andreabaccega.widget.FormEditText as its edittext.
 */
public class FloatLabelFormEditText extends MaterialFormFloatlabelEditText {

    public FloatLabelFormEditText(Context context) {
        super(context);
    }

    public FloatLabelFormEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatLabelFormEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public FormEditText getEditText() {
        return (FormEditText) mEdittext;
    }

    /**
     * The typed text as a String, never null.
     */
    public String getText() {
        return mEdittext.getText().toString();
    }
}
