/*
 * Formats a Brazilian zip code as five digits, a dash, then the rest. afterTextChanged skips
 * complete codes and long text, otherwise reduces input to digits, adds the dash and writes it
 * back with the listener detached, then adjustSelection restores the cursor.
 */
package com.b2w.droidwork.form.textwatcher;

import android.text.Editable;
import android.widget.EditText;

/**
 * Brazilian zip code format {@link android.text.TextWatcher}
 * <p>
 * Example: 12345-678
 */
public class ZipCodeTextWatcher extends BaseTextWatcher {

	private static final String CEP_REGEX = "^\\d{5}-\\d{3}$";

	/**
	 * Construct a ZipCodeTextWatcher with an EditText reference
	 * 
	 * @param editText
	 */
	public ZipCodeTextWatcher(EditText editText) {
		super(editText);
	}

	@Override
	public void afterTextChanged(Editable userInputEditable) {

		// Text longer than 8 characters is never reformatted, and neither is a complete
		// "12345-678".
		if (userInputEditable.toString().matches(CEP_REGEX) || (userInputEditable.length() > 8)) {
			return;
		}

		String onlyDigits = "";
		onlyDigits = userInputEditable.toString().replaceAll("[^\\d]", "");

		mEditText.removeTextChangedListener(this);

		int curPos = mEditText.getSelectionEnd();
		String formatted = onlyDigits;
		// The dash appears once more than five digits exist: "12345" stays "12345" and "123456"
		// becomes "12345-6".
		if (onlyDigits.length() > 5) {
			formatted = concatFirstPart(onlyDigits) + onlyDigits.substring(5);
		}
		mEditText.setText(formatted);
		mEditText.addTextChangedListener(this);

		adjustSelection(curPos, formatted, userInputEditable);
	}

	public static String concatFirstPart(String onlyDigits) {
		return onlyDigits.substring(0, 5) + "-";
	}

	public static String concatAllParts(String onlyDigits) {
		return concatFirstPart(onlyDigits) + onlyDigits.substring(5);
	}

	/**
	 * Gives the same result as concatAllParts; input shorter than 5 characters makes substring
	 * throw.
	 */
	public static String formatZipCode(String originalZipCode) {
		return concatFirstPart(originalZipCode) + originalZipCode.substring(5);
	}

}
