/*
 * Wraps a floating label above an edit text, both inflated from a layout resource. Edits and focus
 * changes on the edit text call back into this view. The label fades and slides in while there is
 * text, and slides out when the field is empty. Color setters rebuild shared state lists and the
 * background that subclasses reuse.
 */
package br.com.dorbevia.materialfloatlabeledittext;

import android.animation.Animator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * MaterialEditText with a floating hint animation like Android material design
 * <br><br>
 * This widget does not support showing an error; if you need that, use<br>
 * {@link MaterialFormFloatlabelEditText}
 */
public class MaterialFloatlabelEditText extends LinearLayout implements TextWatcher, View.OnFocusChangeListener {

    protected TextView mFloatlabel;
    protected EditText mEdittext;
    /**
     * Read by the focus listener and by subclasses. It is replaced on each call to
     * setHintTextColor.
     */
    protected ColorStateList mHintColorStateList;
    protected EditTextBackgroundDrawable mEditTextBackgroundDrawable;

    public MaterialFloatlabelEditText(Context context) {
        super(context);
        init(null);
    }

    public MaterialFloatlabelEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public MaterialFloatlabelEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(attrs);
    }

    /**
     * createViews must run first, because every setter below dereferences the label and edit text.
     * Subclasses override it to find their extra views before init continues.
     */
    protected void init(AttributeSet attrs) {
        createViews();

        TypedArray attributesFromXmlLayout = getContext().obtainStyledAttributes(attrs, R.styleable.MaterialFloatlabelEditText);

        setOrientation(LinearLayout.VERTICAL);
        // A value set here is resolved to a color first, so references work with Color.parseColor
        // in the setters.
        setHintTextColor(getXmlColorAttribute(attrs, "textColorHint", android.R.attr.textColorHint));
        setTextColor(getXmlColorAttribute(attrs, "textColor", android.R.attr.textColor));
        // When the attribute is absent, the view defaults to enabled.
        setEnabled(attributesFromXmlLayout.getBoolean(R.styleable.MaterialFloatlabelEditText_android_enabled, true));
        setHint(attributesFromXmlLayout.getString(R.styleable.MaterialFloatlabelEditText_android_hint));
        attributesFromXmlLayout.recycle();

        mFloatlabel.setText(mEdittext.getHint());

        mEdittext.addTextChangedListener(this);
        mEdittext.setOnFocusChangeListener(this);

        checkHintForTextLength();

        // Extend the touch area of the edit text over the whole height of this view
        post(new Runnable() {

            @Override
            public void run() {
                Rect delegateArea = new Rect();
                mEdittext.getHitRect(delegateArea);
                // The touch area is stretched from the top of the parent down by this view's
                // height. For example, a hit rect of 40..100 in a view 100 pixels tall becomes
                // 0..200. The code runs in post so that layout has given a real height.
                delegateArea.top = 0;
                delegateArea.bottom += getHeight();
                TouchDelegate touchDelegate = new TouchDelegate(delegateArea, mEdittext);
                if (View.class.isInstance(mEdittext.getParent()))
                    ((View) mEdittext.getParent()).setTouchDelegate(touchDelegate);
            }

        });
    }

    protected void createViews() {
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);

        mFloatlabel = (TextView) findViewById(R.id.floatlabel);
        mEdittext = (EditText) findViewById(R.id.edittext);
    }

    private String getXmlColorAttribute(AttributeSet attrs, String name, int attr) {
        // Returns null when the attribute is not written in the android namespace, so the setters
        // fall back to the default color.
        if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", name) == null) {
            return null;
        }
        TypedArray a = getContext().obtainStyledAttributes(attrs, new int[]{attr});
        try {
            // %08X prints the int as eight hex digits in two's complement, so opaque blue
            // 0xFF2196F3 becomes "#FF2196F3".
            return a.hasValue(0) ? String.format("#%08X", a.getColor(0, 0)) : null;
        } finally {
            a.recycle();
        }
    }

    @SuppressWarnings("deprecation")
    private void checkHintForTextLength() {
        if (mEdittext.length() == 0) {
            hideFloatLabel();
        } else {
            showFloatLabel();
        }
    }

    /**
     * A null color means the default text color. Any other string must be accepted by
     * Color.parseColor, which throws IllegalArgumentException for unknown strings. The disabled
     * state always uses the disable color.
     */
    public void setHintTextColor(String color) {
        int pressedColor;

        if (color == null) {
            pressedColor = getContext().getResources().getColor(R.color.text_color_default);
        } else {
            pressedColor = Color.parseColor(color);
        }

        mHintColorStateList = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_enabled},
                        new int[]{android.R.attr.state_enabled}
                },
                new int[]{
                        getContext().getResources().getColor(R.color.text_color_disable),
                        pressedColor
                }
        );

        // Replaces the edit text background, so any background set elsewhere is lost.
        mEditTextBackgroundDrawable = new EditTextBackgroundDrawable(getContext(), pressedColor);

        mFloatlabel.setTextColor(mHintColorStateList);
        // setBackground exists from API 16. Older versions use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mEdittext.setBackground(mEditTextBackgroundDrawable);
        } else {
            mEdittext.setBackgroundDrawable(mEditTextBackgroundDrawable);
        }
    }

    public void setTextColor(String color) {
        int pressedColor;
        if (color == null) {
            pressedColor = getContext().getResources().getColor(R.color.text_color_default);
        } else {
            // When a color is supplied, the string is parsed with Color.parseColor.
            pressedColor = Color.parseColor(color);
        }

        ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_enabled},
                        new int[]{android.R.attr.state_enabled}
                },
                new int[]{
                        getContext().getResources().getColor(R.color.text_color_disable),
                        pressedColor
                }
        );

        mEdittext.setTextColor(colorStateList);
    }

    /**
     * The same text is both the inline hint and the floating label text.
     */
    public void setHint(CharSequence text) {
        mEdittext.setHint(text);
        mFloatlabel.setText(text);
    }

    public EditText getEditText() {
        return mEdittext;
    }

    protected int getLayoutId() {
        return R.layout.view_material_floatlable_edittext;
    }

    public void showFloatLabel() {
        // Starts one label height lower and fully transparent, then rises into place. The listener
        // is cleared so that a hide listener left on the shared animator cannot set the label
        // invisible after this animation ends.
        if (mFloatlabel.getVisibility() != VISIBLE) {
            mFloatlabel.setVisibility(VISIBLE);
            mFloatlabel.setTranslationY(mFloatlabel.getHeight());
            mFloatlabel.setAlpha(0f);
            mFloatlabel.animate().alpha(1).translationY(0).setInterpolator(new DecelerateInterpolator()).setListener(null).start();
        }
    }

    public void hideFloatLabel() {
        // The label stays VISIBLE for the whole hide animation, so showFloatLabel does nothing
        // meanwhile. The end callback re-checks the text length to show the label again if text
        // arrived during the fade.
        if (mFloatlabel.getVisibility() == VISIBLE) {
            mFloatlabel.setTranslationY(0);
            mFloatlabel.setAlpha(1);
            mFloatlabel.animate().alpha(0).translationY(mFloatlabel.getHeight()).setInterpolator(new DecelerateInterpolator()).setListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mFloatlabel.setVisibility(INVISIBLE);
                    checkHintForTextLength();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }
            }).start();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The children are updated before the layout itself, so their enabled state switches their
        // colors and backgrounds.
        mFloatlabel.setEnabled(enabled);
        mEdittext.setEnabled(enabled);
        super.setEnabled(enabled);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every edit, including programmatic setText, to show or hide the label.
        checkHintForTextLength();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // While unfocused, the label uses a single color, so the disabled color from the state
        // list does not apply until focus returns.
        if (hasFocus) {
            mFloatlabel.setTextColor(mHintColorStateList);
        } else {
            mFloatlabel.setTextColor(getResources().getColor(R.color.text_color_unfocused));
        }
    }
}
