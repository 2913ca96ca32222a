/*
 * Formats an EditText's contents as a CNPJ number while the user types, grouping digits 2.3.3/4-2.
 * Each change reaches afterTextChanged, which leaves text matching CNPJ_REGEX alone, otherwise
 * strips every non-digit, rebuilds separators with the chained concat helpers, writes the result
 * back and lets the inherited adjustSelection place the cursor.
 */
package com.b2w.droidwork.form.textwatcher;

import android.text.Editable;
import android.widget.EditText;

/**
 * Class to a CNPJ format on EditText
 * <p>
 * Example: AB.CDE.FGH/IJKL-MN
 */
public class CNPJTextWatcher extends BaseTextWatcher {

	/**
	 * Each separator is optional here, so typed text that already matches, with or without them,
	 * is kept exactly as entered.
	 */
	private static final String CNPJ_REGEX = "^\\d{2}?\\.?\\d{3}?\\.?\\d{3}?\\/?\\d{4}?\\-?\\d{2}?$";

	/**
	 * Construct a CNPJTextWatcher with an EditText reference
	 * 
	 * @param editText
	 */
	public CNPJTextWatcher(EditText editText) {
		super(editText);
	}

	@Override
	public void afterTextChanged(Editable userInputEditable) {

		String original = userInputEditable.toString();
		if (original.matches(CNPJ_REGEX)) {
			return;
		}

		String onlyDigits = "";
		onlyDigits = original.replaceAll("[^\\d]", "");

		// Detached so the setText below does not run afterTextChanged again on its own output; it
		// is attached again right after.
		mEditText.removeTextChangedListener(this);

		int curPos = mEditText.getSelectionEnd();
		String formatted = onlyDigits;
		// Branches add only the separators already reached: "123" becomes "12.3", and
		// "12345678901234" becomes "12.345.678/9012-34".
		if (onlyDigits.length() >= 13) {
			formatted = concatFourthPart(onlyDigits) + onlyDigits.substring(12);
		} else if (onlyDigits.length() >= 9) {
			formatted = concatThirdPart(onlyDigits) + onlyDigits.substring(8);
		} else if (onlyDigits.length() >= 6) {
			formatted = concatSecondPart(onlyDigits) + onlyDigits.substring(5);
		} else if (onlyDigits.length() >= 3) {
			formatted = concatFirstPart(onlyDigits) + onlyDigits.substring(2);
		}
		mEditText.setText(formatted);
		mEditText.addTextChangedListener(this);

		adjustSelection(curPos, formatted, userInputEditable);
	}

	public static String concatFirstPart(String onlyDigits) {
		return onlyDigits.substring(0, 2) + ".";
	}

	public static String concatSecondPart(String onlyDigits) {
		return concatFirstPart(onlyDigits) + onlyDigits.substring(2, 5) + ".";
	}

	public static String concatThirdPart(String onlyDigits) {
		return concatSecondPart(onlyDigits) + onlyDigits.substring(5, 8) + "/";
	}

	public static String concatFourthPart(String onlyDigits) {
		return concatThirdPart(onlyDigits) + onlyDigits.substring(8, 12) + "-";
	}

	/**
	 * Needs at least 12 digits, or substring throws.
	 */
	public static String concatAllParts(String onlyDigits) {
		return concatFourthPart(onlyDigits) + onlyDigits.substring(12);
	}

}
