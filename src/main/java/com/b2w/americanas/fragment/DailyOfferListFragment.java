/*
 * Shows a daily offer list with the card grid adapter in the base fragment's list view.
 * newInstance writes the list into a field from a static method, so that field is static, and the
 * latest call sets the list for every instance.
 */
package com.b2w.americanas.fragment;

import com.b2w.americanas.adapter.DailyOfferProductCardGridAdapter;
import com.b2w.droidwork.fragment.BaseDailyOfferListFragment;
import com.b2w.droidwork.model.dailyoffer.DailyOfferList;

public class DailyOfferListFragment extends BaseDailyOfferListFragment {

    public static DailyOfferListFragment newInstance(DailyOfferList dailyOfferList) {
        mDailyOfferList = dailyOfferList;
        return new DailyOfferListFragment();
    }

    @Override
    public void setAdapter() {
        mListView.setAdapter(new DailyOfferProductCardGridAdapter(getActivity(), mDailyOfferList));
    }

}
