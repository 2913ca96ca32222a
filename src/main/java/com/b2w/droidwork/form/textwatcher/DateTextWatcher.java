package com.b2w.droidwork.form.textwatcher;

import android.text.Editable;
import android.widget.EditText;

/**
 * Class to mask DD/MM/YYYY dates
 * <p>
 * Example: 10/12/2018
 */
public class DateTextWatcher extends BaseTextWatcher {

    /**
     * The reluctant {n}? still requires every digit, so only eight digits with optional slashes
     * match.
     */
    private static final String DATE_REGEX = "^?\\d{2}?\\/?\\d{2}?\\/?\\d{4}?$";

    /**
     * Construct a DateTextWatcher with an EditText reference
     *
     * @param editText
     */
    public DateTextWatcher(EditText editText) {
        super(editText);
    }

    @Override
    public void afterTextChanged(Editable editable) {
        String userInput = editable.toString();
        // Complete dates are left as typed; anything shorter is rebuilt from its digits.
        if (userInput.matches(DATE_REGEX)) {
            return;
        }
        mEditText.removeTextChangedListener(this);
        userInput = "" + editable.toString().replaceAll("[^\\d]", "");

        int curPos = mEditText.getSelectionEnd();
        String formatted = userInput;
        // A slash is added once a digit follows a full group: "10" stays "10", "101" gives "10/1"
        // and "1012201" gives "10/12/201".
        if (userInput.length() > 4) {
            formatted = concatSecondPart(userInput) + userInput.substring(4);
        } else if (userInput.length() > 2) {
            formatted = concatFirstPart(userInput) + userInput.substring(2);
        }
        mEditText.setText(formatted);
        mEditText.addTextChangedListener(this);
        adjustSelection(curPos, formatted, editable);
    }

    /**
     * Concatenate the first part of the date (DD) with bar
     *
     * @param userInput
     * @return
     */
    public static String concatFirstPart(String userInput) {
        return userInput.substring(0, 2) + "/";
    }

    /**
     * Concatenate the second part of the date (MM) with bar
     *
     * @param userInput
     * @return
     */
    public static String concatSecondPart(String userInput) {
        // Needs at least 4 characters, and concatFirstPart needs at least 2, or substring throws.
        return concatFirstPart(userInput) + userInput.substring(2, 4) + "/";
    }

    /**
     * Concatenate all parts of the date (DD/MM/YYYY)
     *
     * @param userInput
     * @return
     */
    public static String concatAllParts(String userInput) {
        return concatSecondPart(userInput) + userInput.substring(4);
    }

}
