/*
 * Lists a product's rating comments below a summary card. It reads the RatingResult passed under
 * "ratingResult", shows it in a RatingReviewsCardView set as the list header, and feeds its
 * comment list to RatingCommentsAdapter.
 */
package com.b2w.americanas.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import com.b2w.americanas.R;
import com.b2w.americanas.adapter.RatingCommentsAdapter;
import com.b2w.americanas.customview.card.RatingReviewsCardView;
import com.b2w.droidwork.activity.BaseRatingCommentsActivity;
import com.b2w.droidwork.model.product.bazaarvoice.RatingResult;

public class RatingCommentsActivity extends BaseRatingCommentsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating_comments);

        // Requires the intent to carry extras holding a RatingResult. The cast and the later
        // getCommentsList call depend on it.
        RatingResult result = (RatingResult) this.getIntent().getExtras().get("ratingResult");

        mRatingResultCard = new RatingReviewsCardView(this);
        mRatingResultCard.setRatingResult(result);
        mRatingResultCard.setBackgroundDrawable(null);
        // INVISIBLE hides the comment count while keeping its space in the card's layout, unlike
        // GONE.
        mRatingResultCard.findViewById(R.id.product_rating_comments_count).setVisibility(View.INVISIBLE);

        mListView = (ListView) findViewById(R.id.rating_comments_list);
        // The header is added before setAdapter, which ListView required before Android 4.4.
        mListView.addHeaderView(mRatingResultCard);
        mListView.setAdapter(new RatingCommentsAdapter(this, result.getCommentsList()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    protected boolean hasCart() {
        return false;
    }
}
