/*
 * Shows one star level of a product's review statistics in a horizontal row: a rating bar set to
 * that star count, a text with how many reviews gave it, and a progress bar scaled against all
 * reviews. Subclasses must assign the three views in initViews, which the constructor runs first.
 * setReviewStatisticsForStars then fills them. The width getter and setter let a parent line up
 * the count text across rows.
 */
package com.b2w.droidwork.customview.product.rating;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.b2w.droidwork.IdentifierUtils;
import com.b2w.droidwork.model.product.bazaarvoice.ReviewStatistics;

public abstract class BaseProductRatingBarView extends LinearLayout {

   protected Integer mCount;
   protected ReviewStatistics mReviewStatistics;
   protected ProgressBar mProgressBar;
   protected TextView mTotalStarCount;
   protected RatingBar mRatingBar;
   protected IdentifierUtils mIdentifierUtils;

   public BaseProductRatingBarView(final Context context, final AttributeSet attrs) {
      super(context, attrs);
      // Runs before mIdentifierUtils is assigned, so that field is still null inside a subclass's
      // initViews.
      initViews();
      mIdentifierUtils = IdentifierUtils.getInstance(getContext());
      setOrientation(LinearLayout.HORIZONTAL);
      setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
   }

   protected abstract void initViews();

   /**
    * Example: count 5 with 12 five-star reviews out of 40 shows "12" and fills the bar to 12 of
    * 40.
    */
   public void setReviewStatisticsForStars(final ReviewStatistics reviewStatistics, final Integer count) {
      mReviewStatistics = reviewStatistics;
      mCount = count;
      mRatingBar.setRating(mCount);
      mTotalStarCount.setText(String.valueOf(mReviewStatistics.getReviewsCountForStars(mCount)));
      mProgressBar.setMax(mReviewStatistics.getTotalReviewCount());
      mProgressBar.setProgress(mReviewStatistics.getReviewsCountForStars(mCount));
   }

   /**
    * Stays 0 until the text view has been measured by a layout pass.
    */
   public int getTotalStarCountWidth() {
      return mTotalStarCount.getMeasuredWidth();
   }

   public void setTotalStarCountWidth(int width) {
      LinearLayout.LayoutParams p = (LayoutParams) mTotalStarCount.getLayoutParams();
      p.width = width;
      mTotalStarCount.setLayoutParams(p);
   }
}
