/*
 * Shows the reviews of a product: a RatingReviewsCardView that summarizes the RatingResult passed
 * in the "ratingResult" extra sits as the header above a ListView of its comments.
 * mRatingResultCard and mListView are fields inherited from BaseRatingCommentsActivity.
 */
package com.b2w.droidwork.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import com.b2w.droidwork.R;
import com.b2w.droidwork.adapter.RatingCommentsAdapter;
import com.b2w.droidwork.customview.card.RatingReviewsCardView;
import com.b2w.droidwork.model.product.bazaarvoice.RatingResult;

/**
 * Tela de Todas avaliações de um produto
 */
public class RatingCommentsActivity extends BaseRatingCommentsActivity {

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);

        setContentView(mIdentifierUtils.getLayoutByIdentifier("activity_rating_comments"));
        mToolbar = (Toolbar) findViewById(mIdentifierUtils.getItemIdByIdentifier("toolbar"));
        mToolbar.setNavigationIcon(R.drawable.ic_exit);
        setSupportActionBar(mToolbar);

        // The "ratingResult" extra is required; if it is missing, the later getCommentsList call
        // fails.
        RatingResult ratingResult = ((RatingResult) getIntent().getExtras().get("ratingResult"));

        // Built in code and added as a list header, so the summary scrolls away together with the
        // comments.
        mRatingResultCard = new RatingReviewsCardView(this);
        mRatingResultCard.setRatingResult(ratingResult);
        mRatingResultCard.setCardBackgroundColor(mIdentifierUtils.getColorByIdentifier("window_background"));
        // INVISIBLE hides the comment count but keeps its space in the card layout, and zero
        // elevation with the window background colour makes the card sit flat on the screen.
        mRatingResultCard.findViewById(mIdentifierUtils.getItemIdByIdentifier("product_rating_comments_count")).setVisibility(View.INVISIBLE);
        mRatingResultCard.setCardElevation(0);

        mListView = (ListView) findViewById(mIdentifierUtils.getItemIdByIdentifier("rating_comments_list"));
        mListView.addHeaderView(mRatingResultCard);
        mListView.setAdapter(new RatingCommentsAdapter(this, ratingResult.getCommentsList()));
    }

}
