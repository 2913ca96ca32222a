package br.com.dorbevia.materialfloatlabeledittext;

import android.widget.EditText;

/**
 * Class to work with {@link MaterialFormFloatlabelEditText} and monitoring the length of the edit text text
 */
public abstract class CharCount {

    /**
     * Check if edit text value acceptable for controlled number of characters
     * @param editText Text change
     * @return True - Value is acceptable<br>
     * False - Value is not acceptable
     */
    abstract public boolean isValid(EditText editText);

    /**
     * Return the text to display with the number of characters already filled
     * @param editText Text change
     * @return text to display with the number of characters already filled
     */
    abstract public String showText(EditText editText);
}
