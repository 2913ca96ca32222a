/*
 * Feeds rating results into a bucket-based list, showing one RatingReviewsCardView per result. The
 * adapter keeps its own list, filled from the constructor argument. reload appends a page of
 * results and clear empties the list, and each is followed by a redraw.
 */
package com.b2w.droidwork.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.b2w.droidwork.adapter.base.BucketListBaseAdapter;
import com.b2w.droidwork.customview.card.RatingReviewsCardView;
import com.b2w.droidwork.model.product.bazaarvoice.RatingResult;

import java.util.ArrayList;
import java.util.List;

public class ProductRatingAdapter extends BucketListBaseAdapter {
    private Context mContext;
    private List<RatingResult> mRatingResultList = new ArrayList<>();

    public ProductRatingAdapter(Context pContext, List<RatingResult> pRatingResultlist) {
        super(pContext, 1);
        mContext = pContext;
        mRatingResultList.addAll(pRatingResultlist);
    }

    @Override
    public int getCountElements() {
        return mRatingResultList.size();
    }

    @Override
    protected View getBucketElement(int position, View convertView, ViewGroup parent) {
        final RatingResult ratingResult = (RatingResult) getItem(position);

        // A recycled card is reused, and only its rating data is replaced.
        if (convertView == null)
            convertView = new RatingReviewsCardView(mContext);

        ((RatingReviewsCardView) convertView).setRatingResult(ratingResult);
        return convertView;

    }

    @Override
    public Object getItem(int pos) {
        return mRatingResultList.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    public void reload(List<RatingResult> pRatingResultList) {
        // Appends rather than replaces, so clear must be called first to show only the new
        // results.
        mRatingResultList.addAll(pRatingResultList);
        notifyDataSetChanged();
    }

    public void clear() {
        mRatingResultList.clear();
        notifyDataSetChanged();
    }
}
