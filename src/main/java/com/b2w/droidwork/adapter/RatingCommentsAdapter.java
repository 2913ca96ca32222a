/*
 * Feeds rating comments into a bucket-based list, drawing each comment as a RatingReviewsCardView
 * built from the comment card layout. The list passed to the constructor is kept as given, and a
 * null list yields zero elements.
 */
package com.b2w.droidwork.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.b2w.droidwork.IdentifierUtils;
import com.b2w.droidwork.adapter.base.BucketListBaseAdapter;
import com.b2w.droidwork.customview.card.RatingReviewsCardView;
import com.b2w.droidwork.model.product.bazaarvoice.RatingComments;

import java.util.List;

public class RatingCommentsAdapter extends BucketListBaseAdapter {
    private Context mContext;
    private List<RatingComments> mCommentsList;
    private IdentifierUtils mIdentifierUtils;

    public RatingCommentsAdapter(Context pContext, List<RatingComments> pRatingCommentsList) {
        super(pContext, 1);
        mContext = pContext;
        mCommentsList = pRatingCommentsList;
        mIdentifierUtils = IdentifierUtils.getInstance(mContext);
    }

    @Override
    public Object getItem(int position) {
        // Positions index the constructor's list directly.
        return mCommentsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    protected View getBucketElement(int position, View convertView, ViewGroup parent) {
        RatingComments ratingComments = (RatingComments) getItem(position);
        // A new card gets the comment layout, resolved by name through IdentifierUtils. A recycled
        // card keeps its layout and only receives new comment data.
        if (convertView == null)
            convertView = new RatingReviewsCardView(mContext, null, mIdentifierUtils.getLayoutByIdentifier("view_card_rating_comment"));
        ((RatingReviewsCardView) convertView).setRatingComments(ratingComments);
        return convertView;
    }

    @Override
    public int getCountElements() {
        return mCommentsList == null ? 0 : mCommentsList.size();
    }
}
