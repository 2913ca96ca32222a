/*
 * Wraps a Serializable DailyOfferList, keeping the empty default list unless the given list is
 * non-null and has offers, so the constructor never leaves the field null.
 */
package com.b2w.droidwork.model.dailyoffer;

import java.io.Serializable;

public class DailyOfferFragmentModel implements Serializable {

    DailyOfferList mDailyOfferList = new DailyOfferList();

    public DailyOfferFragmentModel(DailyOfferList offers) {
        if(offers != null && offers.hasOffers()){
            this.mDailyOfferList = offers;
        }
    }
    public DailyOfferList getDailyOfferList() {
        return mDailyOfferList;
    }
    public Boolean hasOffers(){
        return this.mDailyOfferList.hasOffers();
    }
}
