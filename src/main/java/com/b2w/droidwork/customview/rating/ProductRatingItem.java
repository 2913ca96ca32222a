/*
 * Single rating row that inflates a layout named by identifier into itself and shows a
 * RatingResult's title, star value and rating text. Views are resolved once in init(), and setup
 * can be called again to show a different result.
 */
package com.b2w.droidwork.customview.rating;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.b2w.droidwork.IdentifierUtils;
import com.b2w.droidwork.model.product.bazaarvoice.RatingResult;

public class ProductRatingItem extends LinearLayout {

    private TextView mRecommendation;
    private RatingBar mRatingBar;
    private TextView mRatingDescription;
    private IdentifierUtils mIdentifierUtils;


    public ProductRatingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Assigned before init() because init() uses it to resolve the layout and view ids.
        mIdentifierUtils = IdentifierUtils.getInstance(context);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(mIdentifierUtils.getLayoutByIdentifier("item_product_rating"), this, true);
        mRecommendation = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("title_product_rating"));
        mRatingBar = (RatingBar) findViewById(mIdentifierUtils.getItemIdByIdentifier("star_rating"));
        mRatingDescription = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("rating_description"));
    }

    public void setup(RatingResult ratingResult) {
        mRecommendation.setText(ratingResult.getTitle());
        // floatValue() unboxes the rating, so a result without a rating throws here.
        mRatingBar.setRating(ratingResult.getRating().floatValue());
        mRatingDescription.setText(ratingResult.getRatingText());
    }
}
