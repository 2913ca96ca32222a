package com.b2w.droidwork.fragment.list;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.b2w.droidwork.IdentifierUtils;
import com.b2w.droidwork.analytics.AnalyticsHelper;
import com.b2w.droidwork.fragment.custom.CustomProgressFragment;
import com.b2w.droidwork.network.service.CatalogApiService;
import com.b2w.droidwork.network.service.SearchApiService;

/**
 * Subclasses implement loadData, which runs on every onStart. They can override the layout, the
 * list id and the analytics key.
 */
public abstract class BaseListFragment<T> extends CustomProgressFragment<T> {
    protected ListView mListView;
    protected Toolbar mToolbar;
    protected View mFooterView;

    protected IdentifierUtils mIdentifierUtils;
    protected CatalogApiService mCatalogApiService;
    protected SearchApiService mSearchApiService;

    /**
     * List Fragment control variables
     */
    protected Boolean mHasMoreToLoad = false;
    /**
     * Both flags start false, so shouldLoadMoreItems returns false until a subclass sets
     * mHasMoreToLoad.
     */
    protected Boolean mRequestInFlight = false;

    /**
     * This method should implement the logic to load the data to be shown by the fragment
     */
    @Override
    public abstract void loadData();

    @Override
    public void onStart() {
        super.onStart();
        // This runs after super, on every start, so loadData must tolerate being called again.
        loadData();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mCatalogApiService = new CatalogApiService(activity);
        mSearchApiService = new SearchApiService(activity);
        mIdentifierUtils = IdentifierUtils.getInstance(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(getListLayoutResource(), container, false);
        mListView = (ListView) mView.findViewById(getListIdResource());
        // With clipping off, items scroll through the list padding instead of being cut at it.
        mListView.setClipToPadding(false);
        // Passing the list as parent with attach false gives the footer list layout params without
        // adding it.
        mFooterView = inflater.inflate(mIdentifierUtils.getLayoutByIdentifier("item_footer_view"), mListView, false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        setContentView(mView);
        // Content stays hidden behind the progress state until loading finishes.
        setContentShown(false);
        setEmptyView(getActivity(), mIdentifierUtils.getLayoutByIdentifier("fragment_no_connection"));
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Checks whether the end of the list was reached and more items can be requested.
     *
     * @return true if should load more itens.
     */
    protected Boolean shouldLoadMoreItems(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: first 10, visible 5, total 15 gives 15 >= 15. More is requested only if
        // mHasMoreToLoad is true and no request is in flight.
        return (firstVisibleItem + visibleItemCount >= totalItemCount) && mHasMoreToLoad && !mRequestInFlight;
    }

    protected int getListLayoutResource() {
        return mIdentifierUtils.getLayoutByIdentifier("fragment_product_list");
    }

    protected int getListIdResource() {
        return mIdentifierUtils.getItemIdByIdentifier("product_list");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A pager can mark the fragment visible before it is attached, when there is nothing to
        // read the key with.
        if (isVisibleToUser && isAdded()) {
            // A key of 0 means the screen is not tracked. Subclasses return a string resource id
            // to enable tracking.
            if (getAnalyticsKey() > 0) {
                AnalyticsHelper.getInstance(getActivity()).trackScreen(getString(getAnalyticsKey()));
            }
        }
    }

    public int getAnalyticsKey() {
        return 0;
    }

    protected void removeListPadding() {
        // Ajusting the padding for this ListView
        mListView.setPadding(0, 0, 0, 0);
    }
}
