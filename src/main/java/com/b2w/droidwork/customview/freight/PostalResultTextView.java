/*
 * Shows one product's freight line: a spinner while loading, an error label, or a text built from
 * a FreightProduct. init inflates the layout and finds the three children, then the two-argument
 * constructor applies optional styled attributes. setFreight builds the text with
 * createFreightValue, which picks an error or no-stock message for null or warning products and a
 * delivery-time message otherwise. mBreakString switches to the "_br" strings and a trailing
 * newline instead of a space.
 */
package com.b2w.droidwork.customview.freight;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.b2w.droidwork.IdentifierUtils;
import com.b2w.droidwork.R;
import com.b2w.droidwork.model.freight.FreightProduct;

import org.apache.commons.lang3.StringUtils;

import uk.co.chrisjenx.calligraphy.CalligraphyUtils;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class PostalResultTextView extends RelativeLayout {

    private TextView mTextView;
    private ProgressBar mProgressBar;
    private TextView mErrorTextView;
    private IdentifierUtils mIdentifierUtils;
    /**
     * Read when the text is built, so it must be set before setFreight to affect the result.
     */
    private boolean mBreakString = false;

    public PostalResultTextView(Context context) {
        // Passing null attrs skips the styled-attribute block, leaving default padding and font.
        this(context, null);
    }

    public PostalResultTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        if (attrs != null) {
            // Attributes are read by index: 0 is left padding, 1 is compound drawable padding, 2
            // is whether to load the medium font; missing values default to 0 or false.
            TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PostalResultTextView, 0, 0);
            // Only the left padding comes from the attribute; top, right and bottom are set to
            // zero.
            mTextView.setPadding((int) typedArray.getDimension(0, 0), 0, 0, 0);
            mTextView.setCompoundDrawablePadding((int) typedArray.getDimension(1, 0));
            // Verifica se precisa mudar o font
            if (typedArray.getBoolean(2, false)) {
                CalligraphyUtils.applyFontToTextView(mTextView, TypefaceUtils.load(getContext().getAssets(), "fonts/Roboto-Medium.ttf"));
            }
            // Recycled after every read, since the array can't be used afterwards.
            typedArray.recycle();
        }
    }

    private void init() {
        mIdentifierUtils = IdentifierUtils.getInstance(getContext());
        LayoutInflater.from(getContext()).inflate(mIdentifierUtils.getLayoutByIdentifier("view_postal_result_textview"), this, true);
        mTextView = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("product_detail_delivery_text"));
        mErrorTextView = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("freight_error"));
        mProgressBar = (ProgressBar) findViewById(mIdentifierUtils.getItemIdByIdentifier("product_detail_loading_postalcode"));
    }

    public void setBreakString(boolean breakString) {
        mBreakString = breakString;
    }

    public TextView getTextView() {
        return mTextView;
    }

    public void showError() {
        // The main text is left as it is, so an earlier result can still show beside the error.
        mProgressBar.setVisibility(GONE);
        mErrorTextView.setVisibility(VISIBLE);
    }

    public void showProgress() {
        // Everything but the spinner is hidden, so setFreight is needed to bring the text back.
        mProgressBar.setVisibility(VISIBLE);
        mErrorTextView.setVisibility(GONE);
        mTextView.setVisibility(GONE);
    }

    public void hideProgress() {
        mProgressBar.setVisibility(View.GONE);
    }

    public void hideAll() {
        mProgressBar.setVisibility(View.GONE);
        mTextView.setVisibility(GONE);
        mErrorTextView.setVisibility(GONE);
    }

    public void setFreight(FreightProduct freight) {
        // Builds the text first, then swaps the spinner for it; the error label is not touched.
        mTextView.setText(createFreightValue(freight));
        mProgressBar.setVisibility(View.GONE);
        mTextView.setVisibility(View.VISIBLE);
    }

    public void setMarketplaceFreight(FreightProduct freight) {
        // Marketplace products are rendered exactly like any other.
        setFreight(freight);
    }

    private SpannableStringBuilder createFreightValue(FreightProduct freightValue) {
        SpannableStringBuilder freightSB;

        // A null product or one with a warning takes the message path; only products without a
        // warning get a delivery time.
        if (freightValue == null || freightValue.hasWarning()) {
            freightSB = getFreightErrorMessage(freightValue);
        } else {
            freightSB = getFreightDeliveryTime(freightValue);

            // The separator after the delivery text is a newline in break mode and a space
            // otherwise.
            if (mBreakString) {
                freightSB.append("\n");
            } else {
                freightSB.append(" ");
            }

        }
        return freightSB;
    }

    private SpannableStringBuilder getFreightErrorMessage(FreightProduct freightValue) {
        // Starts empty; createFreightValue only calls this for null or warning products, so one of
        // the branches below replaces it.
        SpannableStringBuilder freightSB = new SpannableStringBuilder("");
        // Null means no freight data at all, so the generic marketplace freight error is used.
        if (freightValue == null) {
            if (mBreakString) {
                freightSB = new SpannableStringBuilder(getResources().getString(R.string.mkt_freight_error_br));
            } else {
                freightSB = new SpannableStringBuilder(getResources().getString(R.string.mkt_freight_error));
            }
        } else if (freightValue.hasWarning()) {
            // StringUtils.isEmpty treats null and "" alike: a product without a store id gets the
            // brand no-stock text, and one with a store id gets the marketplace text.
            if (StringUtils.isEmpty(freightValue.getStoreId())) {
                if (mBreakString) {
                    freightSB = new SpannableStringBuilder(getResources().getString(R.string.brand_no_stock_freight_br));
                } else {
                    freightSB = new SpannableStringBuilder(getResources().getString(R.string.brand_no_stock_freight));
                }
            } else {
                if (mBreakString) {
                    freightSB = new SpannableStringBuilder(getResources().getString(R.string.mkt_no_stock_freight_br));
                } else {
                    freightSB = new SpannableStringBuilder(getResources().getString(R.string.mkt_no_stock_freight));
                }
            }
        }

        return freightSB;
    }

    private SpannableStringBuilder getFreightDeliveryTime(FreightProduct freightValue) {
        SpannableStringBuilder freightSB;
        // Free delivery formats only the time; paid delivery formats the pretty-printed price and
        // then the time. In both, the time's int value is passed as the quantity argument.
        if (freightValue.hasFreeDelivery()) {
            freightSB = new SpannableStringBuilder(mIdentifierUtils.getQuantityStringIdByIdentifier("product_freight_box_free_delivery",
                    freightValue.getFreightTime().intValue(), freightValue.getFreightTime()));
        } else {
            freightSB = new SpannableStringBuilder(mIdentifierUtils.getQuantityStringIdByIdentifier("product_freight_box_price_delivery",
                    freightValue.getFreightTime().intValue(), freightValue.getFreightPrice().prettyPrint(), freightValue.getFreightTime()));
        }
        return freightSB;
    }

    public void setTextSize(int textSize) {
        // The size is taken in sp, e.g. 14 gives 14sp scaled by the user's font setting.
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }
}
