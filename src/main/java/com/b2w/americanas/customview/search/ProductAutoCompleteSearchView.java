/*
 * A product search view built on the shared auto-complete search view. On submit it lets the base
 * class process the query, starts the search result grid with the query as an intent extra and
 * tracks the search. getItemView inflates a history or suggestion row by type. getObservable
 * exposes the base class's publishSubject as a plain Observable, so callers can subscribe but
 * cannot push values into it.
 */
package com.b2w.americanas.customview.search;

import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.b2w.americanas.R;
import com.b2w.americanas.activity.SearchResultGridActivity;
import com.b2w.americanas.providers.AcomAutoCompleteSuggestionProvider;
import com.b2w.droidwork.analytics.AnalyticsHelper;
import com.b2w.droidwork.customview.search.AutoCompleteSearchView;

import rx.Observable;

public class ProductAutoCompleteSearchView extends AutoCompleteSearchView {

    public ProductAutoCompleteSearchView(Context context) {
        super(context, new AcomAutoCompleteSuggestionProvider().getAuthority(), 1);
        AutoCompleteTextView textView = ((AutoCompleteTextView) findViewById(R.id.search_src_text));
        textView.setTextColor(getResources().getColor(R.color.text_color_search_view));
        textView.setHintTextColor(getResources().getColor(R.color.text_hint_search_view));
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        super.onQueryTextSubmit(query);
        Intent intent = new Intent(getContext(), SearchResultGridActivity.class);
        // The result activity receives the query under the literal key "query".
        intent.putExtra("query", query);
        getContext().startActivity(intent);
        AnalyticsHelper.getInstance(getContext()).trackSearch(query);
        return true;
    }

    @Override
    public View getItemView(int position, View view, ViewGroup parent, int type, Spanned html) {
        if (view == null) {
            // type 0 is a recent history entry
            if ( type == 0) {
                // The inflater is looked up from the context for each new row, unlike the
                // marketplace view, which keeps it in a field.
                view = LayoutInflater.from(getContext()).inflate(R.layout.item_search_recent_history, parent, false);
            } else {
                view = LayoutInflater.from(getContext()).inflate(R.layout.item_search_autocomplete_result, parent, false);
            }
        }
        ((TextView) view).setText(html);
        return view;
    }

    public Observable<String> getObservable() {
        // asObservable hides the subject's identity, so subscribers cannot cast it back and emit.
        return publishSubject.asObservable();
    }
}
