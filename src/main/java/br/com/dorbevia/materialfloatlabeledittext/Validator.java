package br.com.dorbevia.materialfloatlabeledittext;

import android.widget.EditText;

/**
 * Class to work with {@link MaterialFormFloatlabelEditText}, validating the input for some criteria
 */
public abstract class Validator {
    /**
     * This may be null; the form widget passes it to setWarningText as is.
     */
    protected String errorMessage;

    /**
     * @param _customErrorMessage Custom error message, may be null
     */
    public Validator(String _customErrorMessage) {
        errorMessage = _customErrorMessage;
    }

    /**
     * Check if have an custom error message or not
     *
     * @return True - Has custom error message<br>
     * False - Has not a custom error message
     */
    public boolean hasErrorMessage() {
        // A null message means no custom text was given.
        return errorMessage != null;
    }

    /**
     * Returns the message to be displayed in case of error
     *
     * @return Custom error message
     */
    public String getErrorMessage() {
        return this.errorMessage;
    }

    /**
     * Check if edit text value acceptable by the criteria of validation
     *
     * @return True - Value is valid<br>
     * False - Value is invalid
     */
    abstract public boolean isValid(EditText editText);
}
