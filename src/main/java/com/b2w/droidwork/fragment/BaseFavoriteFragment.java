/*
 * Lists the user's favorite products in a vertical RecyclerView with a sort spinner above it.
 * onCreate registers a listener on the favorite service that calls refreshView, and onDestroy
 * removes it; refreshView also runs when the view is created and when the page becomes visible.
 * refreshView either loads data, when favorites exist, or swaps in the no-favorite view. loadData
 * subscribes this fragment to the service's list; onNext keeps only locally stored favorites,
 * attaches the subclass's adapter, and onCompleted then titles the action bar with the count.
 */
package com.b2w.droidwork.fragment;

import android.os.Bundle;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.b2w.droidwork.DimensionUtils;
import com.b2w.droidwork.activity.BaseActionBarActivity;
import com.b2w.droidwork.adapter.BaseFavoriteListAdapter;
import com.b2w.droidwork.adapter.spinner.FavoriteParamsSortAdapter;
import com.b2w.droidwork.analytics.AnalyticsHelper;
import com.b2w.droidwork.application.B2WApplication;
import com.b2w.droidwork.database.FavoriteRealm;
import com.b2w.droidwork.fragment.custom.CustomProgressFragment;
import com.b2w.droidwork.model.enums.sort.FavoriteListSortParams;
import com.b2w.droidwork.model.enums.sort.ISortParams;
import com.b2w.droidwork.model.factory.SortFactory;
import com.b2w.droidwork.model.freight.Freight;
import com.b2w.droidwork.model.product.favorite.Favorite;
import com.b2w.droidwork.model.product.favorite.FavoriteList;
import com.b2w.droidwork.network.service.FavoriteProductService;
import com.b2w.droidwork.recyclerview.decoration.InsetMarginItemDecoration;

import io.realm.RealmChangeListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.BehaviorSubject;

public abstract class BaseFavoriteFragment extends CustomProgressFragment<FavoriteList> {
    private static final String SCREEN_NAME = "Favoritos";

    protected FavoriteList mFavoriteList = new FavoriteList();
    protected BehaviorSubject<Freight> mFreightSubject = BehaviorSubject.create();
    protected FavoriteRealm mFavoriteItemDatabase = new FavoriteRealm();
    private BaseFavoriteListAdapter mFavoriteAdapter;
    private RecyclerView mRecyclerView;
    private AppCompatSpinner mSortParamsSpinner;
    /**
     * Null means no visibility hint has arrived yet; onViewCreated then refreshes as if visible.
     */
    private Boolean mIsVisibleToUser = null;
    private FavoriteProductService mFavoriteProductService;
    private RealmChangeListener mRealmListener;
    /**
     * Set to true by the spinner's first onItemSelected and never reset, so every later selection
     * reloads.
     */
    private Boolean mShouldLoadData = false;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Pairs with addChangeListener in onCreate; without it the listener stays registered and
        // refreshView remains reachable after the fragment is destroyed.
        mFavoriteProductService.removeChangeListener(mRealmListener);

        super.onDestroy();
    }

    @Override
    public void onCompleted() {
        // The title is set before the base completion handling and reflects the size of the
        // just-filtered mFavoriteList.
        setTitle();

        super.onCompleted();
    }

    private void refreshView() {
        // Change callbacks can arrive while the fragment is detached, and the work below needs
        // getActivity.
        if (isAdded()) {
            if (mFavoriteProductService.hasFavorite()) {
                // Puts the list layout back in case the empty view replaced it earlier; mView is
                // null before onCreateView.
                if (mView != null) {
                    setContentView(mView);
                }

                loadData();
            } else {
                setContentView(getEmptyViewResource());
                setContentShown(true);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFavoriteProductService = new FavoriteProductService(getActivity());
        mRealmListener = new RealmChangeListener() {
            @Override
            public void onChange() {
                refreshView();
            }
        };

        mFavoriteProductService.addChangeListener(mRealmListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is only kept in mView here; the base onCreateView builds the returned view,
        // and refreshView later hands mView to setContentView.
        mView = inflater.inflate(mIdentifierUtils.getLayoutByIdentifier("fragment_favorite"), container, false);
        mSortParamsSpinner = (AppCompatSpinner) mView.findViewById(mIdentifierUtils.getItemIdByIdentifier("favorite_sort_spinner"));

        mRecyclerView = (RecyclerView) mView.findViewById(mIdentifierUtils.getItemIdByIdentifier("recycler_view"));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mRecyclerView.addItemDecoration(new InsetMarginItemDecoration(0, 0, 0, 1));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setPadding(0, 0, 0, DimensionUtils.dimenInPixels(getActivity(), 20));

        initSortParamAdapter();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void initSortParamAdapter() {
        // With the feature on, the full values() array is offered, so BLACK_FRIDAY's ordinal is
        // also its spinner position and it is preselected.
        if (B2WApplication.getFeatureByService("black_friday_favorite").isEnabled()) {
            mSortParamsSpinner.setAdapter(new FavoriteParamsSortAdapter(getActivity(), FavoriteListSortParams.values()));
            mSortParamsSpinner.setSelection(FavoriteListSortParams.BLACK_FRIDAY.ordinal());
        } else {
            // Otherwise BLACK_FRIDAY is dropped by comparing sort titles, so any value sharing its
            // title is dropped too.
            FavoriteListSortParams[] allParams = FavoriteListSortParams.values();
            List<FavoriteListSortParams> allSortParamsWithoutBlackFriday = new ArrayList<>();

            for (FavoriteListSortParams value : allParams) {
                if (!FavoriteListSortParams.BLACK_FRIDAY.getSortTitle().equals(value.getSortTitle())) {
                    allSortParamsWithoutBlackFriday.add(value);
                }
            }

            mSortParamsSpinner.setAdapter(new FavoriteParamsSortAdapter(getActivity(), allSortParamsWithoutBlackFriday.toArray(new FavoriteListSortParams[allSortParamsWithoutBlackFriday.size()])));
        }

        mSortParamsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first selection comes from the initial setup and does not reload
                if (mShouldLoadData) {
                    loadData();
                }

                mShouldLoadData = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Refreshes when no hint has been received or the last hint was visible; a hidden page
        // waits for setUserVisibleHint(true) instead.
        if (mIsVisibleToUser == null || mIsVisibleToUser) {
            refreshView();
        }
    }

    @Override
    public void loadData() {
        // Results reach onNext on the main thread, and bindToLifecycle ends the subscription at
        // the matching lifecycle event of this fragment.
        mFavoriteProductService.getFavoriteList()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<FavoriteList> bindToLifecycle())
                .subscribe(this);
    }

    protected ISortParams getSelectedSort() {
        // The spinner position is used directly as an index into FavoriteListSortParams.values().
        return FavoriteListSortParams.values()[mSortParamsSpinner.getSelectedItemPosition()];
    }

    @Override
    public View getEmptyViewResource() {
        return LayoutInflater.from(getActivity())
                .inflate(mIdentifierUtils.getLayoutByIdentifier("fragment_no_favorite"), (ViewGroup) getContentContainer(), false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mIsVisibleToUser = isVisibleToUser;

        if (isVisibleToUser) {
            // mView is null until onCreateView, so an early hint only records visibility and
            // onViewCreated performs the refresh.
            if (mView != null) {
                refreshView();
            }

            if (mFavoriteList != null) {
                AnalyticsHelper.getInstance(getContext()).trackMobileFavoritesOnFavoriteScreen(mFavoriteList);
            }

            AnalyticsHelper.getInstance(getActivity()).trackScreen(mIdentifierUtils.getStringByIdentifier("analytics_key_favorites"));
        }
    }

    @Override
    public String getScreenName() {
        return SCREEN_NAME;
    }

    @Override
    public void onNext(FavoriteList favoriteList) {
        // Cleared first so each emission replaces the previous contents rather than appending to
        // them.
        mFavoriteList.clearList();

        // Keep only favorites still stored locally, together with their skus
        List<Favorite> favoriteArrayList = favoriteList.getFavoriteList();

        for (Favorite favorite : favoriteArrayList) {
            // A favorite from the service whose id the local store does not hold is skipped; for
            // example, three results with two stored ids leave two entries, each with its locally
            // kept sku list.
            if (mFavoriteProductService.hasId(favorite.getId())) {
                mFavoriteList.add(favorite, mFavoriteProductService.getSkuListById(favorite.getId()));
            }
        }


        // A fresh adapter from the subclass is built and attached on every emission.
        mFavoriteAdapter = getFavoriteAdapter();
        mRecyclerView.setAdapter(mFavoriteAdapter);

        // Sorts the backing list in place with the state comparator, but only when the list
        // reports changes; the adapter is notified afterwards, so it shows the sorted order.
        if (mFavoriteList.hasChanges()) {
            Collections.sort(mFavoriteList.getFavoriteList(), SortFactory.getStateComparator());
        }

        mFavoriteAdapter.notifyDataSetChanged();
        // Called directly because this fragment is itself the subscriber; it sets the title from
        // the filtered count.
        onCompleted();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    protected void setTitle() {
        if (isAdded()) {
            ((BaseActionBarActivity) getActivity()).getSupportActionBar().setTitle(mIdentifierUtils.getQuantityStringIdByIdentifier("favorite_total_products", mFavoriteList.size(), mFavoriteList.size()));
        }
    }

    /**
     * Called on every onNext, after mFavoriteList has been refilled with the filtered favorites.
     */
    protected abstract BaseFavoriteListAdapter getFavoriteAdapter();
}
