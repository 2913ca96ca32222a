/*
 * Shows search results page by page and forwards each result list to the hosting activity, which
 * must be an observer of them. Page numbers from 1 flow through a BehaviorSubject into flatMap,
 * which calls the search API with the stored params. doOnNext records whether the page had
 * products and clears the in-flight flag before delivery on the main thread. onNext forwards the
 * result, builds the adapter and a results header from the first page with results or appends
 * later pages, then runs onCompleted to drop the footer once a page is empty.
 */
package com.b2w.americanas.fragment.list;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.b2w.americanas.R;
import com.b2w.americanas.adapter.product.MediumProductCardGridAdapter;
import com.b2w.droidwork.criteo.CriteoService;
import com.b2w.droidwork.customview.filter.SearchResultsHeaderView;
import com.b2w.droidwork.fragment.list.BaseListFragment;
import com.b2w.droidwork.model.search.SearchResultList;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.BehaviorSubject;

public class SearchResultListFragment extends BaseListFragment<SearchResultList> {

    /**
     * Bundle key for the search params string, which is passed unchanged to getSearchResults.
     */
    public static final String SEARCH_PARAMS = "searchParams";

    private MediumProductCardGridAdapter mAdapter;
    private BehaviorSubject<Integer> mPaginationSubject;
    /**
     * One-based page number. The subject replays it on subscribe, so loadData fetches page 1 at
     * once.
     */
    private Integer mCurrentPage = 1;
    private String mQuery;
    private String mSearchParams;
    private Observer<SearchResultList> mFacetsObserver;

    public SearchResultListFragment() {
        mPaginationSubject = BehaviorSubject.create(mCurrentPage);
    }

    public static SearchResultListFragment newInstance(String query, String queryParams) {
        SearchResultListFragment fragment = new SearchResultListFragment();
        Bundle args = new Bundle();
        args.putString("query", query);
        args.putString(SEARCH_PARAMS, queryParams);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The hosting activity must implement Observer<SearchResultList>, or this cast throws
        // ClassCastException on attach.
        mFacetsObserver = (Observer<SearchResultList>) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        mQuery = getArguments().getString("query");
        mSearchParams = getArguments().getString(SEARCH_PARAMS);
        mListView.setOnScrollListener(onProductListScrolled());
        return v;
    }

    private AbsListView.OnScrollListener onProductListScrolled() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (shouldLoadMoreItems(firstVisibleItem, visibleItemCount, totalItemCount)) {
                    // The pre-increment pushes the next page: the value 1 becomes 2, and page 2 is
                    // requested rather than page 1 again.
                    mPaginationSubject.onNext(++mCurrentPage);
                    mRequestInFlight = true;
                }
            }
        };
    }

    @Override
    public void loadData() {
        mPaginationSubject.flatMap(new Func1<Integer, Observable<SearchResultList>>() {
            @Override
            public Observable<SearchResultList> call(Integer page) {
                return mSearchApiService.getSearchResults(mSearchParams, page);
            }
        }).doOnNext(new Action1<SearchResultList>() {
            @Override
            public void call(SearchResultList searchResultList) {
                // A null or empty product list ends paging, while onNext uses hasResults to decide
                // what to display.
                mHasMoreToLoad = searchResultList.getProductList() != null && !searchResultList.getProductList().isEmpty();
                mRequestInFlight = false;
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .compose(this.<SearchResultList>bindToLifecycle())
                .subscribe(this);
    }

    @Override
    public View getEmptyViewResource() {
        View view;
        // Without a network connection, the refreshable empty view is used instead of the
        // no-results message.
        if (!hasNetworkConnection()) {
            view = createRefreshEmptyView();
        } else {
            // The content container serves only as the parent for layout params. Passing false
            // keeps the view from being attached here.
            view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_no_product, (ViewGroup) getContentContainer(), false);
            // The query fills the message format, and Html.fromHtml renders the markup in the
            // resulting string.
            CharSequence msg = Html.fromHtml(getString(R.string.message_no_product_search, mQuery));
            ((TextView) view.findViewById(R.id.textView)).setText(msg);
        }
        return view;
    }

    @Override
    public void onCompleted() {
        if (!mHasMoreToLoad) {
            mListView.removeFooterView(mFooterView);
        }
        super.onCompleted();
    }

    @Override
    public void onNext(SearchResultList searchResultList) {
        // Every page is forwarded first, empty ones included, so the activity sees each result
        // before the list changes.
        mFacetsObserver.onNext(searchResultList);
        if (searchResultList.hasResults()) {
            if (mAdapter == null) {
                // The header takes its data only from this first page with results. Later pages
                // are appended without updating it.
                mAdapter = new MediumProductCardGridAdapter(getActivity(), searchResultList.getProductList(), true);
                SearchResultsHeaderView headerView = new SearchResultsHeaderView(getActivity());
                headerView.setSearchResult(searchResultList);
                mListView.removeHeaderView(headerView);
                mListView.addHeaderView(headerView);
                mListView.addFooterView(mFooterView);
                mListView.setAdapter(mAdapter);
            } else {
                mAdapter.append(searchResultList.getProductList());
            }
            CriteoService.getInstance().sendProductListViewEvent(searchResultList.getProductList());
        } else if (mAdapter == null || mAdapter.getCountElements() == 0) {
            // The empty view replaces the content only when nothing is shown yet. An empty later
            // page only ends paging.
            setContentView(getEmptyViewResource());
        }
        onCompleted();
    }
}
