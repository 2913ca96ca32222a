package com.b2w.droidwork.form.textwatcher;

import android.text.Editable;
import android.widget.EditText;

/**
 * Brazilian phone number format {@link android.text.TextWatcher}
 * <p>
 * Example: (06)1234-56789
 */
public class PhoneTextWatcher extends BaseTextWatcher {

	/**
	 * Matches only 11 digits grouped 2-5-4, with each separator optional.
	 */
	private static final String PHONE_REGEX = "^\\(?\\d{2}?\\)?\\-?\\d{5}?\\-?\\d{4}?$";

	/**
	 * Construct a PhoneTextWatcher with an EditText reference
	 * 
	 * @param editText
	 */
	public PhoneTextWatcher(EditText editText) {
		super(editText);
	}

	@Override
	public void afterTextChanged(Editable userInputEditable) {

		String original = userInputEditable.toString();
		if (original.matches(PHONE_REGEX)) {
			return;
		}

		// Detached so setText below does not re-trigger this watcher.
		mEditText.removeTextChangedListener(this);

		String onlyDigits = "";
		onlyDigits = original.replaceAll("[^\\d]", "");
		int curPos = mEditText.getSelectionEnd();
		String formatted = onlyDigits;
		// The output groups differ from the regex: area code, four digits, a dash, then the rest.
		// For example, 3 digits give "(12)3" and 11 give "(12)3456-78901".
		if (onlyDigits.length() > 6) {
			formatted = concatSecondPart(onlyDigits) + onlyDigits.substring(6);
		} else if (onlyDigits.length() > 2) {
			formatted = concatFirstPart(onlyDigits) + onlyDigits.substring(2);
		}
		mEditText.setText(formatted);
		mEditText.addTextChangedListener(this);

		adjustSelection(curPos, formatted, userInputEditable);
	}

	public static String concatFirstPart(String onlyDigits) {
		return "(" + onlyDigits.substring(0, 2) + ")";
	}

	public static String concatSecondPart(String onlyDigits) {
		return concatFirstPart(onlyDigits) + onlyDigits.substring(2, 6) + "-";
	}

	public static String concatAllParts(String onlyDigits) {
		return concatSecondPart(onlyDigits) + onlyDigits.substring(6);
	}

}
