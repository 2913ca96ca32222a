/*
 * Plugs this app's layout, search sort options and result fragment into the shared search result
 * grid. newActivity passes the search text under "query". init() binds the filter frame, sort
 * spinner, drawer and filter action from the filterable layout into the inherited fields.
 * getSortAdapter fills the spinner with SearchSortParams, and getSearchFragment builds a
 * SearchResultListFragment for a term and query.
 */
package com.b2w.americanas.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.b2w.americanas.R;
import com.b2w.droidwork.adapter.spinner.ParamsSortAdapter;
import com.b2w.americanas.fragment.list.SearchResultListFragment;
import com.b2w.droidwork.activity.filterable.BaseSearchResultGridActivity;
import com.b2w.droidwork.customview.FilterDrawerLayout;
import com.b2w.droidwork.model.enums.sort.SearchSortParams;

public class SearchResultGridActivity extends BaseSearchResultGridActivity {

    public static Intent newActivity(Context context, String query) {
        Intent it = new Intent(context, SearchResultGridActivity.class);
        it.putExtra("query", query);
        return it;
    }

    @Override
    protected void init() {
        setContentView(R.layout.activity_filterable);
        initToolbar();
        mFilterFrameLayout = (FrameLayout) findViewById(R.id.filter_layout);
        mSortParamsSpinner = (Spinner) findViewById(R.id.sort_params_spinner);
        mFilterDrawerLayout = (FilterDrawerLayout) findViewById(R.id.fragment_sliding_pane);
        // The filter action stays visible here, unlike the marketplace grid, which hides it.
        mFilter = (TextView) findViewById(R.id.filter_action);
    }

    @Override
    protected SpinnerAdapter getSortAdapter() {
        // The order of SearchSortParams.values() fixes which sort each spinner position stands
        // for.
        return new ParamsSortAdapter(this, SearchSortParams.values());
    }

    @Override
    protected Fragment getSearchFragment(String searchTerm, String query) {
        return SearchResultListFragment.newInstance(searchTerm, query);
    }
}
