/*
 * Runs a cart cell for entering and showing a single voucher. A tappable disclaimer opens an input
 * form, and an added row shows the number, the total and a menu, plus used and remaining amounts
 * when only part of the voucher is used. Taps on the disclaimer, apply, the keyboard action and
 * the menu's remove item notify the CouponVoucherManager and call the VoucherController with this
 * view. showLoading, hideLoading, showError, setVoucher and resetView switch the visible state.
 * Both setters must run before any tap, since the listeners dereference the controller and
 * manager, and mVoucher decides whether the number comes from the stored voucher or the typed
 * text.
 */
package com.b2w.droidwork.customview.couponvouchermanager.voucher;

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
import com.b2w.droidwork.model.b2wapi.checkout.voucher.Voucher;
import com.b2w.droidwork.presenter.cart.couponvouchermanager.CouponVoucherManager;
import com.b2w.droidwork.presenter.cart.couponvouchermanager.VoucherController;
import com.b2w.droidwork.presenter.cart.couponvouchermanager.voucher.VoucherView;

import org.apache.commons.lang3.StringUtils;

/**
 * View that handles the Voucher.
 *
 */
public class VoucherCellView extends LinearLayout implements VoucherView {

    private Context mContext;
    /**
     * getVoucherNumber, hasVoucher and the amount check in showError all read this field.
     */
    private Voucher mVoucher;                        //The added voucher. Null if not yet added

    private FreightEditText mVoucherFormEditText;
    private LinearLayout mVoucherAddLayout;
    private LinearLayout mVoucherAddedLayout;
    /**
     * This row serves as the entry prompt, and tapping it opens the input form.
     */
    private LinearLayout mVoucherAddDisclaimerLayout;

    private TextView mApplyTextView;
    private TextView mVoucherNumberTextView;
    private TextView mVoucherValueTextView;
    private TextView mAddVoucherErrorTextView;
    private ProgressBar mProgressBar;
    private ImageView mVoucherMenuPopup;
    /**
     * The applied and remaining rows are made visible only by checkVoucherValues, when the used
     * amount differs from the total.
     */
    private LinearLayout mVoucherAddedAppliedLayout;
    private LinearLayout mVoucherAddedRemainLayout;
    private TextView mVoucherAddedAppliedValue;
    private TextView mVoucherAddedRemainValue;

    private VoucherController mController;            //Controller of the layout
    private CouponVoucherManager mCouponVoucherManager;   //Layout that is consuming this component

    private IdentifierUtils mIdentifierUtils;

    public VoucherCellView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.mIdentifierUtils = IdentifierUtils.getInstance(context);
        this.mContext = context;

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with attachToRoot true makes this LinearLayout the parent, so the lookups
        // below search the inflated views by name through IdentifierUtils.
        inflater.inflate(mIdentifierUtils.getLayoutByIdentifier("view_voucher_cell"), this, true);


        setOrientation(VERTICAL);

        mVoucherFormEditText = (FreightEditText) findViewById(mIdentifierUtils.getItemIdByIdentifier("voucher_add_number"));
        mVoucherAddLayout = (LinearLayout) findViewById(mIdentifierUtils.getItemIdByIdentifier("voucher_add_layout"));
        mVoucherAddedLayout = (LinearLayout) findViewById(mIdentifierUtils.getItemIdByIdentifier("voucher_added_layout"));

        mVoucherAddDisclaimerLayout = (LinearLayout) findViewById(mIdentifierUtils.getItemIdByIdentifier("voucher_add_disclaimer_layout"));

        mApplyTextView = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("voucher_apply"));
        mVoucherNumberTextView = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("voucher_added_number"));
        mVoucherValueTextView = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("voucher_added_value"));
        mAddVoucherErrorTextView = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("voucher_add_error"));
        mProgressBar = (ProgressBar) findViewById(mIdentifierUtils.getItemIdByIdentifier("voucher_progress_bar"));

        mVoucherMenuPopup = (ImageView) findViewById(mIdentifierUtils.getItemIdByIdentifier("voucher_added_menu"));

        this.mVoucherAddedAppliedLayout = (LinearLayout) findViewById(mIdentifierUtils.getItemIdByIdentifier("voucher_added_applied_layout"));
        this.mVoucherAddedRemainLayout = (LinearLayout) findViewById(mIdentifierUtils.getItemIdByIdentifier("voucher_added_remain_layout"));
        this.mVoucherAddedAppliedValue = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("voucher_added_applied_value"));
        this.mVoucherAddedRemainValue = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("voucher_added_remain_value"));

        mVoucherMenuPopup.setOnClickListener(onVoucherPopupPressed());

        mVoucherAddDisclaimerLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The manager is notified before the form is revealed, which needs
                // setCouponVoucherManager to have run.
                mCouponVoucherManager.applyingVoucher();
                mVoucherAddDisclaimerLayout.setVisibility(GONE);
                mVoucherAddLayout.setVisibility(VISIBLE);
                // The keyboard is requested only if the edit text actually took focus.
                if (mVoucherFormEditText.getEditText().requestFocus()) {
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

        mVoucherFormEditText.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A key-down event, such as a hardware Enter, applies the voucher, as does the IME
                // Done action. Returning true marks every action as handled.
                if ((event != null && event.getAction() == KeyEvent.ACTION_DOWN) || actionId == EditorInfo.IME_ACTION_DONE) {
                    doApply();
                }
                return true;
            }
        });

    }

    public void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT marks the request as not directly from the user, so the system may decline
        // to show the keyboard.
        imm.showSoftInput(mVoucherFormEditText.getEditText(), InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard using the edit text's window token, with no flags.
        imm.hideSoftInputFromWindow(mVoucherFormEditText.getEditText().getApplicationWindowToken(), 0);
    }

    private OnClickListener onVoucherPopupPressed() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new PopupMenu is built on every tap, anchored to the pressed icon, and only
                // the remove item has an effect.
                PopupMenu popupMenu = new PopupMenu(getContext(), v);
                popupMenu.getMenuInflater().inflate(mIdentifierUtils.getMenuByIdentifier("menu_voucher_item"), popupMenu.getMenu());

                final MenuItem removeOperationItem = popupMenu.getMenu().findItem(mIdentifierUtils.getItemIdByIdentifier("remove_operation"));

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == removeOperationItem.getItemId()) {
                            doRemove();
                        }
                        // Every item is reported as not consumed by this listener.
                        return false;
                    }
                });
                popupMenu.show();
            }
        };
    }

    @Override
    public void setVoucherController(VoucherController voucherController) {
        mController = voucherController;
    }

    @Override
    public void setCouponVoucherManager(CouponVoucherManager couponVoucherManager) {
        mCouponVoucherManager = couponVoucherManager;
    }


    @Override
    public void showLoading() {
        // Shows the added row with only the progress bar and the pending number, drawn in the
        // light colour. Before a voucher is stored, the number is the typed text.
        this.mVoucherAddLayout.setVisibility(GONE);
        this.mApplyTextView.setVisibility(GONE);
        this.mVoucherAddedLayout.setVisibility(VISIBLE);
        this.mProgressBar.setVisibility(VISIBLE);
        this.mVoucherValueTextView.setVisibility(GONE);
        this.mVoucherMenuPopup.setVisibility(GONE);

        this.mVoucherNumberTextView.setText(this.getVoucherNumber());
        this.mVoucherNumberTextView.setTextColor(mIdentifierUtils.getColorByIdentifier("cart_text_color_light"));

        // The partial-use rows are hidden while loading, so amounts from an earlier voucher do not
        // remain on screen.
        this.mVoucherAddedAppliedLayout.setVisibility(GONE);
        this.mVoucherAddedRemainLayout.setVisibility(GONE);
    }

    @Override
    public void hideLoading() {
        // Returns to the input form with apply visible, and leaves the error text and disclaimer
        // unchanged.
        this.mProgressBar.setVisibility(GONE);
        this.mVoucherAddedLayout.setVisibility(GONE);
        this.mVoucherAddLayout.setVisibility(VISIBLE);
        this.mApplyTextView.setVisibility(VISIBLE);
    }

    @Override
    public void showError() {
        // Falls back to the form, shows the error, and refills the partial-use rows only if a
        // stored voucher exists. With mVoucher null, the check does nothing.
        hideLoading();
        this.mApplyTextView.setVisibility(VISIBLE);
        this.mAddVoucherErrorTextView.setVisibility(VISIBLE);
        checkVoucherValues(this.mVoucher);
    }

    @Override
    public void doApply() {
        // Blank input, such as an empty or all-space field, only shows a toast. Otherwise apply is
        // hidden, the controller gets this view and the keyboard closes.
        if (StringUtils.isNotBlank(this.getVoucherNumber())) {
            this.mApplyTextView.setVisibility(GONE);
            this.mController.addVoucher(this);
            this.hideKeyboard();

        } else {
            Toast.makeText(mContext, R.string.cart_add_voucher_empty, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void doRemove() {
        // The controller receives this view while mVoucher is still set, so it can read the
        // voucher being removed. The field is cleared only afterwards.
        mController.removeVoucher(this);
        mCouponVoucherManager.applyingVoucher();
        this.mVoucher = null;
    }

    @Override
    public void resetView() {
        // Returns to the disclaimer prompt by hiding the form and added row, clearing the error
        // and emptying the field. mVoucher is not changed here.
        this.mVoucherAddedLayout.setVisibility(GONE);
        this.mVoucherAddLayout.setVisibility(GONE);
        this.mAddVoucherErrorTextView.setVisibility(GONE);

        this.mVoucherAddDisclaimerLayout.setVisibility(VISIBLE);
        this.mApplyTextView.setVisibility(VISIBLE);
        this.mVoucherFormEditText.getEditText().setText("");
    }

    @Override
    public String getVoucherNumber() {
        // For example, with a stored voucher its number is returned whatever the field holds. With
        // mVoucher null, the typed text is returned.
        return this.mVoucher != null ? this.mVoucher.getNumber() : this.mVoucherFormEditText.getText();
    }

    @Override
    public boolean hasVoucher() {
        return mVoucher != null;
    }

    @Override
    public Voucher getVoucher() {
        return this.mVoucher;
    }

    @Override
    public void setVoucher(Voucher voucher) {
        this.mVoucher = voucher;

        // hideLoading runs first to hide the progress bar. Because it also hides the added row and
        // shows the form, the visibility calls below must come after it to reverse that.
        hideLoading();

        this.mVoucherNumberTextView.setTextColor(mIdentifierUtils.getColorByIdentifier("cart_text_color"));
        this.mVoucherNumberTextView.setText(voucher.getNumber());
        // The value shown is the voucher's total amount, while the used and remaining amounts go
        // to the separate rows. The voucher must be non-null.
        this.mVoucherValueTextView.setText(voucher.getTotalAmount().prettyPrint());

        this.mVoucherAddDisclaimerLayout.setVisibility(GONE);
        this.mVoucherAddLayout.setVisibility(GONE);
        this.mVoucherAddedLayout.setVisibility(VISIBLE);
        this.mVoucherValueTextView.setVisibility(VISIBLE);
        this.mVoucherMenuPopup.setVisibility(VISIBLE);

        // Runs after the added row is visible, so the partial-use rows appear inside a shown row.
        checkVoucherValues(voucher);
    }

    private void checkVoucherValues(Voucher voucher){
        // Uses equals on the two amounts. For example, with a total of 100 and a used amount of
        // 30, the two differ, so applied shows 30 and remaining shows 100 minus 30, which is 70.
        // When the amounts are equal, the rows keep whatever visibility they had, and showLoading
        // is what hides them.
        if(voucher != null && !voucher.getTotalAmount().equals(voucher.getUsedAmount())){
            mVoucherAddedAppliedLayout.setVisibility(VISIBLE);
            mVoucherAddedRemainLayout.setVisibility(VISIBLE);

            mVoucherAddedAppliedValue.setText(voucher.getUsedAmount().prettyPrint());
            mVoucherAddedRemainValue.setText(voucher.getTotalAmount().subtract(voucher.getUsedAmount()).prettyPrint());
        }
    }

}
