/*
 * Renders the cart's price summary: product total, discounts, subtotal, freight, voucher and grand
 * total, plus the installment total and annual rate. It serves both as the cart summary view and
 * as a freight result view. Presenters push values through updateValues, setFreight,
 * updateVoucherValue and updateInstallmentValue. updateValues stores the subtotal, discounts and
 * freight, then refreshes freight, discounts and total in that order. The total comes from the
 * shared CartManager: a checkout's amount due wins, otherwise the cart total plus any error-free
 * freight price. showLoading and hideLoading swap value texts for progress bars. Tapping the
 * voucher label opens the coupon and voucher manager activity.
 */
package com.b2w.droidwork.customview.cart;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.b2w.droidwork.CartManager;
import com.b2w.droidwork.DimensionUtils;
import com.b2w.droidwork.IdentifierUtils;
import com.b2w.droidwork.activity.cart.BaseCouponVoucherManagerActivity;
import com.b2w.droidwork.application.B2WApplication;
import com.b2w.droidwork.form.textwatcher.ZipCodeTextWatcher;
import com.b2w.droidwork.model.Money;
import com.b2w.droidwork.model.b2wapi.cart.installment.InstallmentOption;
import com.b2w.droidwork.model.freight.Freight;
import com.b2w.droidwork.model.freight.FreightProduct;
import com.b2w.droidwork.presenter.cart.summary.CartSummaryView;
import com.b2w.droidwork.presenter.freight.FreightResultView;

public class CartSummaryCardView extends LinearLayout implements CartSummaryView, FreightResultView {
    private RelativeLayout mTotalProductsLayout;
    private RelativeLayout mDiscountsLayout;
    private RelativeLayout mFreightLayout;
    private RelativeLayout mVoucherLayout;
    private RelativeLayout mTotalLayout;

    private TextView mFreightLabel;
    private TextView mTotalProductsLabel;
    private TextView mVoucherLabel;

    private TextView mTotalProductsValue;
    private TextView mDiscountsValue;
    private TextView mSubtotalValue;
    private TextView mFreightValue;
    private TextView mVoucherValue;
    private TextView mTotalValue;
    private TextView mSummaryAnnualInterestRate;
    private ProgressBar mFreightProgressBar;
    private ProgressBar mTotalProgressBar;
    private ProgressBar mVoucherProgressBar;

    /**
     * Shared manager taken from B2WApplication; updateTotal reads the checkout or cart from it
     * each time it runs.
     */
    private CartManager mCartManager;
    private IdentifierUtils mIdentifierUtils;

    /**
     * Stays null until updateValues runs. A null freight or one with errors is skipped both by
     * updateFreight and by the total.
     */
    private Freight mFreight;
    /**
     * Derived in updateDiscounts as subtotal plus discounts and not set from outside.
     */
    private Money mTotalProducts;
    private Money mSubtotal;
    private Money mTotal;
    private Money mDiscounts;
    /**
     * Checked by showLoading and hideLoading to decide whether the voucher value takes part in the
     * progress swap.
     */
    private Money mVoucher;

    private Context mContext;

    public CartSummaryCardView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        mIdentifierUtils = IdentifierUtils.getInstance(mContext);
        mCartManager = B2WApplication.getCartManager();
        // Every Money field starts non-null so that hasValue, add and prettyPrint can be called
        // before a presenter supplies real values.
        mTotalProducts = new Money();
        mSubtotal = new Money();
        mTotal = new Money();
        mDiscounts = new Money();
        mVoucher = new Money();
        init();
    }

    public void init() {
        final LayoutInflater inflater = LayoutInflater.from(mContext);
        // Passing this view as the root attaches the inflated children, which the findViewById
        // calls below depend on.
        inflater.inflate(mIdentifierUtils.getLayoutByIdentifier("view_cart_summary"), this);

        // The top padding is smaller than the 16 used on the other three sides. DimensionUtils
        // converts both values to pixels for this context.
        final int topPadding = DimensionUtils.dimenInPixels(getContext(), 12);
        final int padding = DimensionUtils.dimenInPixels(getContext(), 16);

        setOrientation(LinearLayout.VERTICAL);
        setPadding(padding, topPadding, padding, padding);

        mTotalProductsLayout = (RelativeLayout) findViewById(mIdentifierUtils.getItemIdByIdentifier("summary_total_products_layout"));
        mDiscountsLayout = (RelativeLayout) findViewById(mIdentifierUtils.getItemIdByIdentifier("summary_discounts_layout"));
        mFreightLayout = (RelativeLayout) findViewById(mIdentifierUtils.getItemIdByIdentifier("summary_freight_layout"));
        mVoucherLayout = (RelativeLayout) findViewById(mIdentifierUtils.getItemIdByIdentifier("summary_voucher_layout"));
        mTotalLayout = (RelativeLayout) findViewById(mIdentifierUtils.getItemIdByIdentifier("summary_total_layout"));
        mFreightProgressBar = (ProgressBar) findViewById(mIdentifierUtils.getItemIdByIdentifier("summary_freight_progress_bar"));
        mTotalProgressBar = (ProgressBar) findViewById(mIdentifierUtils.getItemIdByIdentifier("summary_total_progress_bar"));
        mVoucherProgressBar = (ProgressBar) findViewById(mIdentifierUtils.getItemIdByIdentifier("summary_voucher_progress_bar"));

        mFreightLabel = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("summary_freight_label"));
        mTotalProductsLabel = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("summary_total_products_label"));
        mVoucherLabel = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("summary_voucher_label"));

        mTotalProductsValue = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("summary_total_products_value"));
        mDiscountsValue = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("summary_discounts_value"));
        mSubtotalValue = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("summary_subtotal_value"));
        mFreightValue = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("summary_freight_value"));
        mVoucherValue = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("summary_voucher_value"));
        mSummaryAnnualInterestRate = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("summary_annual_interest_rate"));
        mTotalValue = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("summary_total_value"));

        // The view must be hosted directly by an Activity because of the cast. Request code 1
        // returns the result to that Activity's onActivityResult.
        mVoucherLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Activity) mContext)
                    .startActivityForResult(BaseCouponVoucherManagerActivity
                            .newActivity(mContext),
                        1);
            }
        });

    }

    @Override
    public void setFreight(final Freight freight) {
        // Freight and total rows are revealed, then the stored subtotal and discounts are passed
        // back into updateValues so that only the freight changes.
        mFreightLayout.setVisibility(VISIBLE);
        mTotalLayout.setVisibility(VISIBLE);
        // The label embeds the freight's zip code, formatted by ZipCodeTextWatcher.
        mFreightLabel.setText(
            mIdentifierUtils.getStringByIdentifier("cart_freight_calculated_label",
                ZipCodeTextWatcher.formatZipCode(freight.getZipCode())));

        updateValues(mSubtotal, mDiscounts, freight);
    }

    /**
     * The product-level freight result is ignored; this summary reacts only to cart-level Freight.
     */
    @Override
    public void setFreight(final FreightProduct freightProduct) {

    }

    @Override
    public void showFreightError(final Freight freight) {
        // The freight argument is not read; the rows are hidden, the label goes back to its plain
        // text and the total is recomputed from current state.
        mFreightLayout.setVisibility(GONE);
        mTotalLayout.setVisibility(GONE);
        mFreightLabel.setText(mIdentifierUtils.getStringByIdentifier("cart_freight_label"));

        updateTotal();
    }

    /**
     * When the freight is null or has errors, the freight text is left as it was. A price without
     * a value is shown as free freight in the green color.
     */
    private void updateFreight() {
        if (mFreight != null && !mFreight.hasErrors()) {
            final Money freightValue = mFreight.getFreightOptions().getTotalFreightPrice();

            if (freightValue.hasValue()) {
                mFreightValue.setText(freightValue.prettyPrint());
                mFreightValue.setTextColor(mIdentifierUtils.getColorByIdentifier("cart_text_color"));
            } else {
                mFreightValue.setText(mIdentifierUtils.getStringByIdentifier("cart_free_freight"));
                mFreightValue.setTextColor(mIdentifierUtils.getColorByIdentifier("text_color_cart_green"));
            }
        }
    }

    /**
     * The product-total and discount rows show only when there is a discount. For example, a
     * subtotal of 90 with discounts of 10 gives a product total of 100, with the discount printed
     * through prettyPrintNegative.
     */
    private void updateDiscounts() {
        if (mDiscounts.hasValue()) {
            mTotalProductsLayout.setVisibility(VISIBLE);
            mDiscountsLayout.setVisibility(VISIBLE);
        } else {
            mTotalProductsLayout.setVisibility(GONE);
            mDiscountsLayout.setVisibility(GONE);
        }

        mTotalProducts = mSubtotal.add(mDiscounts);
        mTotalProductsValue.setText(mTotalProducts.prettyPrint());
        mDiscountsValue.setText(mDiscounts.prettyPrintNegative());
    }

    @Override
    public void updateTotal() {
        // A checkout's amount due takes priority. Without one, a cart total of 100 with an
        // error-free freight of 15 gives 115. With neither a checkout nor a cart, mTotal keeps its
        // previous value.
        if (mCartManager.hasCheckout()) {
            mTotal = mCartManager.getCheckout().getAmountDue();
        } else if (mCartManager.hasCart()) {
            if (mFreight != null && !mFreight.hasErrors()) {
                mTotal =
                    mCartManager.getCart().getTotal()
                        .add(mFreight.getFreightOptions().getTotalFreightPrice());
            } else {
                mTotal = mCartManager.getCart().getTotal();
            }
        }

        // When the total has no value, a freshly created Money is printed in its place.
        if (mTotal.hasValue()) {
            mTotalValue.setText(mTotal.prettyPrint());
        } else {
            mTotalValue.setText(new Money().prettyPrint());
        }
    }

    @Override
    public void updateValues(final Money subtotal, final Money discounts, final Freight freight) {
        // The fields are assigned first because the three update helpers read them rather than the
        // parameters.
        mFreight = freight;
        mSubtotal = subtotal;
        mDiscounts = discounts;

        // subtotal must not be null, since it is printed and later added to in updateDiscounts.
        mSubtotalValue.setText(subtotal.prettyPrint());

        // updateTotal runs last, so its result is what the total text ends up showing after this
        // call.
        updateFreight();
        updateDiscounts();
        updateTotal();
    }

    @Override
    public void updateInstallmentValue(final InstallmentOption installmentOption) {
        // This overwrites the total text set by updateTotal, and the next updateTotal call
        // overwrites it in turn.
        mTotalValue.setText(installmentOption.getTotalAmount().prettyPrint());

        // The annual rate line is shown only for options that carry an annual CET; otherwise it is
        // removed from the layout.
        if (installmentOption.hasAnnualCET()) {
            mSummaryAnnualInterestRate.setVisibility(VISIBLE);
            mSummaryAnnualInterestRate.setText(
                mIdentifierUtils.getStringByIdentifier("cart_annual_interest_amount",
                    installmentOption.getAnnualCET().toString()));
        } else {
            mSummaryAnnualInterestRate.setVisibility(GONE);
        }
    }

    @Override
    public void updateTotalItems(final int total) {
        // total is passed twice: once to choose the plural form and once as the format argument.
        mTotalProductsLabel.setText(
            mIdentifierUtils.getQuantityStringIdByIdentifier("cart_total_items", total, total));
    }

    @Override
    public void updateVoucherValue(final int totalVoucher, final Money voucher) {
        // A null or valueless voucher is replaced with a new Money in the else branch, so mVoucher
        // stays non-null for the loading methods.
        mVoucher = voucher;

        if (voucher != null && voucher.hasValue()) {
            mVoucherLabel.setText(
                mIdentifierUtils
                    .getQuantityStringIdByIdentifier("cart_vouchers_used", totalVoucher,
                        totalVoucher));
            mVoucherValue.setText(mVoucher.prettyPrintNegative());
            mVoucherProgressBar.setVisibility(GONE);
            mVoucherValue.setVisibility(VISIBLE);
        } else {
            // This resets the voucher to a new Money, so later loading swaps leave the hidden
            // voucher value alone.
            mVoucher = new Money();
            mVoucherLabel.setText(mIdentifierUtils.getStringByIdentifier("cart_apply_voucher_label"));
            mVoucherValue.setVisibility(GONE);
            mVoucherProgressBar.setVisibility(GONE);
        }

        // The total text is refreshed after every voucher change.
        updateTotal();
    }

    @Override
    public void cleanSummary() {
        // The voucher row is left as it is; only showVoucherLine and hideVoucherLine change it.
        mTotalProductsLayout.setVisibility(GONE);
        mDiscountsLayout.setVisibility(GONE);
        mFreightLayout.setVisibility(GONE);
        mTotalLayout.setVisibility(GONE);
    }

    @Override
    public void showVoucherLine() {
        mVoucherLayout.setVisibility(VISIBLE);
    }

    @Override
    public void hideVoucherLine() {
        mVoucherLayout.setVisibility(GONE);
    }

    /**
     * The freight progress shares the full loading swap, so the total row also shows a progress
     * bar.
     */
    @Override
    public void showFreightProgress() {
        showLoading();
    }

    @Override
    public void hideFreightProgress() {
        hideLoading();
    }

    @Override
    public void showLoading() {
        mFreightValue.setVisibility(GONE);
        mTotalValue.setVisibility(GONE);

        mFreightProgressBar.setVisibility(VISIBLE);
        mTotalProgressBar.setVisibility(VISIBLE);

        // The voucher row joins the swap only while a voucher value is held, so hideLoading never
        // reveals a voucher value that updateVoucherValue hid.
        if (mVoucher.hasValue()) {
            mVoucherValue.setVisibility(GONE);
            mVoucherProgressBar.setVisibility(VISIBLE);
        }
    }

    @Override
    public void hideLoading() {
        mFreightProgressBar.setVisibility(GONE);
        mTotalProgressBar.setVisibility(GONE);

        mFreightValue.setVisibility(VISIBLE);
        mTotalValue.setVisibility(VISIBLE);

        if (mVoucher.hasValue()) {
            mVoucherProgressBar.setVisibility(GONE);
            mVoucherValue.setVisibility(VISIBLE);
        }
    }
}
