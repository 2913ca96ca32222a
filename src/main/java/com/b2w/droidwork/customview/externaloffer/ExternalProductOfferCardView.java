/*
 * A product card in the expandable card stack that, given an external offer, fetches the matching
 * product from the catalog service and fills in the image, name, rating, prices and installment
 * text. The constructor only finds the views and prepares the image target. setOffer starts the
 * asynchronous fetch. setProductOffer then runs on the main thread with the first returned
 * product, writes the views and attaches the click handler. Until the fetch succeeds, the card
 * shows the layout's defaults and does not react to taps.
 */
package com.b2w.droidwork.customview.externaloffer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.b2w.droidwork.DimensionUtils;
import com.b2w.droidwork.activity.BaseActionBarActivity;
import com.b2w.droidwork.customview.card.BaseExpandableCardView;
import com.b2w.droidwork.model.marketoffer.ExternalOffer;
import com.b2w.droidwork.model.product.Product;
import com.b2w.droidwork.model.product.ProductList;
import com.b2w.droidwork.network.B2WPicasso;
import com.b2w.droidwork.network.service.CatalogApiService;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.Arrays;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class ExternalProductOfferCardView extends BaseExpandableCardView {

    private ImageView mImageView;
    private RatingBar mRatingBar;
    private TextView mProductName;
    private TextView mPrice;
    private TextView mPriceFrom;
    private TextView mBilletPriceDisclaimer;
    private TextView mInstallment;
    private TextView mBrandInstallment;

    /**
     * Margins applied to the product name when there is no brand installment line. They are
     * computed once, from 8 and 24, through DimensionUtils.
     */
    private int mLeftMargin;
    private int mTopMargin;

    /**
     * Kept in a field because Picasso holds a Target only weakly. The same target is reused for
     * each product image load.
     */
    private Target mTarget;

    private CatalogApiService mCatalogApiService;

    public ExternalProductOfferCardView(final Context context, final Integer pos) {
        super(context, null, "view_external_product_offer_card");
        mCardPosition = pos;

        mCatalogApiService = new CatalogApiService(context);

        mLeftMargin = DimensionUtils.dimenInPixels(context, 8);
        mTopMargin = DimensionUtils.dimenInPixels(context, 24);

        mImageView = (ImageView)findViewById(mIdentifierUtils.getItemIdByIdentifier(
                "product_offer_image"));

        mRatingBar = (RatingBar)findViewById(mIdentifierUtils.getItemIdByIdentifier(
                "product_offer_rating"));

        mProductName = (TextView)findViewById(mIdentifierUtils.getItemIdByIdentifier(
                "product_offer_name"));

        mPrice = (TextView)findViewById(mIdentifierUtils.getItemIdByIdentifier(
                "product_offer_billet_price"));

        mPriceFrom = (TextView)findViewById(mIdentifierUtils.getItemIdByIdentifier(
                "product_offer_price_from"));

        mBilletPriceDisclaimer = (TextView)findViewById(mIdentifierUtils.
                getItemIdByIdentifier("product_offer_billet_price_disclaimer"));

        mInstallment = (TextView)findViewById(mIdentifierUtils.getItemIdByIdentifier(
                "product_offer_installment"));

        mBrandInstallment = (TextView)findViewById(mIdentifierUtils.getItemIdByIdentifier(
                "product_offer_brand_installment"));

        mTarget = new Target() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap, final Picasso.LoadedFrom loadedFrom) {
                mImageView.setImageBitmap(bitmap);
            }

            @Override
            public void onBitmapFailed(final Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(final Drawable placeHolderDrawable) {

            }
        };
    }

    @Override
    public int getBackgroundResourceId() {
        return mIdentifierUtils.getDrawableIdByIdentifier("bg_banner");
    }

    @Override
    public int getPaddingMedium() {
        return 0;
    }

    @Override
    public void setOffer(final ExternalOffer offer) {
        super.setOffer(offer);

        // The fetch asks for a single id. Results are delivered on the main thread because the
        // callback changes views.
        mCatalogApiService.getProductsById(Arrays.asList(offer.getProductIdentifier()), false)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<ProductList>() {
                @Override
                public void call(final ProductList productList) {
                    // An empty result leaves the card untouched. When several products come back,
                    // only the first is used.
                    if (productList.hasProducts()) {
                        setProductOffer(productList.getProductList().get(0), offer);
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(final Throwable throwable) {
                    // A failed fetch leaves the card as it was, with no click listener set.
                    throwable.printStackTrace();
                }
            });
    }

    private void setProductOffer(final Product product, final ExternalOffer offer) {
        // Stores the product on the offer object itself, so the offer passed to onOffer below
        // carries it.
        offer.setProductOffer(product);

        // The card's background drawable doubles as the placeholder while the product image loads.
        B2WPicasso.with(mContext).load(product.getImage())
                .placeholder(getBackgroundResourceId()).into(mTarget);

        mProductName.setText(product.getName());

        // The rating bar is shown only for a positive rating. Otherwise its visibility stays as
        // the layout sets it, and the same holds for the price-from line below.
        if (product.getRating() > 0) {
            mRatingBar.setRating(product.getRating().floatValue());
            mRatingBar.setVisibility(VISIBLE);
        }

        if (product.hasPriceFrom()) {
            mPriceFrom.setText(product.getPriceFrom().prettyPrint());
            mPriceFrom.setVisibility(VISIBLE);
        }

        // With a billet price, that price fills the main price line and the disclaimer stays.
        // Without one, the regular price takes its place and the disclaimer is hidden.
        if (product.hasBilletPrice()) {
            mPrice.setText(product.getBilletPrice().prettyPrint());
        } else {
            mPrice.setText(product.getPrice().prettyPrint());
            mBilletPriceDisclaimer.setVisibility(GONE);
        }

        mInstallment.setText(product.getInstallment());

        // The brand line is formatted from the regular price and the brand installment. When there
        // is none, the name is shifted by the precomputed margins and the brand line is hidden.
        if (product.hasBrandInstallment()) {
            mBrandInstallment.setText(mIdentifierUtils.getStringByIdentifier(
                    "product_brand_installment", product.getPrice().prettyPrint(),
                    product.getBrandInstallment()));
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mProductName.getLayoutParams();
            params.setMargins(mLeftMargin, mTopMargin, 0, 0);
            mProductName.setLayoutParams(params);

            mBrandInstallment.setVisibility(GONE);
        }

        // Taps anywhere on the card forward this offer, now holding its product, to the activity.
        // The context must be a BaseActionBarActivity.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                ((BaseActionBarActivity)getContext()).onOffer(offer);
            }
        });
    }
}
