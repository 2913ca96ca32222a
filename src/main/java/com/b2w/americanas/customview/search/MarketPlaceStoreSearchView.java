/*
 * A search view for marketplace stores, built on the shared auto-complete search view with the
 * app's suggestion provider authority. The constructor recolours the inner query field. Submitting
 * a query lets the base class handle it first, then opens the marketplace product grid for that
 * query and records the search in analytics. Suggestion rows come from getItemView, which picks a
 * history or result layout by row type and reuses a recycled view when one is passed in.
 */
package com.b2w.americanas.customview.search;

import android.content.Context;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.b2w.americanas.R;
import com.b2w.americanas.activity.MarketplaceProductGridActivity;
import com.b2w.americanas.providers.AcomAutoCompleteSuggestionProvider;
import com.b2w.droidwork.analytics.AnalyticsHelper;
import com.b2w.droidwork.customview.search.AutoCompleteSearchView;

public class MarketPlaceStoreSearchView extends AutoCompleteSearchView {

    LayoutInflater mInflater;

    public MarketPlaceStoreSearchView(Context context) {
        super(context, new AcomAutoCompleteSuggestionProvider().getAuthority(), 1);
        // Kept as a field so getItemView reuses one inflater for every new row instead of looking
        // it up each time.
        mInflater = LayoutInflater.from(context);
        AutoCompleteTextView textView = ((AutoCompleteTextView) findViewById(R.id.search_src_text));
        textView.setTextColor(getResources().getColor(R.color.text_color_search_view));
        textView.setHintTextColor(getResources().getColor(R.color.text_hint_search_view));
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        super.onQueryTextSubmit(query);
        getContext().startActivity(MarketplaceProductGridActivity.newActivity(getContext(), query, true));
        AnalyticsHelper.getInstance(getContext()).trackSearch(query);
        // Returning true reports that the submit was handled here.
        return true;
    }

    @Override
    public View getItemView(int position, View view, ViewGroup parent, int type, Spanned html) {
        // A recycled view keeps the layout it was first inflated with, so reuse only works if the
        // caller passes back a view of the same row type.
        if (view == null) {
            // type 0 is a recent history entry
            if (type == 0) {
                view = mInflater.inflate(R.layout.item_search_recent_history, parent, false);
            } else {
                view = mInflater.inflate(R.layout.item_search_autocomplete_result, parent, false);
            }
        }
        ((TextView) view).setText(html);
        return view;
    }
}
