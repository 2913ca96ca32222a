package com.b2w.droidwork.form.textwatcher;

import android.text.Editable;
import android.widget.EditText;

/**
 * Class to mask MM/YY dates
 * <p>
 * Example: 10/18
 */
public class CreditCardDateTextWatcher extends DateTextWatcher {

	private static final String DATE_REGEX = "^?\\d{2}?\\/?\\d{2}?$";

	public CreditCardDateTextWatcher(EditText editText) {
		super(editText);
	}

	@Override
	public void afterTextChanged(Editable editable) {
		String userInput = editable.toString();
		// Only four digits, with or without the slash, return early.
		if (userInput.matches(DATE_REGEX)) {
			return;
		}

		mEditText.removeTextChangedListener(this);

		userInput = userInput.replaceAll("[^\\d]", "");
		int curPos = mEditText.getSelectionEnd();
		String formatted = userInput;
		// The slash is added once a third digit exists: "12" stays "12" and "123" becomes
		// "12/3".
		if (userInput.length() > 2) {
			formatted = concatFirstPart(userInput) + userInput.substring(2);
		}
		mEditText.setText(formatted);
		mEditText.addTextChangedListener(this);
		adjustSelection(curPos, formatted, editable);
	}

}
