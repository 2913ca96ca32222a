/*
 * Grid adapter for daily offers. For each position it takes the DailyOffer from the base adapter
 * and fills a DailyOfferListProductCardView with both the offer's product and the offer itself.
 */
package com.b2w.americanas.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.b2w.americanas.customview.card.product.DailyOfferListProductCardView;
import com.b2w.droidwork.adapter.BaseDailyOfferProductCardGridAdapter;
import com.b2w.droidwork.model.dailyoffer.DailyOffer;
import com.b2w.droidwork.model.dailyoffer.DailyOfferList;

public class DailyOfferProductCardGridAdapter extends BaseDailyOfferProductCardGridAdapter {

    public DailyOfferProductCardGridAdapter(Context context, DailyOfferList parsedProduct){
        super(context,parsedProduct);
    }

    @Override
    protected View getBucketElement(int position, View view, ViewGroup viewGroup) {

        DailyOfferListProductCardView cardView = (DailyOfferListProductCardView)view;
        DailyOffer dailyOffer = (DailyOffer) getItem(position);

        if (cardView == null) {
            cardView = new DailyOfferListProductCardView(mContext);
        }

        // Both setters run on every bind, so a reused card is overwritten with the current offer's
        // product and offer data.
        cardView.setProduct(dailyOffer.getProductOffer());
        cardView.setDailyOffer(dailyOffer);
        return cardView;
    }
}
