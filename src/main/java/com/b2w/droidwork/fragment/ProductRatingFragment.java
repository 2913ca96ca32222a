/*
 * Shows a product's reviews in a list that loads pages of results by offset and can be re-sorted.
 * A BehaviorSubject of offsets drives the loading. loadData subscribes to it, and each offset
 * becomes one API request for mProductId, using the sort read from the header spinner. Each
 * response reaches onNext on the main thread. Scrolling pushes the next offset, and a new sort
 * selection clears the list and pushes offset 0 again. The first page that has results builds the
 * adapter, the statistics header and the footer.
 */
package com.b2w.droidwork.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.b2w.droidwork.adapter.ProductRatingAdapter;
import com.b2w.droidwork.adapter.spinner.RatingSortAdapter;
import com.b2w.droidwork.analytics.AnalyticsHelper;
import com.b2w.droidwork.customview.product.rating.RatingStatisticsHeaderView;
import com.b2w.droidwork.fragment.list.BaseListFragment;
import com.b2w.droidwork.model.enums.sort.RatingSortParams;
import com.b2w.droidwork.model.product.bazaarvoice.ProductRating;
import com.b2w.droidwork.network.service.ProductRatingApiService;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.BehaviorSubject;

public class ProductRatingFragment extends BaseListFragment<ProductRating> {

    protected ProductRatingApiService mRatingApiService;

    protected ProductRatingAdapter mRatingAdapter;
    protected RatingStatisticsHeaderView mRatingHeader;

    private String mProductId;
    /**
     * Offset of the last requested page. It grows by 20 per scroll-triggered page and returns to 0
     * on a sort change, e.g. 0, 20, 40, then 0 again.
     */
    private Integer mCurrentOffset = 0;
    /**
     * The subject starts out holding 0, so subscribing in loadData requests the first page at
     * once, before any scrolling.
     */
    private BehaviorSubject<Integer> mPaginationSubject = BehaviorSubject.create(mCurrentOffset);
    /**
     * Turned false by the sort spinner's first onItemSelected call.
     */
    private Boolean mFirstTime = true;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mRatingApiService = new ProductRatingApiService(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Requires a "productId" argument; a fragment created without arguments gets null from
        // getArguments() and fails here.
        mProductId = this.getArguments().getString("productId");
        mListView.setOnScrollListener(onRatingListScrolled());
        removeListPadding();
        return v;
    }

    private AbsListView.OnScrollListener onRatingListScrolled() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                if (shouldLoadMoreItems(firstVisibleItem, visibleItemCount, totalItemCount)) {
                    // The compound assignment bumps the field and emits the new value in one step,
                    // e.g. 20 becomes 40. mRequestInFlight is then set true, and doOnNext in
                    // loadData sets it back to false when that page arrives.
                    mPaginationSubject.onNext(mCurrentOffset += 20);
                    mRequestInFlight = true;
                }
            }
        };
    }

    @Override
    public View getEmptyViewResource() {
        return LayoutInflater.from(getActivity()).inflate(mIdentifierUtils.getLayoutByIdentifier("fragment_no_rating"), (ViewGroup) getContentContainer(), false);
    }

    @Override
    public void loadData() {
        // Each offset is turned into a request. doOnNext stores the response's hasMore flag before
        // the subscriber's onNext reads it, and bindToLifecycle ties the subscription to the
        // fragment's lifecycle.
        mPaginationSubject.flatMap(new Func1<Integer, Observable<ProductRating>>() {
            @Override
            public Observable<ProductRating> call(Integer offset) {
                return mRatingApiService.getProductRating(mProductId, getSelectedSort(), offset);
            }
        }).doOnNext(new Action1<ProductRating>() {
            @Override
            public void call(ProductRating productRating) {
                mHasMoreToLoad = productRating.hasMore();
                mRequestInFlight = false;
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .compose(this.<ProductRating>bindToLifecycle())
                .subscribe(this);

    }

    private RatingSortParams getSelectedSort() {
        // The spinner position indexes RatingSortParams.values(). This lines up because the
        // spinner adapter is built from that same array. Until the header exists, the default sort
        // is used.
        return (mRatingHeader != null) ? RatingSortParams.values()[mRatingHeader.getSortSpinner().getSelectedItemPosition()] : RatingSortParams.MOST_USEFUL_REVIEWS;
    }

    @Override
    public void onCompleted() {
        // The footer is removed only when the adapter already holds elements.
        if (mRatingAdapter != null && mRatingAdapter.getCountElements() > 0) {
            mListView.removeFooterView(mFooterView);
        }
        super.onCompleted();
    }

    @Override
    public void onNext(ProductRating productRating) {
        // mHasMoreToLoad was just set from this same response in doOnNext. A response reporting no
        // more results therefore takes this branch, which does not touch the adapter.
        if (!mHasMoreToLoad) {
            // A first page without reviews shows the no-rating view in place of the list.
            if (mRatingAdapter == null) {
                setContentView(getEmptyViewResource());
            }
            onCompleted();
        }
        else {
            if (mRatingAdapter == null) {
                // The adapter, header and footer are built only once, on the first response that
                // reports more results.
                mRatingAdapter = new ProductRatingAdapter(getActivity(), productRating.getResultsList());

                if (mRatingHeader == null) {
                    mRatingHeader = new RatingStatisticsHeaderView(getActivity());
                    mRatingHeader.setupHeader(productRating);
                    mRatingHeader.getSortSpinner().setAdapter(new RatingSortAdapter(getActivity(), RatingSortParams.values()));
                    mRatingHeader.getSortSpinner().setOnItemSelectedListener(onSortSelected());
                    mListView.addHeaderView(mRatingHeader);
                }
                mListView.addFooterView(mFooterView);
                mListView.setAdapter(mRatingAdapter);
            }
            else {
                // Scrolled pages and pages after a sort change go through reload on the existing
                // adapter.
                mRatingAdapter.reload(productRating.getResultsList());
            }
            onCompleted();
        }
    }

    private AdapterView.OnItemSelectedListener onSortSelected() {
        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (mFirstTime) {
                    // The spinner's initial selection is ignored.
                    mFirstTime = false;
                } else {
                    // mRatingAdapter is non-null here because this listener is attached only after
                    // onNext builds the adapter. Clearing it and emitting offset 0 makes the list
                    // refill from the first page under the new sort.
                    mRatingAdapter.clear();
                    mCurrentOffset = 0;
                    AnalyticsHelper.getInstance(getActivity())
                            .trackAction(mIdentifierUtils.getStringByIdentifier("analytics_key_action_rating_change_sorting", adapterView.getSelectedItem()));
                    mPaginationSubject.onNext(mCurrentOffset);
                    mRequestInFlight = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        };
    }


}
