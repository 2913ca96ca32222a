/*
 * Builds the review summary header by inflating its layout, looking up the average rating bar, the
 * sort spinner and five per-star rows. setupHeader gives the ProductRating to the header view and
 * then calls setReviewStatistics. That sets the average rating, fills each star row and finally
 * gives every row's count text the width of the widest one so the bars line up.
 */
package com.b2w.droidwork.customview.product.rating;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.b2w.droidwork.IdentifierUtils;
import com.b2w.droidwork.customview.card.BaseCompatCardView;
import com.b2w.droidwork.customview.rating.HeaderRatingView;
import com.b2w.droidwork.model.product.bazaarvoice.ProductRating;
import com.b2w.droidwork.model.product.bazaarvoice.ReviewStatistics;

public class RatingStatisticsHeaderView extends RelativeLayout {

    protected HeaderRatingView mHeaderRatingView;
    protected RatingBar mProductRatingBar;
    protected TextView mRatingPercentage;
    protected Spinner mSortSpinner;
    protected TextView mRatingBanner;
    /**
     * Field initializers run after the super constructor, so getContext already returns the
     * context here.
     */
    protected IdentifierUtils mIdentifierUtils = IdentifierUtils.getInstance(getContext());

    /**
     * Static, so each new header overwrites the array shared by every instance; index i holds the
     * id of the row for i + 1 stars.
     */
    private static int[] mLayoutResourceIds;

    public RatingStatisticsHeaderView(Context context) {
        super(context);

        LayoutInflater.from(context)
                .inflate(mIdentifierUtils.getLayoutByIdentifier("view_product_rating_header"), this, true);

        // The order must stay 1 to 5 stars, because setReviewStatistics passes i + 1 as the star
        // count for index i.
        mLayoutResourceIds = new int[]{
                mIdentifierUtils.getItemIdByIdentifier("product_rating_1_star"),
                mIdentifierUtils.getItemIdByIdentifier("product_rating_2_star"),
                mIdentifierUtils.getItemIdByIdentifier("product_rating_3_star"),
                mIdentifierUtils.getItemIdByIdentifier("product_rating_4_star"),
                mIdentifierUtils.getItemIdByIdentifier("product_rating_5_star")
        };
        mHeaderRatingView = (HeaderRatingView) findViewById(mIdentifierUtils.getItemIdByIdentifier("rating_header"));
        mRatingBanner = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("rating_banner"));
        mProductRatingBar = (RatingBar) findViewById(mIdentifierUtils.getItemIdByIdentifier("product_rating_bar"));
        mRatingPercentage = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("product_rating_percentage"));
        mSortSpinner = (Spinner) findViewById(mIdentifierUtils.getItemIdByIdentifier("product_rating_sort"));

        // Cast without a null check, so the layout must contain this card.
        BaseCompatCardView card = (BaseCompatCardView) findViewById(mIdentifierUtils.getItemIdByIdentifier("rating_statistics_card"));
        card.setNoBorder(true);
    }

    public void setupHeader(ProductRating productRating) {
        mHeaderRatingView.setup(productRating);
        setReviewStatistics(productRating.getReviewStatistics());
    }

    public void setReviewStatistics(ReviewStatistics reviewStatistics){
        // The bar is found by id and can be null if the inflated layout lacks it; the star rows
        // are still filled either way.
        if (mProductRatingBar != null ) {
            mProductRatingBar.setRating(reviewStatistics.getAverageRating().floatValue());
        }
        // Index 0 gets star count 1, up to index 4 with 5; every row id must resolve to a
        // BaseProductRatingBarView.
        for(int i = 0; i < mLayoutResourceIds.length; i++){
            BaseProductRatingBarView ratingBarView = (BaseProductRatingBarView)findViewById(mLayoutResourceIds[i]);
            ratingBarView.setReviewStatisticsForStars(reviewStatistics, i + 1);
        }

        // Runs after every row has its text.
        setupTotalStarCountWidth();
    }

    /**
     * Two passes over the rows: first find the largest measured count width, then set every row to
     * it. Widths 30, 42 and 18 all become 42. If every width is 0, as before measurement, no row
     * is changed.
     */
    private void setupTotalStarCountWidth() {
        int biggestWidth = 0;
        for (int i = 0; i < mLayoutResourceIds.length; i++) {
            BaseProductRatingBarView ratingBarView = (BaseProductRatingBarView) findViewById(mLayoutResourceIds[i]);
            if (ratingBarView.getTotalStarCountWidth() > biggestWidth) {
                biggestWidth = ratingBarView.getTotalStarCountWidth();
            }
        }

        if (biggestWidth != 0) {
            for (int i = 0; i < mLayoutResourceIds.length; i++) {
                BaseProductRatingBarView ratingBarView = (BaseProductRatingBarView) findViewById(mLayoutResourceIds[i]);
                ratingBarView.setTotalStarCountWidth(biggestWidth);
            }
        }
    }

    public Spinner getSortSpinner() {
        return mSortSpinner;
    }
}
