/*
 * A rating card that gives its base class a layout and an intent for RatingCommentsActivity. The
 * intent carries the current rating result under the "ratingResult" extra.
 */
package com.b2w.americanas.customview.card;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import com.b2w.americanas.R;
import com.b2w.americanas.activity.RatingCommentsActivity;
import com.b2w.droidwork.customview.card.BaseRatingReviewsCardView;

public class RatingReviewsCardView extends BaseRatingReviewsCardView {

    public RatingReviewsCardView(Context context) {
        this(context, null);
    }

    /**
     * The two-argument constructor fixes view_card_rating_result and calls initRatingView. The
     * three-argument one accepts any layout and calls initRatingCommentView instead.
     */
    public RatingReviewsCardView(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.view_card_rating_result);
        initRatingView();
    }

    public RatingReviewsCardView(Context mContext, AttributeSet attrs, int layoutResource) {
        super(mContext, attrs, layoutResource);
        initRatingCommentView();
    }

    @Override
    public Intent getCommentsActivityIntent() {
        Intent i = new Intent(getContext(), RatingCommentsActivity.class);
        // mRatingResult is inherited from the base class and is passed along as it currently
        // stands.
        i.putExtra("ratingResult", mRatingResult);
        return i;
    }
}
