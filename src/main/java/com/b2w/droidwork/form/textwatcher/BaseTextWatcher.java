package com.b2w.droidwork.form.textwatcher;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Base TextWatcher to format text and keep the cursor position
 */
public abstract class BaseTextWatcher implements TextWatcher {

	/**
	 * Reference to a EditText
	 */
	protected EditText mEditText;

	/**
	 * Boolean variable to store if the user is deleting text
	 */
	protected boolean mIsDeleting;

	/**
	 * Construct a BaseTextWatcher with an EditText reference
	 * 
	 * @param editText
	 */
	public BaseTextWatcher(EditText editText) {
		mEditText = editText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// Does nothing
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// count is the number of inserted characters, so only a pure deletion sets this;
		// adjustSelection then leaves the cursor where it was.
		mIsDeleting = count == 0;
	}

	/**
	 * Recalculate the selection to be applied after the change.
	 * 
	 * @param sel	original selection
	 * @param formatted	formatted String to be set in EditText
	 * @param s	original text
	 */
	protected void adjustSelection(int sel, String formatted, Editable s) {
		if (sel > formatted.length()) {
			sel = formatted.length();
		} else if (!mIsDeleting) {
			// Clamped so substring(sel) on the original text stays in range.
			sel = Math.min(sel, s.length());
			String formattedTail = formatted.substring(sel);
			String originalTail = s.toString().substring(sel);
			// Keeps the cursor's distance from the end of the text. For example, "1234" with the
			// cursor at 4, formatted as "123.4", moves it to 5.
			sel += (formattedTail.length() - originalTail.length());
		}
		mEditText.setSelection(sel);
	}

}
