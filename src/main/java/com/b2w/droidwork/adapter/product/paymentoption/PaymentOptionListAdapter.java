/*
 * Shows one payment option's installments as a list with an optional header and a closing footer.
 * getItemCount adds one row for the footer and, for brand card payments, one more for a header at
 * position 0. getItemViewType maps each position to one of three row types, onCreateViewHolder
 * inflates the matching layout and holder, and onBindViewHolder looks the type up again to decide
 * what to fill. Installment rows shift their position back by one when the header takes position
 * 0. Layouts, view ids and strings are all resolved by name through IdentifierUtils.
 */
package com.b2w.droidwork.adapter.product.paymentoption;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.b2w.droidwork.IdentifierUtils;
import com.b2w.droidwork.customview.card.BaseCompatCardView;
import com.b2w.droidwork.model.product.paymentoption.Installment;
import com.b2w.droidwork.model.product.paymentoption.PaymentOption;

public class PaymentOptionListAdapter extends RecyclerView.Adapter<PaymentOptionListAdapter.PaymentOptionViewHolder> {

    /**
     * View type ids returned by getItemViewType and compared in onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int BRAND_CARD_HEADER_TYPE = 0;
    private static final int DISCLAIMER_FOOTER_TYPE = 1;
    private static final int INSTALLMENT_VALUE_TYPE = 2;

    private Context mContext;
    private IdentifierUtils mIdentifierUtils;
    private PaymentOption mPaymentOption;

    public PaymentOptionListAdapter(Context context, PaymentOption paymentOption) {
        super();
        mContext = context;
        mIdentifierUtils = IdentifierUtils.getInstance(context);
        mPaymentOption = paymentOption;
    }

    @Override
    public PaymentOptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than header or footer falls through to the installment layout.
        if (viewType == BRAND_CARD_HEADER_TYPE) {
            View paymentOptionView = LayoutInflater.from(mContext).inflate(mIdentifierUtils.getLayoutByIdentifier("item_payment_option_brand_header_item"), parent, false);
            return new PaymentOptionBrandHeaderViewHolder(paymentOptionView);
        } else if(viewType == DISCLAIMER_FOOTER_TYPE) {
            View paymentOptionView = LayoutInflater.from(mContext).inflate(mIdentifierUtils.getLayoutByIdentifier("item_payment_option_footer_item"), parent, false);
            return new PaymentOptionDisclaimerFooterViewHolder(paymentOptionView);
        }
        View paymentOptionView = LayoutInflater.from(mContext).inflate(mIdentifierUtils.getLayoutByIdentifier("item_payment_option_item"), parent, false);
        return new PaymentOptionInstallmentValueViewHolder(paymentOptionView);
    }

    @Override
    public void onBindViewHolder(PaymentOptionViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == BRAND_CARD_HEADER_TYPE) {
            // The header shows the points string formatted with getPoints, or hides that text when
            // the option has no points.
            if (mPaymentOption.hasPoints()) {
                ((PaymentOptionBrandHeaderViewHolder) holder).mBrandCardPointsText.setText(mIdentifierUtils.getStringByIdentifier("product_payment_brand_card_points", mPaymentOption.getPoints()));
            } else {
                ((PaymentOptionBrandHeaderViewHolder) holder).mBrandCardPointsText.setVisibility(View.GONE);
            }
        } else if(type == DISCLAIMER_FOOTER_TYPE) {
            // The footer picks its disclaimer string by whether this is a brand card payment and
            // formats it with the monthly interest first, then the yearly interest.
            String label = "product_payment_card_yearly_interest_disclaimer";
            if (mPaymentOption.isBrandCardPayment()) {
                label = "product_payment_brand_card_yearly_interest_disclaimer";
            }
            ((PaymentOptionDisclaimerFooterViewHolder) holder).mInstallmentInterestText.setText(mIdentifierUtils.getStringByIdentifier(label, mPaymentOption.getMonthlyInterest(), mPaymentOption.getYearlyInterest()));
        } else if(type == INSTALLMENT_VALUE_TYPE) {
            // Turns a list position into an installment index. With a brand card and 3
            // installments the count is 5: positions 1 to 3 read installments 0 to 2, and position
            // 4 is the footer. Without a brand card the count is 4 and positions 0 to 2 read
            // installments 0 to 2 directly.
            int cardPaymentPosition = position;
            if (mPaymentOption.isBrandCardPayment()) {
                cardPaymentPosition = cardPaymentPosition - 1;
            }
            Installment installment = mPaymentOption.getInstallmentList().get(cardPaymentPosition);
            // Visibility is set in both branches because a holder can be recycled between
            // installments with and without an interest rate.
            if (installment.hasInterestRate()) {
                ((PaymentOptionInstallmentValueViewHolder) holder).mPaymentOptionInterestText.setText(installment.getFormattedInterest());
                ((PaymentOptionInstallmentValueViewHolder) holder).mPaymentOptionInterestText.setVisibility(View.VISIBLE);
            } else {
                ((PaymentOptionInstallmentValueViewHolder) holder).mPaymentOptionInterestText.setVisibility(View.GONE);
            }

            ((PaymentOptionInstallmentValueViewHolder) holder).mPaymentOptionValueText.setText(installment.getFormattedTotal());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The header test comes first, so with a brand card and no installments the count is 2:
        // position 0 is the header and 1 the footer. Without a brand card and no installments,
        // position 0 is the footer.
        if (mPaymentOption.isBrandCardPayment() && position == 0) {
            return BRAND_CARD_HEADER_TYPE;
        } else if(position == getItemCount() - 1) {
            return DISCLAIMER_FOOTER_TYPE;
        }
        return INSTALLMENT_VALUE_TYPE;
    }

    @Override
    public int getItemCount() {
        // A null option or installment list gives an empty list, with neither header nor footer.
        if (mPaymentOption == null || mPaymentOption.getInstallmentList() == null) {
            return 0;
        }
        if(mPaymentOption.isBrandCardPayment()) {
            return mPaymentOption.getInstallmentList().size() + 2;
        }
        return mPaymentOption.getInstallmentList().size() + 1;
    }

    /**
     * Common base so the adapter can be typed over the three row holders; onBindViewHolder casts
     * to the subclass that matches the view type.
     */
    class PaymentOptionViewHolder extends RecyclerView.ViewHolder {
        public PaymentOptionViewHolder(View itemView) {
            super(itemView);
        }
    }

    class PaymentOptionBrandHeaderViewHolder extends PaymentOptionViewHolder {
        TextView mBrandCardPointsText;
        public PaymentOptionBrandHeaderViewHolder(View itemView) {
            super(itemView);
            // Each holder finds its views once, by identifier name, when it is created.
            mBrandCardPointsText = (TextView) itemView.findViewById(mIdentifierUtils.getItemIdByIdentifier("brand_card_points_text"));
        }
    }

    class PaymentOptionDisclaimerFooterViewHolder extends PaymentOptionViewHolder {
        TextView mInstallmentInterestText;
        public PaymentOptionDisclaimerFooterViewHolder(View itemView) {
            super(itemView);
            mInstallmentInterestText = (TextView) itemView.findViewById(mIdentifierUtils.getItemIdByIdentifier("total_installment_interest_value_text"));
        }
    }

    class PaymentOptionInstallmentValueViewHolder extends PaymentOptionViewHolder {
        TextView mPaymentOptionValueText;
        TextView mPaymentOptionInterestText;
        public PaymentOptionInstallmentValueViewHolder(View itemView) {
            super(itemView);
            ((BaseCompatCardView)itemView).setNoBorder(false);
            mPaymentOptionValueText = (TextView) itemView.findViewById(mIdentifierUtils.getItemIdByIdentifier("payment_option_value"));
            mPaymentOptionInterestText = (TextView) itemView.findViewById(mIdentifierUtils.getItemIdByIdentifier("payment_option_interest_rate"));
        }
    }
}
