/*
 * Shows a daily-offer product as a card with the price, a rounded-down discount percentage, a
 * payment-type label carrying the cheaper of the installment and billet prices, a struck-through
 * original price and installments. The constructor inflates view_card_daily_offer, looks up the
 * extra text views and logs a Facebook daily-offer view event. setDailyOffer then binds the data,
 * and onClick hands the stored offer to the hosting activity. The fields set in the constructor,
 * mIdentifierUtils and mContext, must be in place before setDailyOffer or onClick run.
 */
package com.b2w.americanas.customview.card.product;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.b2w.americanas.R;
import com.b2w.droidwork.FacebookUtils;
import com.b2w.droidwork.IdentifierUtils;
import com.b2w.droidwork.activity.BaseActionBarActivity;
import com.b2w.droidwork.model.dailyoffer.DailyOffer;
import com.b2w.droidwork.model.product.Product;

import java.math.BigDecimal;
import java.math.BigInteger;

public class DailyOfferListProductCardView extends BaseProductCardView {
    /**
     * Created for each card instance and used only by init to log the view event.
     */
    protected FacebookUtils mFacebookUtils = new FacebookUtils();
    private DailyOffer mDailyOffer;
    private TextView mDiscount;
    private TextView mPriceFrom;
    private TextView mPaymentTypeDesc;

    protected IdentifierUtils mIdentifierUtils;
    /**
     * Kept for onClick, which casts it to BaseActionBarActivity.
     */
    protected Context mContext;

    public DailyOfferListProductCardView(Context context) {
        this(context, null);
        init();
    }

    public DailyOfferListProductCardView(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.view_card_daily_offer);
        mDiscount = (TextView) findViewById(R.id.card_product_discount);
        mPriceFrom = (TextView) findViewById(R.id.card_product_price_from);
        mPaymentTypeDesc = (TextView) findViewById(R.id.card_product_payment_type_desc);
        mIdentifierUtils = IdentifierUtils.getInstance(context);
        mContext = context;
        init();
    }

    /**
     * Runs during construction, so the event is logged when the card is built, not when an offer
     * is bound.
     */
    private void init() {
        mFacebookUtils.facebookLogDailyOfferViewed(getContext());
    }

    /**
     * The offer must be non-null because getProductOffer is called on it directly. With no product
     * offer, only the strike-through flag is set; with an out-of-stock product offer, only the
     * price text is set.
     */
    public void setDailyOffer(DailyOffer dailyOffer) {
        mDailyOffer = dailyOffer;
        Product productOffer = mDailyOffer.getProductOffer();
        if (productOffer != null) {
            // Default price text; the payment branches below may replace it with the installment
            // price or the billet price.
            mPrice.setText(productOffer.getPrice().prettyPrint());

            if (productOffer.getStock()) { // Necessarily has item for sale
                // toBigInteger drops the fraction, so the check below compares whole units: a
                // price of 0.99 becomes 0 and hides the discount badge.
                BigInteger priceFrom = productOffer.getPriceFrom().getAmount().toBigInteger();
                BigInteger price = productOffer.getPrice().getAmount().toBigInteger();

                // Both prices must be at least one whole unit, otherwise the badge is hidden; this
                // also keeps getDiscountedPercent from dividing by a zero price-from.
                if (priceFrom.intValue() > 0 && price.intValue() > 0) {
                    mDiscount.setText(mIdentifierUtils.getStringByIdentifier("product_daily_offer_total_discount",
                            getDiscountedPercent(productOffer)));
                    mDiscount.setBackgroundResource(R.drawable.bg_daily_offer_discount);
                    mDiscount.setVisibility(View.VISIBLE);
                } else {
                    mDiscount.setVisibility(View.GONE);
                }
                // When the installment and billet prices are equal, or (next branch) the
                // installment price is lower, the credit-card label and the installment price are
                // shown. When the billet price is lower, the billet label and price are shown. In
                // every other case the label is hidden and mPrice keeps the price set above.
                if (productOffer.hasBilletDiscount() && productOffer.hasDiscountedInstallment() && productOffer.getDiscountedInstallmentPrice().equals(productOffer.getBilletPrice())) {
                    mPaymentTypeDesc.setVisibility(View.VISIBLE);
                    mPaymentTypeDesc.setText(getResources().getString(R.string.product_offer_credit_card_text));
                    mPrice.setText(productOffer.getDiscountedInstallmentPrice().prettyPrint());

                } else if (productOffer.hasDiscountedInstallment() && productOffer.hasBilletDiscount() && productOffer.getDiscountedInstallmentPrice().lessThan(productOffer.getBilletPrice())) {
                    mPaymentTypeDesc.setVisibility(View.VISIBLE);
                    mPaymentTypeDesc.setText(getResources().getString(R.string.product_offer_credit_card_text));
                    mPrice.setText(productOffer.getDiscountedInstallmentPrice().prettyPrint());

                } else if (productOffer.hasDiscountedInstallmentPrice() && productOffer.hasBilletDiscount() && productOffer.getBilletPrice().lessThan(productOffer.getDiscountedInstallmentPrice())) {
                    mPaymentTypeDesc.setVisibility(View.VISIBLE);
                    mPaymentTypeDesc.setText(getResources().getString(R.string.product_offer_billet_text));
                    mPrice.setText(productOffer.getBilletPrice().prettyPrint());
                } else {
                    mPaymentTypeDesc.setVisibility(View.GONE);
                }

                // The original price shows only when there is one and the offer does not carry
                // both discounts; this block only turns the view on and never hides it.
                if (productOffer.hasPriceFrom()
                        && !(productOffer.hasBilletDiscount() && productOffer.hasDiscountedInstallment())) {

                    mPriceFrom.setText(productOffer.getPriceFrom().prettyPrint());
                    mPriceFrom.setVisibility(View.VISIBLE);
                }

                // The installment text comes straight from the product and, likewise, is only made
                // visible here.
                if (productOffer.hasInstallment()) {
                    mInstallment.setText(productOffer.getInstallment());
                    mInstallment.setVisibility(View.VISIBLE);
                }
            }
        }
        //Strike-through
        mPriceFrom.setPaintFlags(mPriceFrom.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    /**
     * Percentage off the original price: (priceFrom - price) * 100 is divided by priceFrom with
     * rounding mode 1 (ROUND_DOWN) at the dividend's scale, then intValue drops the fraction. For
     * example, 199.90 and 149.90 give 5000.00 / 199.90 = 25.01, which is shown as "25%".
     */
    private String getDiscountedPercent(Product product) {
        int totalDiscount =
                product.getPriceFrom().getAmount().subtract(
                        product.getPrice().getAmount()).multiply(
                        new BigDecimal(100)).divide(product.getPriceFrom().getAmount(), 1
                ).intValue();
        return String.valueOf(totalDiscount) + "%";
    }

    /**
     * The card's context must be a BaseActionBarActivity, or the cast throws ClassCastException.
     */
    @Override
    public void onClick(View v) {
        ((BaseActionBarActivity) mContext).onOffer(mDailyOffer);
    }

}
