/*
 * Fills the buy-now order summary card with subtotal, freight, discount, total and the annual CET
 * line. setDiscount reads the subtotal stored by setSubtotal, so setSubtotal has to be called
 * first. A discount with a value swaps the plain summary layout for the discounts layout, and
 * nothing here swaps it back. updateInstallmentValue overwrites the total with the chosen
 * installment option's total and shows or hides the interest-rate line.
 */
package com.b2w.droidwork.customview.card.buynow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.b2w.droidwork.customview.card.BaseCompatCardView;
import com.b2w.droidwork.model.Money;
import com.b2w.droidwork.model.b2wapi.cart.installment.InstallmentOption;

public class BuyNowSummaryCardView extends BaseCompatCardView {

    private TextView mFreightText;
    private TextView mFreightValue;
    private TextView mSummaryDiscountValue;
    private TextView mSummaryAnnualInterestRate;
    private TextView mTotalValue;
    private RelativeLayout mSummaryLayout;
    private RelativeLayout mSummaryDiscountLayout;
    private TextView mSummaryDiscountSubtotalValue;
    private TextView mSummaryDiscountItemValue;
    private TextView mSubtotalValue;
    /**
     * Kept so setDiscount can rebuild the pre-discount item value from it.
     */
    private Money mSubtotal;

    public BuyNowSummaryCardView(Context context, AttributeSet attrs) {
        super(context, attrs, "view_buy_now_summary");
        init();
    }

    private void init() {
        mSummaryLayout = (RelativeLayout) findViewById(mIdentifierUtils.getItemIdByIdentifier("buy_now_summary_layout"));
        mSummaryDiscountLayout = (RelativeLayout) findViewById(mIdentifierUtils.getItemIdByIdentifier("buy_now_summary_discounts_layout"));
        mSummaryDiscountItemValue = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("buy_now_summary_discount_total_products_value"));
        mSummaryDiscountSubtotalValue = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("buy_now_summary_discount_subtotal_value"));
        mSubtotalValue = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("buy_now_summary_subtotal_value"));
        mFreightText = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("buy_now_summary_freight_text"));
        mFreightValue = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("buy_now_summary_freight_value"));
        mSummaryDiscountValue = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("buy_now_summary_discounts_value"));
        mSummaryAnnualInterestRate = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("buy_now_summary_annual_interest_rate"));
        mTotalValue = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("buy_now_summary_total_value"));
    }

    public void setSubtotal(final Money subtotal) {
        mSubtotal = subtotal;
        // Only this view is updated here; the discount layout's subtotal is filled later by
        // setDiscount.
        mSubtotalValue.setText(subtotal.prettyPrint());
    }

    public void setTotal(final Money total) {
        mTotalValue.setText(total.prettyPrint());
    }

    /**
     * The zip code goes into the freight label; a freight amount without value shows the
     * free-freight string instead of a price.
     */
    public void setFreight(String zipcode, final Money freight) {
        mFreightText.setText(mIdentifierUtils.getStringByIdentifier("buy_now_freight_text", zipcode));
        if (freight.hasValue()) {
            mFreightValue.setText(freight.prettyPrint());
        } else {
            mFreightValue.setText(mIdentifierUtils.getStringByIdentifier("buy_now_free_freight_value"));
        }
    }

    /**
     * With a subtotal of 90 and a discount of 10, the items line shows 100 (subtotal plus
     * discount), the discount line shows 10 as a negative value and the subtotal line shows 90. A
     * discount without value leaves both layouts as they were.
     */
    public void setDiscount(final Money discount) {
        if (discount.hasValue()) {
            mSummaryDiscountLayout.setVisibility(View.VISIBLE);
            // The plain summary is hidden so only one of the two layouts is visible.
            mSummaryLayout.setVisibility(View.GONE);
            mSummaryDiscountItemValue.setText(mSubtotal.add(discount).prettyPrint());
            mSummaryDiscountValue.setText(discount.prettyPrintNegative());
            mSummaryDiscountSubtotalValue.setText(mSubtotal.prettyPrint());
        }
    }

    /**
     * The total becomes the installment option's own total amount, replacing whatever setTotal
     * showed before.
     */
    public void updateInstallmentValue(InstallmentOption installmentOption) {
        setTotal(installmentOption.getTotalAmount());

        // The interest line is hidden when the option has no annual CET, so switching to such an
        // option clears a rate shown for an earlier one.
        if (installmentOption.hasAnnualCET()) {
            mSummaryAnnualInterestRate.setVisibility(View.VISIBLE);
            mSummaryAnnualInterestRate.setText(mIdentifierUtils.getStringByIdentifier("cart_annual_interest_amount", installmentOption.getAnnualCET().toString()));
        } else {
            mSummaryAnnualInterestRate.setVisibility(View.GONE);
        }
    }
}
