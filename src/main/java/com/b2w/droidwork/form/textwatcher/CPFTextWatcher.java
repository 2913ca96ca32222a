/*
 * Formats an EditText's contents as a CPF number while the user types, grouping digits 3.3.3-2.
 * Text already matching CPF_REGEX is left alone; any other text is reduced to digits, rebuilt with
 * the chained concat helpers and written back with the listener detached.
 */
package com.b2w.droidwork.form.textwatcher;

import android.text.Editable;
import android.widget.EditText;

/**
 * CPF format {@link android.text.TextWatcher}
 * <p>
 * Example: 123.456.789-01
 */
public class CPFTextWatcher extends BaseTextWatcher {

	private static final String CPF_REGEX = "^?\\d{3}?\\.?\\d{3}?\\.?\\d{3}?\\-?\\d{2}?$";

	/**
	 * Construct a CPFTextWatcher with an EditText reference
	 * 
	 * @param editText
	 */
	public CPFTextWatcher(EditText editText) {
		super(editText);
	}

	@Override
	public void afterTextChanged(Editable userInputEditable) {

		String original = userInputEditable.toString();
		if (original.matches(CPF_REGEX)) {
			return;
		}

		String onlyDigits = "";
		onlyDigits = original.replaceAll("[^\\d]", "");

		mEditText.removeTextChangedListener(this);

		// Read before setText so adjustSelection works from where the user was typing, not from
		// the rewritten text.
		int curPos = mEditText.getSelectionEnd();
		String formatted = onlyDigits;
		// "1234" becomes "123.4", and "12345678901" becomes "123.456.789-01"; three digits or
		// fewer stay bare.
		if (onlyDigits.length() >= 10) {
			formatted = concatThirdPart(onlyDigits) + onlyDigits.substring(9);
		} else if (onlyDigits.length() >= 7) {
			formatted = concatSecondPart(onlyDigits) + onlyDigits.substring(6);
		} else if (onlyDigits.length() >= 4) {
			formatted = concatFirstPart(onlyDigits) + onlyDigits.substring(3);
		}
		mEditText.setText(formatted);
		mEditText.addTextChangedListener(this);

		adjustSelection(curPos, formatted, userInputEditable);
	}

	public static String concatFirstPart(String onlyDigits) {
		return onlyDigits.substring(0, 3) + ".";
	}

	public static String concatSecondPart(String onlyDigits) {
		return concatFirstPart(onlyDigits) + onlyDigits.substring(3, 6) + ".";
	}

	public static String concatThirdPart(String onlyDigits) {
		return concatSecondPart(onlyDigits) + onlyDigits.substring(6, 9) + "-";
	}

	/**
	 * Needs at least 9 digits, or substring throws.
	 */
	public static String concatAllParts(String onlyDigits) {
		return concatThirdPart(onlyDigits) + onlyDigits.substring(9);
	}

}
