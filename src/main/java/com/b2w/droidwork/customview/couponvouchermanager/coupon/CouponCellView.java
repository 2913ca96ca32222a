/*
 * Runs a cart cell for entering and showing a single coupon, which moves between three states: a
 * collapsed prompt, an input form with an apply action, and an added row that shows either a
 * progress bar or the coupon's id, value and a menu. User actions call the CouponController with
 * this view and tell the CouponVoucherManager that a coupon is being applied. These actions are
 * the prompt tap, apply, the keyboard action and the menu's remove item. The methods showLoading,
 * hideLoading, showError, setCoupon and resetView switch between the states from outside. Both
 * setters must run before any tap, because the listeners dereference the controller and manager
 * fields.
 */
package com.b2w.droidwork.customview.couponvouchermanager.coupon;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.b2w.droidwork.IdentifierUtils;
import com.b2w.droidwork.R;
import com.b2w.droidwork.form.FreightEditText;
import com.b2w.droidwork.model.Money;
import com.b2w.droidwork.model.b2wapi.cart.coupon.Coupon;
import com.b2w.droidwork.presenter.cart.couponvouchermanager.CouponController;
import com.b2w.droidwork.presenter.cart.couponvouchermanager.CouponVoucherManager;
import com.b2w.droidwork.presenter.cart.couponvouchermanager.coupon.CouponView;

import org.apache.commons.lang3.StringUtils;

/**
 * View that handles the Coupon.
 *
 */
public class CouponCellView extends LinearLayout implements CouponView {

    private Context mContext;
    /**
     * getCouponNumber and hasCoupon both depend on this field, so clearing it makes the typed text
     * the source of the number again.
     */
    private Coupon mCoupon;                        //The added coupon. Null if not yet added

    private FreightEditText mCouponFormEditText;
    private LinearLayout mCouponAddLayout;
    private LinearLayout mCouponAddedLayout;

    private TextView mAddCouponTextView;
    private TextView mApplyTextView;
    private TextView mCouponNumberTextView;
    private TextView mCouponValueTextView;
    private TextView mAddCouponErrorTextView;
    private ProgressBar mProgressBar;
    private ImageView mCouponMenuPopup;

    private CouponController mController;            //Controller of the layout
    private CouponVoucherManager mCouponVoucherManager;   //Layout that is consuming this component

    private IdentifierUtils mIdentifierUtils;


    public CouponCellView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.mContext = context;
        this.mIdentifierUtils = IdentifierUtils.getInstance(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with attachToRoot true makes this LinearLayout the parent of the inflated
        // views, so the findViewById calls below search that tree.
        inflater.inflate(mIdentifierUtils.getLayoutByIdentifier("view_coupon_cell"), this, true);

        setOrientation(VERTICAL);

        // Each view is resolved by its string name through IdentifierUtils, not by a compile-time
        // R id.
        mCouponFormEditText = (FreightEditText) findViewById(mIdentifierUtils.getItemIdByIdentifier("coupon_add_number"));
        mCouponAddLayout = (LinearLayout) findViewById(mIdentifierUtils.getItemIdByIdentifier("coupon_add_layout"));
        mCouponAddedLayout = (LinearLayout) findViewById(mIdentifierUtils.getItemIdByIdentifier("coupon_added_layout"));

        mAddCouponTextView = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("coupon_add_text"));
        mApplyTextView = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("coupon_apply"));
        mCouponNumberTextView = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("coupon_added_number"));
        mCouponValueTextView = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("coupon_added_value"));
        mAddCouponErrorTextView = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("coupon_add_error"));
        mProgressBar = (ProgressBar) findViewById(mIdentifierUtils.getItemIdByIdentifier("coupon_progress_bar"));

        mCouponMenuPopup = (ImageView) findViewById(mIdentifierUtils.getItemIdByIdentifier("coupon_added_menu"));
        mCouponMenuPopup.setOnClickListener(onCouponPopupPressed());

        mAddCouponTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The manager is notified before the form is revealed, and the call needs
                // setCouponVoucherManager to have run.
                mCouponVoucherManager.applyingCoupon();
                mAddCouponTextView.setVisibility(GONE);
                mCouponAddLayout.setVisibility(VISIBLE);
                // The keyboard is requested only when the edit text actually took focus, so it
                // opens for this field.
                if (mCouponFormEditText.getEditText().requestFocus()) {
                    showKeyboard();
                }
            }
        });

        mApplyTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doApply();
            }
        });

        mCouponFormEditText.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A key-down event, such as a hardware Enter, applies the coupon, as does the IME
                // Done action. Returning true marks every action as handled, so none falls through
                // to default handling.
                if ((event != null && event.getAction() == KeyEvent.ACTION_DOWN)
                        || actionId == EditorInfo.IME_ACTION_DONE) {
                    doApply();
                }
                return true;
            }
        });
    }

    public void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT marks the request as not coming directly from the user, so the system may
        // choose not to show the keyboard.
        imm.showSoftInput(mCouponFormEditText.getEditText(), InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // The token comes from the edit text's window, and flags of 0 hide the keyboard without
        // conditions.
        imm.hideSoftInputFromWindow(mCouponFormEditText.getEditText().getApplicationWindowToken(), 0);
    }

    private OnClickListener onCouponPopupPressed() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new PopupMenu is built on every tap, anchored to the pressed menu icon.
                PopupMenu popupMenu = new PopupMenu(getContext(), v);
                popupMenu.getMenuInflater().inflate(mIdentifierUtils.getMenuByIdentifier("menu_coupon_item"), popupMenu.getMenu());

                // The remove item is looked up once so the listener can compare ids, and any other
                // item in the menu does nothing.
                final MenuItem removeOperationItem = popupMenu.getMenu().findItem(mIdentifierUtils.getItemIdByIdentifier("remove_operation"));

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == removeOperationItem.getItemId()) {
                            doRemove();
                        }
                        // Every item, remove included, is reported as not consumed by this
                        // listener.
                        return false;
                    }
                });
                popupMenu.show();
            }
        };
    }


    @Override
    public void setCouponController(CouponController couponController) {
        mController = couponController;
    }

    @Override
    public void setCouponVoucherManager(CouponVoucherManager couponVoucherManager) {
        mCouponVoucherManager = couponVoucherManager;
    }

    @Override
    public void showLoading() {
        // Hides the form and apply action and shows the added row with only the progress bar and
        // number visible. The number is drawn in the light colour while pending, and setCoupon
        // switches it back to the normal colour.
        this.mCouponAddLayout.setVisibility(GONE);
        this.mApplyTextView.setVisibility(GONE);
        this.mCouponAddedLayout.setVisibility(VISIBLE);
        this.mProgressBar.setVisibility(VISIBLE);
        this.mCouponValueTextView.setVisibility(GONE);
        this.mCouponMenuPopup.setVisibility(GONE);

        // Before a coupon is stored, this is the typed text, so the pending row echoes what the
        // user entered.
        this.mCouponNumberTextView.setText(this.getCouponNumber());
        this.mCouponNumberTextView.setTextColor(mIdentifierUtils.getColorByIdentifier("cart_text_color_light"));
    }

    @Override
    public void hideLoading() {
        // Returns to the input form with apply visible. It leaves the prompt text and the error
        // text as they were.
        this.mProgressBar.setVisibility(GONE);
        this.mCouponAddedLayout.setVisibility(GONE);
        this.mCouponAddLayout.setVisibility(VISIBLE);
        this.mApplyTextView.setVisibility(VISIBLE);
    }

    @Override
    public void showError() {
        // Falls back to the form with the typed text kept and the error shown. Only resetView
        // hides the error again.
        hideLoading();
        this.mApplyTextView.setVisibility(VISIBLE);
        this.mAddCouponErrorTextView.setVisibility(VISIBLE);
    }

    @Override
    public void doApply() {
        // Blank input never reaches the controller. For example, "  " is blank, so only the toast
        // appears and the apply action stays visible.
        if (StringUtils.isNotBlank(this.getCouponNumber())) {
            this.mApplyTextView.setVisibility(GONE);
            // Apply is hidden before this view is handed to the controller. hideLoading, showError
            // and resetView each make it visible again.
            this.mController.addCoupon(this);
            this.hideKeyboard();
        } else {
            Toast.makeText(mContext, R.string.cart_add_coupon_empty, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void doRemove() {
        // The controller receives this view while mCoupon is still set, so getCoupon and
        // getCouponNumber report the coupon being removed. The field is cleared only after both
        // calls.
        mController.removeCoupon(this);
        mCouponVoucherManager.applyingCoupon();
        this.mCoupon = null;
    }

    @Override
    public void resetView() {
        // Returns to the collapsed prompt by hiding the form and added row, clearing the error and
        // emptying the typed text. mCoupon is not changed here.
        this.mCouponAddedLayout.setVisibility(GONE);
        this.mCouponAddLayout.setVisibility(GONE);
        this.mAddCouponErrorTextView.setVisibility(GONE);

        this.mAddCouponTextView.setVisibility(VISIBLE);
        this.mApplyTextView.setVisibility(VISIBLE);
        this.mCouponFormEditText.getEditText().setText("");
    }

    @Override
    public String getCouponNumber() {
        // For example, with a stored coupon, its id is returned even if the field holds other
        // text. With mCoupon null, the field's current text is returned.
        return this.mCoupon != null ? this.mCoupon.getId() : this.mCouponFormEditText.getText();
    }

    @Override
    public boolean hasCoupon() {
        return mCoupon != null;
    }

    @Override
    public Coupon getCoupon() {
        return this.mCoupon;
    }

    @Override
    public void setCoupon(Coupon coupon, Money couponValue) {
        // Both coupon and couponValue are dereferenced, so neither may be null. The id is redrawn
        // in the normal colour to replace the light pending colour set by showLoading.
        this.mCoupon = coupon;
        this.mCouponNumberTextView.setTextColor(mIdentifierUtils.getColorByIdentifier("cart_text_color"));
        this.mCouponNumberTextView.setText(coupon.getId());
        this.mCouponValueTextView.setText(couponValue.prettyPrint());

        // Hides the prompt and form and shows the added row with its value and menu. The progress
        // bar's visibility is not changed here.
        this.mAddCouponTextView.setVisibility(GONE);
        this.mCouponAddLayout.setVisibility(GONE);
        this.mCouponAddedLayout.setVisibility(VISIBLE);
        this.mCouponValueTextView.setVisibility(VISIBLE);
        this.mCouponMenuPopup.setVisibility(VISIBLE);

    }

}
