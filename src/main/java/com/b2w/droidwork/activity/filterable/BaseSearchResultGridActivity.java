/*
 * Runs a product search screen whose query comes from the "query" intent extra or from saved
 * state. A BehaviorSubject of request strings drives the grid: each emitted string is stored as
 * mLastUrl, then passed on the main thread to load, which asks the subclass for a result fragment.
 * Results come back through onNext, which unlocks the filter drawer and rebuilds the filter
 * fragment from the facets. Later sort changes and loadFiltered push new strings into the same
 * subject. App Indexing views are opened in onStart and ended in onStop.
 */
package com.b2w.droidwork.activity.filterable;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;

import com.b2w.droidwork.analytics.AnalyticsHelper;
import com.b2w.droidwork.fragment.filter.FilterFragment;
import com.b2w.droidwork.model.enums.sort.ISortParams;
import com.b2w.droidwork.model.enums.sort.SearchSortParams;
import com.b2w.droidwork.model.search.SearchResultList;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subjects.BehaviorSubject;

public abstract class BaseSearchResultGridActivity extends BaseFilterableActivity implements Observer<SearchResultList> {

    /**
     * First request for a query: the raw query, then JSON format, then the sort type. For example,
     * query shoes with sort type 1 gives "shoes&format=json&sort_type=1".
     */
    private static final String SEARCH_FORMAT = "%s&format=json&sort_type=%s";
    private static final String SORT_FORMAT = "%s&sort_type=%s";
    /**
     * Matches one sort_type parameter whose value is a single digit; getFormattedQuery strips the
     * first match before appending the new sort.
     */
    private static final String SEARCH_QUERY_REGEX = "&sort_type=\\d";
    protected Fragment mFilterFragment;
    protected BehaviorSubject<String> mSearchSubject;
    /**
     * Stays true until the first result list reaches onNext, so spinner selections made before
     * then, such as the initial one, do not trigger a reload.
     */
    private Boolean mFirstTime = true;
    private String mLastUrl;
    private String mQuery;
    /**
     * Last positive total from a result list; shown in the title while the filter drawer is open.
     */
    private Integer mTotalSearchCount = 0;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the query is saved; onCreate rebuilds an intent from it so that handleIntent starts
        // the search again.
        outState.putString("query", mQuery);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The fresh intent carries only the saved query and must be set before handleIntent
            // reads the extras.
            Intent intent = new Intent();
            intent.putExtra("query", savedInstanceState.getString("query"));
            setIntent(intent);
        }

        mSortParamsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (!mFirstTime) {
                    mSearchSubject.onNext(getFormattedQuery());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        handleIntent();

        mClient = new GoogleApiClient.Builder(this).addApi(AppIndex.APP_INDEX_API).build();
        mBaseDomain = mIdentifierUtils.getStringByIdentifier("base_domain_name");
        mBasePackageName = mIdentifierUtils.getStringByIdentifier("base_package_name");
        mDeepLinkProtocol = mIdentifierUtils.getStringByIdentifier("deep_link_protocol");
    }

    private Uri appUri;
    private GoogleApiClient mClient;
    private String mBasePackageName;
    private String mBaseDomain;
    private String mDeepLinkProtocol;

    @Override
    protected void onStart() {
        super.onStart();

        appUri = Uri.parse("android-app://" + mBasePackageName + "/" + mDeepLinkProtocol + "/" + mBaseDomain + "/busca/" + Uri.encode(mQuery));
        Uri webUrl = Uri.parse("http://" + mBaseDomain + "/busca.php?q=" + Uri.encode(mQuery));
        String searchPrefix = mIdentifierUtils.getStringByIdentifier("app_autocomplete_search_prefix");

        mClient.connect();
        AppIndex.AppIndexApi.view(mClient, this, appUri, searchPrefix + " " + mQuery, webUrl, null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppIndex.AppIndexApi.viewEnd(mClient, this, appUri);
        mClient.disconnect();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Replacing the intent lets handleIntent compare the new query with the current one; a
        // repeat of the same query leaves the screen as it is.
        setIntent(intent);
        handleIntent();
    }

    private void handleIntent() {
        Bundle extras = getIntent().getExtras();
        // Runs only when the extras carry a query different from the current one; on the first
        // call mQuery is null, so any extras pass.
        if (extras != null && (mQuery == null || !mQuery.equals(extras.getString("query")))) {

            mQuery = extras.getString("query");
            setTitle(mQuery);
            // A new subject seeded with the first request, so the subscription below receives it
            // at once and loads the grid.
            mSearchSubject = BehaviorSubject.create(getFirstQuery());
            // The drawer stays locked shut until onNext has built a filter fragment from real
            // facets.
            mFilterDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            mFilterDrawerLayout.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {
                    // The first slide of an opening shows the action icons and rebuilds the menu
                    // once; later slide events only change their alpha.
                    if (!mIconVisible) {
                        mIconVisible = true;
                        supportInvalidateOptionsMenu();
                    }

                    setActionIconAlpha(slideOffset);
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    mIconVisible = false;
                    mHasBackButton = false;
                    // While the drawer is open the title shows the result count instead of the
                    // query; closing restores the query.
                    setTitle(mIdentifierUtils.getQuantityStringIdByIdentifier("search_results_title_count", mTotalSearchCount, mTotalSearchCount));
                    supportInvalidateOptionsMenu();
                }

                @Override
                public void onDrawerClosed(View drawerView) {
                    mIconVisible = true;
                    mHasBackButton = true;
                    setTitle(mQuery);
                    supportInvalidateOptionsMenu();
                }
            });

            mSearchSubject
                    .doOnNext(new Action1<String>() {
                        @Override
                        public void call(String searchQueryParams) {
                            // Recorded before the hop to the main thread, so getFormattedQuery
                            // works from the most recent request.
                            mLastUrl = searchQueryParams;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(this.<String>bindToLifecycle())
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String searchQueryParams) {
                            load(searchQueryParams);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    });
        }
    }

    private void setActionIconAlpha(float slideOffset) {
        // slideOffset runs from 0 (closed) to 1 (open), so the icons fade as the drawer opens. At
        // 0.25, (1 - 0.25) * 255 = 191.25 truncates to 191, giving a view alpha of about 0.75 and
        // a drawable alpha of 191.
        int iconAlpha = new Float((1 - slideOffset) * 255).intValue();
        mCartMenuView.setAlpha(iconAlpha / 255f);
        mSearchIconDrawable.setAlpha(iconAlpha);
    }

    private void load(String searchQueryParams) {
        supportInvalidateOptionsMenu();
        // Removes every "?query=" occurrence, so the subclass receives only the parameter string
        // next to the query.
        Fragment fragment = getSearchFragment(mQuery, searchQueryParams.replace("?query=", ""));
        setFragment("result_grid_layout", fragment);
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
    }

    @Override
    public void onNext(SearchResultList searchResultList) {
        mFirstTime = false;
        // A zero total keeps the previous count, so a filter with no hits still shows the last
        // non-zero count.
        if (searchResultList.getTotalResultCount() > 0) {
            mTotalSearchCount = searchResultList.getTotalResultCount();
        }

        if (mFilterDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            setTitle(mIdentifierUtils.getQuantityStringIdByIdentifier("search_results_title_count", mTotalSearchCount, mTotalSearchCount));
        }

        mFilterDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

        // The filter fragment is rebuilt from each result's combined facets, so it follows the
        // latest request.
        mFilterFragment = FilterFragment.newInstance(searchResultList.getCombinedFacets());
        setFragment("filter_layout", mFilterFragment);

        supportInvalidateOptionsMenu();
        AnalyticsHelper.getInstance(this).trackADBMobileSearch(mQuery, getSelectedSort().getSortTitle(), searchResultList);
    }

    @Override
    public void onBackPressed() {
        resetIcons();
        super.onBackPressed();
    }

    @Override
    public void loadFiltered(String facets) {
        // The facets string becomes the next request as-is and also the new mLastUrl, so a later
        // sort change is applied on top of the chosen filters.
        mSearchSubject.onNext(facets);
    }

    protected abstract Fragment getSearchFragment(String query, String params);

    private String getFirstQuery() {
        return String.format(SEARCH_FORMAT, mQuery, getSelectedSort().getSortType());
    }

    private String getFormattedQuery() {
        // With a previous request, the old sort_type is removed and the new one appended. For
        // example, "shoes&format=json&sort_type=1" with sort 3 becomes
        // "shoes&format=json&sort_type=3".
        return mLastUrl != null ? String.format(SORT_FORMAT, mLastUrl.replaceFirst(SEARCH_QUERY_REGEX, ""), getSelectedSort().getSortType()) : String.format(SORT_FORMAT, "", "", getSelectedSort().getSortType());
    }

    @Override
    protected ISortParams getSelectedSort() {
        // The spinner position indexes SearchSortParams.values(), so the spinner entries must be
        // in the same order as the enum constants.
        return SearchSortParams.values()[mSortParamsSpinner.getSelectedItemPosition()];
    }

}
