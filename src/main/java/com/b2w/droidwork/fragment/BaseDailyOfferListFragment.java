/*
 * Base for daily-offer list fragments. When the shared static list has been set, loadData shows
 * content through the subclass's setAdapter; otherwise it hides content and marks it empty.
 * getEmptyViewResource supplies a no-product layout whose text view holds an HTML-formatted
 * message.
 */
package com.b2w.droidwork.fragment;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.b2w.droidwork.fragment.list.BaseListFragment;
import com.b2w.droidwork.model.dailyoffer.DailyOfferFragmentModel;
import com.b2w.droidwork.model.dailyoffer.DailyOfferList;

public abstract class BaseDailyOfferListFragment extends BaseListFragment<DailyOfferFragmentModel> {

    /**
     * Static, so one list is shared by every instance of every subclass; loadData only checks it
     * for null.
     */
    protected static DailyOfferList mDailyOfferList;

    @Override
    public View getEmptyViewResource() {
        View view = LayoutInflater.from(getActivity()).inflate(mIdentifierUtils.getLayoutByIdentifier("fragment_no_product"), mListView, false);
        CharSequence msg = Html.fromHtml(mIdentifierUtils.getStringByIdentifier("message_no_product_daily_offer"));
        ((TextView) view.findViewById(mIdentifierUtils.getItemIdByIdentifier("textView"))).setText(msg);
        return view;
    }

    @Override
    public void loadData() {
        if (mDailyOfferList != null) {
            setAdapter();
            setContentShown(true);
            setContentEmpty(false);
        } else {
            setContentShown(false);
            setContentEmpty(true);
        }
    }

    public abstract void setAdapter();
}
