/*
 * Shows product rating results as RatingReviewsCardView cards in a bucket list, passing 1 to the
 * base adapter. The constructor copies the given results into its own list. reload appends more
 * results and clear empties the list, and each is followed by a refresh.
 */
package com.b2w.americanas.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.b2w.americanas.customview.card.RatingReviewsCardView;
import com.b2w.droidwork.adapter.base.BucketListBaseAdapter;
import com.b2w.droidwork.model.product.bazaarvoice.RatingResult;

import java.util.ArrayList;
import java.util.List;

public class ProductRatingAdapter extends BucketListBaseAdapter {

    private Context mContext;
    private List<RatingResult> mRatingResultList;

    public ProductRatingAdapter(Context context, List<RatingResult> ratingResultList){
        super(context, 1);

        mRatingResultList = new ArrayList<>();
        mContext = context;

        // The given list is copied, so later changes to the caller's list do not reach the
        // adapter.
        mRatingResultList.addAll(ratingResultList);
    }

    @Override
    public int getCountElements() {
        return mRatingResultList.size();
    }

    @Override
    protected View getBucketElement(int position, View view, ViewGroup viewGroup) {
        RatingResult ratingResult = (RatingResult) getItem(position);

        // A recycled view is assumed to be a RatingReviewsCardView; null means a new card is
        // built.
        RatingReviewsCardView ratingReviewsCardView = (RatingReviewsCardView) view;

        if (ratingReviewsCardView == null){
            ratingReviewsCardView = new RatingReviewsCardView(mContext);
        }

        ratingReviewsCardView.setRatingResult(ratingResult);

        return ratingReviewsCardView;
    }

    @Override
    public Object getItem(int pos) {
        return mRatingResultList.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    public void reload(List<RatingResult> ratingResultList){
        // Adds to the existing results rather than replacing them; 10 results plus a reload of 10
        // gives 20 rows. Call clear first to start over.
        mRatingResultList.addAll(ratingResultList);
        notifyDataSetChanged();
    }

    public void clear(){
        mRatingResultList.clear();
        notifyDataSetChanged();
    }
}
