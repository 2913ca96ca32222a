/*
 * Concrete rating card: the two-argument constructor inflates the review layout and binds review
 * views, while the resource constructor binds comment views instead. Tapping the comment count
 * opens RatingCommentsActivity.
 */
package com.b2w.droidwork.customview.card;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import com.b2w.droidwork.activity.RatingCommentsActivity;

public class RatingReviewsCardView extends BaseRatingReviewsCardView {
	
	public RatingReviewsCardView(Context context) {
		this(context, null);
	}

    public RatingReviewsCardView(Context c, AttributeSet attr) {
        super(c, attr, "view_card_rating_result");

        initRatingView();
    }

    public RatingReviewsCardView(Context c, AttributeSet attr, int resource) {
        super(c, attr, resource);

        initRatingCommentView();
    }
	
	@Override
    public Intent getCommentsActivityIntent() {
	    Intent intent = new Intent(getContext(), RatingCommentsActivity.class);
	    // Holds null unless setRatingResult ran before the tap.
	    intent.putExtra("ratingResult", mRatingResult);

	    return intent;
    }
}
