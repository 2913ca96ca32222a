/*
 * Plain list adapter for rating comments: one RatingReviewsCardView per entry, reusing recycled
 * cards. The comment list is kept as passed, not copied.
 */
package com.b2w.americanas.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.b2w.americanas.customview.card.RatingReviewsCardView;
import com.b2w.droidwork.model.product.bazaarvoice.RatingComments;

import java.util.List;

public class RatingCommentsAdapter extends BaseAdapter {

    private List<RatingComments> mCommentsList;
    private Context mCtx;

    public RatingCommentsAdapter(Context ctx, List<RatingComments> ratingComments){
        this.mCtx = ctx;
        this.mCommentsList = ratingComments;
    }

    @Override
    public Object getItem(int pos) {
        return  mCommentsList.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        RatingComments comments = (RatingComments) getItem(position);

        if(view == null){
            view = new RatingReviewsCardView(mCtx);
        }

        // A recycled view is assumed to be a RatingReviewsCardView created above.
        RatingReviewsCardView card = (RatingReviewsCardView) view;
        card.setRatingComments(comments);

        return view;
    }

    @Override
    public int getCount() {
        // A null list shows no rows; getItem does no such null check.
        return mCommentsList == null ? 0 : mCommentsList.size();
    }
}
