/*
 * Adds a tap-to-clear icon to an EditText, shown as the right compound drawable. A text watcher
 * shows the icon while the field is focused and non-empty, and hides it when the focused text
 * becomes empty. The view registers itself as its own touch listener and overrides
 * setOnTouchListener to only store the caller's listener, so every touch passes through onTouch
 * first. Touches on the icon are consumed and clear the text on release; all other touches go to
 * the stored listener.
 */
package com.b2w.droidwork.customview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.b2w.droidwork.R;

public class ClearableEditText extends EditText implements View.OnTouchListener {

    private Drawable clearIcon;

    private Listener listener;
    /**
     * Stored by setOnTouchListener instead of being registered, then called from onTouch for
     * touches outside the icon.
     */
    private OnTouchListener touchListener;
    private OnFocusChangeListener focusChangeListener;

    public interface Listener {
        public void didClearText();
    }

    TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Changes made while unfocused, such as setText from code, leave the icon as it was;
            // showIcon and hideIcon set it directly.
            if (isFocused()) {
                setClearIconVisible(isNotEmpty(s.toString()));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public ClearableEditText(Context context) {
        this(context, null);
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        final int X_BTN_SIZE = (int) getResources().getDimension(R.dimen.x_btn_size);
        clearIcon = getResources().getDrawable(getDefaultClearIconId());
        // Bounds must be set here because setCompoundDrawables draws each drawable with the bounds
        // it already has.
        clearIcon.setBounds(0, 0, X_BTN_SIZE, X_BTN_SIZE);

        setClearIconVisible(false);
        // Calls super because this class's own setOnTouchListener only stores the listener.
        super.setOnTouchListener(this);

        addTextChangedListener(mTextWatcher);
    }

    protected void setClearIconVisible(boolean visible) {
        // Replaces all four compound drawables, so any left, top or bottom drawable set elsewhere
        // is removed.
        setCompoundDrawables(null, null, visible ? clearIcon : null, null);
    }

    private int getDefaultClearIconId() {
        int iconId = R.drawable.ic_clear;
        if (iconId == 0) {
            iconId = android.R.drawable.presence_offline;
        }
        return iconId;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void showIcon() {
        setClearIconVisible(true);
    }

    public void hideIcon() {
        setClearIconVisible(false);
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener f) {
        focusChangeListener = f;
        super.setOnFocusChangeListener(f);
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        touchListener = l;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean result = true;
        // Index 2 is the right drawable, so the icon counts only while it is visible. The hit zone
        // is the icon's intrinsic width measured in from the right padding edge: with width 500,
        // right padding 20 and intrinsic width 48, touches with x above 432 qualify.
        boolean clearPressed = getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth();
        if (clearPressed) {
            // Down and move events on the icon are consumed too, so the field does not receive
            // them, but only the release clears the text.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                setText("");
                if (listener != null) {
                    listener.didClearText();
                }
            }
            result = true;
        } else {
            if (touchListener != null) {
                result = touchListener.onTouch(view, event);
            } else {
                // Returning false lets the EditText handle the touch normally, including cursor
                // placement and focus.
                result = false;
            }
        }
        return result;
    }

}
