/*
 * Custom header view that inflates a review-summary layout found by identifier name and fills it
 * from a ProductRating's review statistics. The constructor inflates the layout and keeps
 * references to its child views. setup must be called afterwards to show the total review count,
 * the star bar, the average rating text and the two recommendation lines.
 */
package com.b2w.droidwork.customview.rating;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.b2w.droidwork.IdentifierUtils;
import com.b2w.droidwork.model.product.bazaarvoice.ProductRating;

public class HeaderRatingView extends LinearLayout {

    /**
     * This field initializer runs after the LinearLayout super constructor returns, so
     * getContext() is already set here and the instance is ready before the constructor calls
     * init().
     */
    IdentifierUtils mIdentifierUtils = IdentifierUtils.getInstance(getContext());

    private TextView mRatingNumber;
    private RatingBar mRatingBar;
    private TextView mStarsNumber;
    private TextView mRecommendationPercent;
    private TextView mRecommendationProduct;

    public HeaderRatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Passing this with attachToRoot true makes the inflated layout a child of this
        // LinearLayout, which is why the findViewById calls below can find its views.
        LayoutInflater.from(getContext()).inflate(mIdentifierUtils.getLayoutByIdentifier("view_header_rating"), this, true);

        mRatingNumber = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("rating_number"));
        mRatingBar = (RatingBar) findViewById(mIdentifierUtils.getItemIdByIdentifier("rating_stars"));
        mStarsNumber = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("stars_number"));
        mRecommendationPercent = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("recommendation_percent_textview"));
        mRecommendationProduct = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("recommendation_product_textview"));
    }

    public void setup(ProductRating productRating) {
        // The int value of the count is the quantity argument and the count itself is the format
        // argument. Every getter in the statistics chain is dereferenced, so setup needs complete
        // statistics or it throws.
        mRatingNumber.setText(mIdentifierUtils.getQuantityStringIdByIdentifier("rating_number", productRating.getReviewStatistics().getTotalReviewCount().intValue(),productRating.getReviewStatistics().getTotalReviewCount()));
        mRatingBar.setRating(productRating.getReviewStatistics().getAverageRating().floatValue());
        mStarsNumber.setText(mIdentifierUtils.getStringByIdentifier("rating_avg_star_count", productRating.getReviewStatistics().getAverageRating()));
        mRecommendationPercent.setText(mIdentifierUtils.getStringByIdentifier("rating_recommendation_percentage_line_one", productRating.getReviewStatistics().getRecommendedPercentage()));
        mRecommendationProduct.setText(mIdentifierUtils.getQuantityStringIdByIdentifier("rating_recommendation_percentage_line_two", productRating.getReviewStatistics().getRecommendedPercentage().intValue(), productRating.getReviewStatistics().getRecommendedPercentage()));
    }
}
