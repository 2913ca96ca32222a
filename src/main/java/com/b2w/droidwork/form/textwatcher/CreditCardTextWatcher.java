/*
 * Groups a card number with spaces on every change. Unlike the other watchers it does not extend
 * BaseTextWatcher and has no early exit, so each change strips non-digits, rewrites the text and
 * moves the cursor to the end.
 */
package com.b2w.droidwork.form.textwatcher;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Class to mask credit card numbers with spaces between block of numbers
 * <p>
 * Example: 1234 5678 9012 3456
 */
public class CreditCardTextWatcher implements TextWatcher {

	/**
	 * Reference to a EditText
	 */
	private EditText mEditText;

	/**
	 * Construct a CreditCardTextWatcher with an EditText reference
	 *
	 * @param editText
	 */
	public CreditCardTextWatcher(EditText editText) {
		mEditText = editText;
	}

	@Override
	public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
		// Does nothing
	}

	@Override
	public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
		// Does nothing
	}

	@Override
	public void afterTextChanged(Editable editable) {

		String userInput = "" + editable.toString().replaceAll("[^\\d]", "");

		mEditText.removeTextChangedListener(this);

		String mask = "";
		// Later checks overwrite earlier masks: 5 to 10 digits give "1234 5…", 11 to 15 give "1234
		// 567890 1…", and 16 or more switch to "1234 5678 9012 3456".
		if (userInput.length() > 3) {
			mask = userInput.substring(0, 4);
			if (userInput.length() > 4) {
				mask = userInput.substring(0, 4) + " " + userInput.substring(4);
			}

			if (userInput.length() > 9) {
				mask = userInput.substring(0, 4) + " " + userInput.substring(4, 10);
			}

			if (userInput.length() > 10) {
				mask = userInput.substring(0, 4) + " " + userInput.substring(4, 10) + " " + userInput.substring(10);
			}

			if (userInput.length() > 15) {
				mask = userInput.substring(0, 4) + " " + userInput.substring(4, 8) + " " + userInput.substring(8, 12)
						+ " " + userInput.substring(12);
			}

			mEditText.setText(mask);
			// Cursor goes to the end, so an edit in the middle moves it there.
			mEditText.setSelection(mask.length());
		} else {
			mEditText.setText(userInput);
			mEditText.setSelection(userInput.length());
		}

		mEditText.addTextChangedListener(this);

	}

}
