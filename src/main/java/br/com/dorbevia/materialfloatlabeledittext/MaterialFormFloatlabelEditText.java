package br.com.dorbevia.materialfloatlabeledittext;

import android.animation.Animator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * MaterialEditText with an animated hint and a warning message below the field
 */
public class MaterialFormFloatlabelEditText extends MaterialFloatlabelEditText {
    TextView mWarninglabel;
    boolean mIsError;
    /**
     * This is assigned only after the superclass constructor returns, so it is still null while
     * init runs.
     */
    ArrayList<Validator> mValidatorList = new ArrayList<>();
    CharCount mCharCount;

    public MaterialFormFloatlabelEditText(Context context) {
        super(context);
    }

    public MaterialFormFloatlabelEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialFormFloatlabelEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init(AttributeSet attrs) {
        // super.init calls the overridden createViews, so mWarninglabel is already set when this
        // line runs.
        super.init(attrs);
        mWarninglabel.setTextColor(getContext().getResources().getColorStateList(R.color.text_colo_error_selector));
    }

    @Override
    protected void createViews() {
        super.createViews();
        // The layout must contain errorlabel, or the later calls on mWarninglabel throw
        // NullPointerException.
        mWarninglabel = (TextView) findViewById(R.id.errorlabel);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_material_form_floatlable_edittext;
    }

    /**
     * Defines the text to be shown below the main edittext; the text is displayed after a call to {@link #showWarning(boolean)}
     *
     * @param text text to be displayed
     */
    public void setWarningText(CharSequence text) {
        mWarninglabel.setText(text);
    }

    /**
     * Check if the warning is being displayed
     *
     * @return True - If a warning is displayed<br>
     * False - If a warning is not displayed
     */
    public boolean isWarningShowing() {
        return mWarninglabel.getVisibility() == VISIBLE;
    }

    /**
     * Sets the warning as an error fix the color or color marked as normal
     *
     * @param error True - shows the warning as an error<br>
     *              False - shows the warning as not error
     */
    public void setWarningAsError(boolean error) {
        // The flag records the last requested state, and isError returns it.
        mIsError = error;
        Drawable drawable;

        if (error) {
            drawable = getResources().getDrawable(R.drawable.bg_edittext_focused);
            drawable.setColorFilter(getResources().getColor(R.color.text_color_error), PorterDuff.Mode.MULTIPLY);
            mWarninglabel.setTextColor(getResources().getColor(R.color.text_color_error));
        } else {
            // Outside the error state, the state-based background and the hint colors come back.
            drawable = mEditTextBackgroundDrawable;
            mWarninglabel.setTextColor(mHintColorStateList);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mEdittext.setBackground(drawable);
        } else {
            mEdittext.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Display the text that was last passed in {@link #setWarningText} on the right side
     *
     * @param asError True - shows the warning as an error <br>
     *                False - shows the warning as not error
     */
    public void showWarningOnRightSide(boolean asError) {
        showWarning(asError, false);
        // Gravity is set after showWarning because showWarning resets it to CENTER_VERTICAL.
        mWarninglabel.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
    }

    /**
     * Displays the warning, not as an error
     *
     * @param withIcon True - shows an error icon on the right side <br>
     *                 False - do not shows the error icon
     */
    public void showWarning(boolean withIcon) {
        showWarning(false, withIcon);
    }

    /**
     * Displays the warning, optionally as an error and with an error icon
     *
     * @param asError  True - shows the warning as an error<br>
     *                 False - shows the warning as not error
     * @param withIcon True - shows an error icon on the right side <br>
     *                 False - do not shows the error icon
     */
    public void showWarning(boolean asError, boolean withIcon) {
        if (withIcon) {
            mWarninglabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_error, 0);
        } else {
            mWarninglabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        // The color and background are applied even when the label is already visible and no
        // animation starts.
        setWarningAsError(asError);
        mWarninglabel.setGravity(Gravity.CENTER_VERTICAL);
        animateLayoutShowing();
    }

    /**
     * Hide warning message
     */
    public void hideWarning() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mEdittext.setBackground(mEditTextBackgroundDrawable);
        } else {
            @SuppressWarnings("deprecation")
            Drawable drawable = mEditTextBackgroundDrawable;
            mEdittext.setBackgroundDrawable(drawable);
        }

        // Hiding clears the error flag, so isError reports false once the warning is hidden.
        mIsError = false;
        animateLayoutHiding();
    }

    private void animateLayoutShowing() {
        // When the label is already visible, nothing is animated; its text and colors still come
        // from the caller.
        if (mWarninglabel.getVisibility() != VISIBLE || mWarninglabel.getAlpha() < 1) {
            mWarninglabel.setAlpha(0);
            mWarninglabel.animate().alpha(1).setInterpolator(new DecelerateInterpolator()).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The label becomes visible at the start while its alpha is 0, so it fades in
                    // instead of popping.
                    mWarninglabel.setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }
            }).start();
        }

    }

    private void animateLayoutHiding() {
        if (mWarninglabel.getVisibility() == VISIBLE) {
            mWarninglabel.setAlpha(1);
            mWarninglabel.animate().alpha(0).setInterpolator(new DecelerateInterpolator()).setListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // INVISIBLE rather than GONE keeps the label's space, so the layout does not
                    // jump.
                    mWarninglabel.setVisibility(INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }
            }).start();
        }
    }

    /**
     * Sets a {@link Validator} to the text field and validate the input gets the warning icon and error message when necessary
     *
     * @param validator validator checked on every text change
     */
    public void addValidator(Validator validator) {
        mValidatorList.add(validator);
        // Only one watcher is registered, with the first validator; it reads the list on every
        // change, so later validators are included.
        if (mValidatorList.size() == 1)
            mEdittext.addTextChangedListener(getValidatorTextWatcher());
    }

    /**
     * Sets the warning field and the default message to display it controls the number of characters in the main text box
     *
     * @param charCount {@link CharCount} monitoring the main text size
     */
    public void addCharCount(CharCount charCount) {
        // Each call registers another watcher; all of them read the current mCharCount field.
        mCharCount = charCount;
        setWarningText(mCharCount.showText(mEdittext));
        // The count is shown at once, without waiting for the first edit.
        showWarningOnRightSide(!mCharCount.isValid(mEdittext));
        mEdittext.addTextChangedListener(getCharCountTextWatcher());
    }

    private TextWatcher getValidatorTextWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Validators run in the order they were added; the first failure shows its
                // message, which may be null.
                for (Validator validator : mValidatorList) {
                    if (!validator.isValid(mEdittext)) {
                        setWarningText(validator.getErrorMessage());
                        showWarning(true, true);
                        return;
                    }
                }
                // The warning is hidden only when every validator passes.
                hideWarning();
            }
        };
    }

    private TextWatcher getCharCountTextWatcher() {
        return new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the color and text are updated here; visibility is left as the last show or
                // hide call set it.
                setWarningAsError(!mCharCount.isValid(mEdittext));
                setWarningText(mCharCount.showText(mEdittext));
            }
        };
    }

    /**
     * Checks if has error
     *
     * @return True - If has an error<br>
     * False - If does not have an error
     */
    public boolean isError() {
        return mIsError;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The label is enabled too, so its color selector reflects the disabled state.
        mWarninglabel.setEnabled(enabled);
        super.setEnabled(enabled);
    }
}
