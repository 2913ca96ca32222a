/*
 * Renders a favorited product card with status flags (back in stock, lower price), a percentage
 * text, a rating container and a delivery-time line fed by freight results. setFavorite stores the
 * favorite and binds its product. setFreightSubject subscribes to shared freight results and
 * updates only the entry whose SKU matches this product's primary SKU. The flag setters,
 * setNoStock and setNormalPrice restyle the price through applyStyleToPrice, and resetView puts
 * the card back to its plain state. A click opens the product screen for the stored favorite.
 */
package com.b2w.americanas.customview.card.product;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.b2w.americanas.R;
import com.b2w.americanas.activity.ProductActivity;
import com.b2w.droidwork.analytics.AnalyticsHelper;
import com.b2w.droidwork.customview.card.product.FavoriteProductView;
import com.b2w.droidwork.model.freight.Freight;
import com.b2w.droidwork.model.freight.FreightProduct;
import com.b2w.droidwork.model.freight.FreightWarning;
import com.b2w.droidwork.model.product.Product;
import com.b2w.droidwork.model.product.favorite.Favorite;

import java.util.List;

import rx.functions.Action1;
import rx.subjects.BehaviorSubject;

import uk.co.chrisjenx.calligraphy.CalligraphyUtils;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class FavoriteProductCardView extends BaseProductCardView implements FavoriteProductView {

    private TextView mLowerPriceDiscountTextView;
    private TextView mFreightResultTextView;
    /**
     * Stored on each call to setFreightSubject; the subscription made there is what updates the
     * freight line.
     */
    private BehaviorSubject<Freight> mFreightBehaviorSubject;
    private Favorite mFavorite;
    private RelativeLayout mFlagContainer;
    private ImageView mFlagImageView;
    private TextView mFlagTextView;
    private RelativeLayout mRatingContainer;

    public FavoriteProductCardView(Context context) {
        this(context, null);
    }

    public FavoriteProductCardView(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.view_card_favorite);
        init();
    }

    private void init() {
        setNoBorder(true);
        mNumReviews = (TextView) findViewById(R.id.product_num_reviews);
        mFlagImageView = (ImageView) findViewById(R.id.flag_image);
        mFlagTextView = (TextView) findViewById(R.id.flag_text);
        mFlagContainer = (RelativeLayout) findViewById(R.id.flag_container);
        mRatingContainer = (RelativeLayout) findViewById(R.id.product_rating_view);
        mLowerPriceDiscountTextView = (TextView) findViewById(R.id.product_price_discount_percent);
        mFreightResultTextView = (TextView) findViewById(R.id.freight_result);

    }

    /**
     * A BehaviorSubject replays its latest value to new subscribers, so the card updates at once
     * if freight is already loaded, and again on each later result. A product must already be
     * bound when a value arrives, since each SKU is compared against its primary SKU.
     */
    public void setFreightSubject(BehaviorSubject<Freight> freightSubject) {
        mFreightBehaviorSubject = freightSubject;
        mFreightBehaviorSubject.subscribe(new Action1<Freight>() {
            @Override
            public void call(Freight freight) {
                // A null result or one with errors leaves the freight line as it is.
                if (freight != null && !freight.hasErrors()) {
                    List<FreightProduct> freightProductList = freight.getFreightOptions().getProducts();
                    for (FreightProduct freightProduct : freightProductList) {
                        if (freightProduct.getSku().equals(getProduct().getPrimarySku().getValue())) {
                            // With no warning, the delivery time is shown. With a warning where
                            // the partner still has stock, the mkt_freight_error text is shown.
                            // Otherwise the product is shown as out of stock.
                            if (!freightProduct.hasWarning()) {
                                mFreightResultTextView.setText(getDeliveryTimeString(freightProduct.getFreightTime()));
                                mFreightResultTextView.setVisibility(View.VISIBLE);
                            } else {
                                FreightWarning freightWarning = freightProduct.getWarning();
                                if (freightWarning.partnerHasStock()) {
                                    mFreightResultTextView.setText(mIdentifierUtils.getStringByIdentifier("mkt_freight_error"));
                                    mFreightResultTextView.setVisibility(View.VISIBLE);
                                } else {
                                    setNoStock();
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    protected Favorite getFavorite() {
        return mFavorite;
    }

    /**
     * Joins the product_delivery_date text, a space, and the product_delivery_day plural chosen by
     * freightTime, which is also passed as the format argument. For 3, the plural form for 3 is
     * used with 3 filled in. freightTime must not be null, since it is unboxed.
     */
    private String getDeliveryTimeString(Integer freightTime) {
        StringBuilder stringBuilder = new StringBuilder(mIdentifierUtils.getStringByIdentifier("product_delivery_date"));
        stringBuilder
                .append(" ")
                .append(mIdentifierUtils.getQuantityStringIdByIdentifier("product_delivery_day",
                        freightTime.intValue(),
                        freightTime));
        return stringBuilder.toString();
    }

    /**
     * mFavorite is set first, so getFavorite already returns it when setProduct runs.
     */
    @Override
    public void setFavorite(Favorite favorite) {
        mFavorite = favorite;
        setProduct(favorite.getProduct());
    }

    @Override
    public void setProduct(Product product) {
        super.setProduct(product);

        // The rating container is only shown here; resetView is what hides it again.
        if (mProduct.getNumReviews().intValue() > 0) {
            mRatingContainer.setVisibility(VISIBLE);
        }
    }

    @Override
    public void resetView() {
        setNormalPrice();
        mRatingContainer.setVisibility(GONE);
        mFreightResultTextView.setVisibility(GONE);
        super.resetView();
    }

    /**
     * Left empty because price styling for this card goes through applyStyleToPrice instead.
     */
    @Override
    protected void changePriceToPriceStyle() {

    }

    @Override
    protected void changePriceToNoStockStyle() {
        mPrice.setText(R.string.card_no_stock_favorite);
        applyStyleToPrice(R.style.FavoriteNoStockProductPrice);
    }

    /**
     * Hides the flag and percentage views and restores the default price style.
     */
    public void setNormalPrice() {
        mFlagContainer.setVisibility(GONE);
        mLowerPriceDiscountTextView.setVisibility(GONE);
        applyStyleToPrice(R.style.FavoriteProductPrice);
    }

    /**
     * Used for freight warnings without partner stock; it hides the flag and percentage views and
     * shows the no-stock price.
     */
    public void setNoStock() {
        mFlagContainer.setVisibility(View.GONE);
        mLowerPriceDiscountTextView.setVisibility(View.GONE);
        changePriceToNoStockStyle();
        applyStyleToPrice(R.style.FavoriteNoStockProductPrice);
    }

    /**
     * Shows the back-to-stock flag with its tinted icon and label, and applies the matching price
     * style.
     */
    @Override
    public void setBackToStock() {
        mFlagImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_back_to_stock));
        mFlagImageView.setColorFilter(getResources().getColor(R.color.favorite_back_to_stock));
        mFlagTextView.setText(R.string.favorite_back_to_stock);
        mFlagContainer.setVisibility(View.VISIBLE);
        applyStyleToPrice(R.style.FavoriteBackToStockProductPrice);
    }


    /**
     * Uses the same flag layout as setBackToStock, with the lower-price icon, tint, label and
     * price style.
     */
    @Override
    public void setLowerPrice() {
        mFlagImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_lower_price));
        mFlagImageView.setColorFilter(getResources().getColor(R.color.favorite_lower_price));
        mFlagTextView.setText(R.string.favorite_lower_price);
        mFlagContainer.setVisibility(View.VISIBLE);
        applyStyleToPrice(R.style.FavoriteLowerPriceProductPrice);
    }

    /**
     * setTextAppearance applies the style's text attributes, so the Roboto Medium asset font is
     * re-applied afterwards through Calligraphy to keep the price typeface the same.
     */
    private void applyStyleToPrice(int style) {
        mPrice.setTextAppearance(getContext(), style);
        CalligraphyUtils.applyFontToTextView(mPrice, TypefaceUtils.load(getContext().getAssets(), "fonts/Roboto-Medium.ttf"));
    }

    /**
     * Does nothing until a product is bound. The intent is built from mFavorite and tagged with
     * the calling context's class as parentActivityClass; the click is tracked by product name
     * before the activity starts.
     */
    @Override
    public void onClick(View v) {
        if (mProduct != null) {
            Context context = getContext();
            Intent productActivity = ProductActivity.newActivity(this.getContext(), mFavorite);
            productActivity.putExtra("parentActivityClass", context.getClass());
            AnalyticsHelper analyticsHelper = AnalyticsHelper.getInstance(getContext());
            analyticsHelper.trackProductClicked(mProduct.getName());
            context.startActivity(productActivity);
        }
    }
}
