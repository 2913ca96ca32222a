/*
 * Shows a marketplace store's product grid inside the shared filterable screen, with partner sort
 * options and a search box in the toolbar. onCreate reads the title from the launching intent,
 * restores a saved query, and sets the sort spinner so that every selection rebuilds the grid.
 * onNewIntent picks up a new search query and reloads. load() combines mTitle, mQuery and the
 * spinner's current sort into a new CatalogProductListFragment, so those three values decide what
 * the grid shows.
 */
package com.b2w.americanas.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.b2w.americanas.R;
import com.b2w.droidwork.adapter.spinner.ParamsSortAdapter;
import com.b2w.americanas.customview.search.MarketPlaceStoreSearchView;
import com.b2w.americanas.fragment.list.CatalogProductListFragment;
import com.b2w.droidwork.activity.filterable.BaseFilterableActivity;
import com.b2w.droidwork.customview.FilterDrawerLayout;
import com.b2w.droidwork.model.enums.sort.ISortParams;
import com.b2w.droidwork.model.enums.sort.PartnerSortParams;

import org.apache.commons.lang3.StringUtils;

public class MarketplaceProductGridActivity extends BaseFilterableActivity {
    private String mTitle;
    private String mQuery;
    private Bundle bundle;

    /**
     * Carries only the title, so the first load() runs with a null query.
     */
    public static Intent newActivity(Context context, String title) {
        Intent it = new Intent(context, MarketplaceProductGridActivity.class);
        it.putExtra("title", title);
        return it;
    }

    /**
     * The query here is read only by onNewIntent. onCreate reads only "title", which this intent
     * leaves unset.
     */
    public static Intent newActivity(Context context, String query, Boolean isMarketplace) {
        Intent it = new Intent(context, MarketplaceProductGridActivity.class);
        it.putExtra("query", query);
        it.putExtra("marketPlace", isMarketplace);
        return it;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The saved query is read back in onCreate. The title is re-read from the intent instead.
        outState.putString("title", mTitle);
        outState.putString("query", mQuery);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires the launching intent to have extras. Both factories always add at least one.
        bundle = getIntent().getExtras();
        mTitle = bundle.getString("title");
        setTitle(mTitle);
        if (savedInstanceState != null) {
            mQuery = savedInstanceState.getString("query");
        }

        mSortParamsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                load();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Only a fresh start loads right away, with no query. A restored instance skips this
        // initial load.
        if (savedInstanceState == null) {
            load();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
        // Falls back to an empty Bundle, so an intent without extras yields a null query instead
        // of throwing.
        bundle = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        mQuery = bundle.getString("query");

        // A blank or missing query leaves the current grid as it is.
        if (StringUtils.isNotBlank(mQuery)) {
            load();
        }

        super.onNewIntent(intent);
    }

    private void load() {
        // Each call builds a new fragment from the current title, query and sort. Calling it again
        // rebuilds the grid with whatever state holds at that moment.
        setFragment("result_grid_layout", CatalogProductListFragment.newInstance(mTitle, mQuery, getSelectedSort()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_marketplace_catalog, menu);

        MenuItem marketPlaceSearch = menu.findItem(R.id.action_marketplace_search);

        MarketPlaceStoreSearchView searchView = (MarketPlaceStoreSearchView) marketPlaceSearch.getActionView();
        // The hint is formatted with the store title, so the search box names the store being
        // browsed.
        searchView.setQueryHint(getString(R.string.menu_search_marketplace_store, mTitle));

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Binds the view to the searchable configuration registered for this activity's component.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setMenuItem(marketPlaceSearch);

        return true;
    }

    @Override
    protected void init() {
        setContentView(R.layout.activity_filterable);
        initToolbar();
        removeToolbarShadow();
        mFilterFrameLayout = (FrameLayout) findViewById(R.id.filter_layout);
        mSortParamsSpinner = (Spinner) findViewById(R.id.sort_params_spinner);
        mFilterDrawerLayout = (FilterDrawerLayout) findViewById(R.id.fragment_sliding_pane);
        mFilter = (TextView) findViewById(R.id.filter_action);
        // The filter action is hidden, matching the empty loadFiltered below.
        mFilter.setVisibility(View.GONE);
    }

    @Override
    protected boolean hasCart() {
        return false;
    }

    @Override
    public void loadFiltered(String params) {

    }

    @Override
    protected ISortParams getSelectedSort() {
        // The spinner position indexes straight into PartnerSortParams.values(). This lines up
        // because getSortAdapter builds the spinner from the same array in the same order, so
        // position 2 picks the third constant.
        return PartnerSortParams.values()[mSortParamsSpinner.getSelectedItemPosition()];
    }

    @Override
    protected SpinnerAdapter getSortAdapter() {
        return new ParamsSortAdapter(this, PartnerSortParams.values());
    }
}
