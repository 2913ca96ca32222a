package com.b2w.droidwork.form;

import android.content.Context;
import android.util.AttributeSet;

import com.andreabaccega.widget.FormAutoCompleteTextView;

import br.com.dorbevia.materialfloatlabeledittext.MaterialFormFloatlabelEditText;
import br.com.dorbevia.materialfloatlabeledittext.R;

/**
 * Float label form field whose edit text is a validating FormAutoCompleteTextView, so callers can
 * give it a suggestions adapter.
 */
public class FloatLabelAutocompleteEditText extends MaterialFormFloatlabelEditText {

    public FloatLabelAutocompleteEditText(Context context) {
        super(context);
    }

    public FloatLabelAutocompleteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatLabelAutocompleteEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_material_autocomplete_form_floatlable_edittext;
    }

    @Override
    public FormAutoCompleteTextView getEditText() {
        return (FormAutoCompleteTextView) mEdittext;
    }

    /**
     * The typed text as a String, never null.
     */
    public String getText() {
        return mEdittext.getText().toString();
    }
}
