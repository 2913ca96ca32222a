/*
 * Supplies this app's layout and medium divider to the base product rating bar and binds the base
 * class's protected rating stars, total count text and progress bar to views in that layout.
 */
package com.b2w.americanas.customview.rating;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.b2w.americanas.R;
import com.b2w.droidwork.customview.product.rating.BaseProductRatingBarView;

public class ProductRatingBarView extends BaseProductRatingBarView {
    public ProductRatingBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_product_rating_bar, this, true);

        // The divider is set after inflation, once the layout's children exist.
        Drawable mediumDivider = getContext().getResources().getDrawable(R.drawable.divider_medium);
        setDividerDrawable(mediumDivider);

        mRatingBar = (RatingBar) findViewById(R.id.rating_stars);
        mTotalStarCount = (TextView) findViewById(R.id.total_star_count);
        mProgressBar = (ProgressBar) findViewById(R.id.rating_progress_bar);
    }
}
