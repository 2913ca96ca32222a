/*
 * Renders one marketplace seller row with a selected and an unselected container, the seller name
 * in both, a price, a freight result and a seller info icon. init inflates the layout and finds
 * the views once; setPartner then fills them and decides whether the info icon opens partner
 * details or shows a brand logo. changeLayoutSelected and resetLayout flip between the two
 * containers. setFreight and showProgressBar drive the freight view, and resetLayout hides it
 * again.
 */
package com.b2w.droidwork.customview.product.marketplace;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.b2w.droidwork.DimensionUtils;
import com.b2w.droidwork.IdentifierUtils;
import com.b2w.droidwork.customview.freight.PostalResultTextView;
import com.b2w.droidwork.model.freight.FreightProduct;
import com.b2w.droidwork.model.product.marketplace.Partner;

public class MarketplaceCellView extends RelativeLayout {

    private TextView mPriceTextView;

    private Partner mPartner;

    private ImageView mSellerInfoImageView;

    private IdentifierUtils mIdentifierUtils;

    private PostalResultTextView mFreightResultTextView;

    private LinearLayout mSelectedContainer;

    private RelativeLayout mUnselectedContainer;

    private TextView mSelectedSellerName;

    private TextView mUnselectedSellerName;

    private ImageView mUnselectedBrandImageView;

    private Intent mPartnerInfoActivityIntent;

    public MarketplaceCellView(Context context) {
        this(context, null);
    }

    public MarketplaceCellView(Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mIdentifierUtils = IdentifierUtils.getInstance(getContext());
        LayoutInflater.from(getContext()).inflate(
                mIdentifierUtils.getLayoutByIdentifier("view_marketplace_cell"), this, true);

        mSelectedContainer = (LinearLayout) findViewById(
                mIdentifierUtils.getItemIdByIdentifier("selected_seller_container"));
        mUnselectedContainer = (RelativeLayout) findViewById(
                mIdentifierUtils.getItemIdByIdentifier("unselected_seller_container"));
        mSelectedSellerName = (TextView) findViewById(
                mIdentifierUtils.getItemIdByIdentifier("selected_seller_name"));
        mSellerInfoImageView = (ImageView) findViewById(
                mIdentifierUtils.getItemIdByIdentifier("selected_seller_info"));
        mUnselectedSellerName = (TextView) findViewById(
                mIdentifierUtils.getItemIdByIdentifier("unselected_seller_name"));

        mPriceTextView = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("price"));
        mFreightResultTextView = (PostalResultTextView) findViewById(
                mIdentifierUtils.getItemIdByIdentifier("freight_result_view"));
        mUnselectedBrandImageView = (ImageView) findViewById(
                mIdentifierUtils.getItemIdByIdentifier("unselected_brand_info"));
        // Freight text may wrap and is drawn at size 12.
        mFreightResultTextView.setBreakString(true);
        mFreightResultTextView.setTextSize(12);
        // The LayoutTransition animates the visibility changes made by the methods below.
        setLayoutTransition(new LayoutTransition());
        // DimensionUtils converts 16 to pixels, and the result is applied as top and bottom
        // padding only.
        final int padding = DimensionUtils.dimenInPixels(getContext(), 16);
        setPadding(0, padding, 0, padding);

        // The info listener is attached here and again by setPartner for non-brand partners,
        // because setPartner clears it for brand partners.
        mSellerInfoImageView.setOnClickListener(getOnInfoClickListener());
    }

    /**
     * Touches only the two containers; the brand image and freight views keep whatever visibility
     * they had.
     */
    public void changeLayoutSelected() {
        mSelectedContainer.setVisibility(VISIBLE);
        mUnselectedContainer.setVisibility(GONE);

    }

    /**
     * Returns the row to its unselected state. setPartner can only make the brand image visible,
     * so hiding it again is left to this method.
     */
    public void resetLayout() {
        mSelectedContainer.setVisibility(GONE);
        mUnselectedContainer.setVisibility(VISIBLE);
        mUnselectedBrandImageView.setVisibility(GONE);
        mFreightResultTextView.setVisibility(GONE);
    }

    public void setPartner(final Partner partner) {
        mPartner = partner;
        // The name is written to both containers so either state shows it.
        mSelectedSellerName.setText(partner.getPartnerName());
        mUnselectedSellerName.setText(partner.getPartnerName());
        mPriceTextView.setText(partner.getSalesPrice().prettyPrint());
        // Brand partners get the logo, no info click and a visible brand image; other partners get
        // the info icon and a listener that opens partner details.
        if (isBrandPartner(partner)) {
            mSellerInfoImageView.setOnClickListener(null);
            mSellerInfoImageView.setImageResource(mIdentifierUtils.getDrawableIdByIdentifier("ic_marketplace_logo"));
            mUnselectedBrandImageView.setVisibility(VISIBLE);
        } else {
            mSellerInfoImageView.setOnClickListener(getOnInfoClickListener());
            mSellerInfoImageView.setImageResource(mIdentifierUtils.getDrawableIdByIdentifier("ic_marketplace_info"));
        }
    }

    private OnClickListener getOnInfoClickListener() {
        return new OnClickListener() {
            @Override public void onClick(final View v) {
                // Reads mPartner at click time, so the extra reflects the last setPartner call,
                // and setPartnerInfoActivityIntent must have been called first. The same Intent is
                // reused, and putExtras overwrites its "partner" extra on each click.
                final Bundle bundle = new Bundle();
                bundle.putSerializable("partner", mPartner.getPartnerName());
                mPartnerInfoActivityIntent.putExtras(bundle);
                getContext().startActivity(mPartnerInfoActivityIntent);
            }
        };
    }

    public void setPartnerInfoActivityIntent(Intent partnerInfoActivityIntent) {
        mPartnerInfoActivityIntent = partnerInfoActivityIntent;
    }

    public void showProgressBar(final boolean show) {
        if (show) {
            mFreightResultTextView.showProgress();
        } else {
            mFreightResultTextView.hideProgress();
        }
    }

    public void setFreight(final FreightProduct freightProduct) {
        mFreightResultTextView.setVisibility(View.VISIBLE);
        mFreightResultTextView.setMarketplaceFreight(freightProduct);
    }

    private boolean isBrandPartner(Partner partner) {
        // A partner counts as brand if its flag is set or its id equals the brand_store_id string
        // ignoring case; e.g. id "abc" against "ABC" compares to 0 and matches.
        return partner.isBrandPartner() || partner.getId().compareToIgnoreCase(mIdentifierUtils.getStringByIdentifier("brand_store_id")) == 0;
    }

    public Partner getPartner() {
        return mPartner;
    }
}
