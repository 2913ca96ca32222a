/*
 * Supplies daily offers to a bucket-based list adapter. The element count comes from the whole
 * offer list, items are looked up by position in the list of valid offers, and each position
 * doubles as its item id.
 */
package com.b2w.droidwork.adapter;

import android.content.Context;

import com.b2w.droidwork.adapter.base.BucketListBaseAdapter;
import com.b2w.droidwork.model.dailyoffer.DailyOfferList;

public abstract class BaseDailyOfferProductCardGridAdapter extends BucketListBaseAdapter {

    protected Context           mContext;
    /**
     * The empty default is replaced by whatever the constructor receives.
     */
    protected DailyOfferList    mDailyOfferList     = new DailyOfferList();


    public BaseDailyOfferProductCardGridAdapter( Context context, DailyOfferList dailyOffers ){
        super( context, 1 );

        mContext = context;
        mDailyOfferList = dailyOffers;
    }

    @Override
    public int getCountElements() {
        return mDailyOfferList.size();
    }

    @Override
    public Object getItem(int pos) {
        return mDailyOfferList.getValidDailyOfferList().get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

}
