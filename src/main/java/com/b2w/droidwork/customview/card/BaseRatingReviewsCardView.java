/*
 * Base card that shows either a product review (RatingResult) or a comment on one
 * (RatingComments), reading its child views by string identifiers through IdentifierUtils. A
 * subclass constructor must call initRatingView before setRatingResult, or initRatingCommentView
 * before setRatingComments, because the setters use the view fields those methods fill and throw
 * if they are still null. Tapping the comment count starts the Intent that the subclass builds in
 * getCommentsActivityIntent.
 */
package com.b2w.droidwork.customview.card;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.b2w.droidwork.IdentifierUtils;
import com.b2w.droidwork.model.product.bazaarvoice.RatingComments;
import com.b2w.droidwork.model.product.bazaarvoice.RatingResult;

public abstract class BaseRatingReviewsCardView extends BaseCompatCardView {

	/**
	 * Set in both constructors after super has already set the inherited field of the same name;
	 * the methods of this class read this one.
	 */
	protected IdentifierUtils  mIdentifierUtils;
	
	protected RatingResult mRatingResult;

	protected RatingBar mProductRatingBar;
    protected TextView mRatingNickname;
    protected TextView mRatingText;
    protected TextView mRatingUsefulCount;
	protected TextView mUserRecommends;
    protected TextView mStarCount;

    protected TextView mRatingTitle;
    protected TextView mRatingCommentsCount;

    protected TextView mCommentName;
    protected TextView mCommentDate;

	/**
	 * Square corners for every card, whichever constructor inflated the layout.
	 */
	public BaseRatingReviewsCardView(Context context, AttributeSet attrs, String layoutIdentifier) {
		super(context, attrs, layoutIdentifier);

        mIdentifierUtils = IdentifierUtils.getInstance(context);

		this.setRadius(0);

	}

	public BaseRatingReviewsCardView(Context context, AttributeSet attrs, int resource) {
		super(context, attrs, resource);

		mIdentifierUtils = IdentifierUtils.getInstance(context);

		this.setRadius(0);
	}

	/**
	 * Finds the three views that both the review and the comment layouts use; findViewById gives
	 * null for any id not present in the inflated layout.
	 */
	private void init() {
        mRatingText = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("product_rating_text"));
        mRatingCommentsCount = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("product_rating_comments_count"));
        mRatingUsefulCount = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("product_rating_useful_count"));
	}

	/**
	 * Must run after inflation and before setRatingResult, which uses every field looked up here.
	 */
	public void initRatingView() {
		init();

        mRatingTitle = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("product_rating_title"));
        mRatingNickname = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("product_rating_nickname_date"));

        mUserRecommends = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("product_user_recommends"));
        mStarCount = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("product_rating_star_count"));

        mProductRatingBar = (RatingBar) findViewById(mIdentifierUtils.getItemIdByIdentifier("product_rating"));
	}

    /**
     * Must run before setRatingComments, which uses the name and date views plus the text and
     * useful-count views from init.
     */
    public void initRatingCommentView() {
        init();

        mCommentName = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("rating_comment_name"));
        mCommentDate = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("rating_comment_date"));
    }

    public abstract Intent getCommentsActivityIntent();

    /**
     * The Intent is built at click time, so it carries whatever mRatingResult holds when the user
     * taps.
     */
    protected OnClickListener onRatingCommentsClicked() {
        return new OnClickListener() {

            @Override
            public void onClick(View v) {
                getContext().startActivity(getCommentsActivityIntent());
            }
        };
    }

	/**
	 * Stores the result and fills the review views; a null result throws at the first getter call.
	 */
	public void setRatingResult(RatingResult ratingResult) {
        this.mRatingResult = ratingResult;

        this.mRatingTitle.setText(mRatingResult.getTitle());
        this.mRatingText.setText(mRatingResult.getRatingText());

        // intValue truncates, so a rating of 4.7 shows as a star count of 4 while the bar below
        // shows 4.7.
        this.mStarCount.setText(mIdentifierUtils.getStringByIdentifier("rating_star_count", ratingResult.getRating().intValue()));

        if (mRatingResult.isRecommended()) {
            this.mUserRecommends.setVisibility(View.VISIBLE);
        } else {
            this.mUserRecommends.setVisibility(View.GONE);
        }

        this.mRatingNickname.setText(mIdentifierUtils.getStringByIdentifier("rating_nickname_date", mRatingResult.getUserNickname(), mRatingResult.getFormattedDate()));

        // With no positive feedback, the useful-count view keeps the text and visibility it had
        // before, such as from the layout or an earlier call.
        if (mRatingResult.hasPositiveFeedbackCount()) {
            // The int count picks the plural form and the count itself is the format argument, so
            // 1 and 3 can get different wording.
            this.mRatingUsefulCount.setText(mIdentifierUtils.getQuantityStringIdByIdentifier("rating_thumbs_indicator", mRatingResult.getPositiveFeedbackCount().intValue(), mRatingResult.getPositiveFeedbackCount()));
            this.mRatingUsefulCount.setVisibility(View.VISIBLE);
        }

        // The comment count becomes clickable and visible only when comments exist; otherwise its
        // state is left as it was.
        if (mRatingResult.hasComments()) {
            this.mRatingCommentsCount.setOnClickListener(onRatingCommentsClicked());
            this.mRatingCommentsCount.setText(mIdentifierUtils.getQuantityStringIdByIdentifier("rating_comments_count", mRatingResult.getCommentsCount().intValue(), mRatingResult.getCommentsCount()));
            this.mRatingCommentsCount.setBackgroundColor(mIdentifierUtils.getColorByIdentifier("review_box_background"));
            this.mRatingCommentsCount.setVisibility(View.VISIBLE);
        }

        this.mProductRatingBar.setRating(mRatingResult.getRating().floatValue());
    }

    public void setRatingComments(RatingComments ratingComment) {
        this.mCommentName.setText(ratingComment.getUserNickname());
        this.mCommentDate.setText(ratingComment.getFormattedDate());
        this.mRatingText.setText(ratingComment.getCommentText());

        // When feedback exists only the text is set; visibility stays as the layout or an earlier
        // call left it.
        if (ratingComment.hasPositiveFeedbackCount()) {
            this.mRatingUsefulCount.setText(mIdentifierUtils.getQuantityStringIdByIdentifier("rating_thumbs_comments_indicator", ratingComment.getPositiveFeedbackCount().intValue(), ratingComment.getPositiveFeedbackCount()));
        } else {
            this.mRatingUsefulCount.setVisibility(View.GONE);
        }
    }
}
