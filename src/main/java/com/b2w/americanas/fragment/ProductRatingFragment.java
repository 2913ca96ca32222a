/*
 * Shows a product's ratings as a paged list. loadData subscribes once to a subject that holds the
 * current offset, and each offset pushed into it triggers one rating request for the stored
 * product id and the selected sort. Scrolling near the end pushes the next offset, and a sort
 * change resets the list and pushes 0. Each response updates the has-more and in-flight flags
 * before onNext builds the adapter, the statistics header and the footer on the first page, then
 * reloads the adapter on later ones.
 */
package com.b2w.americanas.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.b2w.americanas.R;
import com.b2w.americanas.adapter.ProductRatingAdapter;
import com.b2w.droidwork.adapter.spinner.RatingSortAdapter;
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

    protected RatingStatisticsHeaderView mRatingHeader;
    protected ProductRatingApiService mRatingApiService;
    protected ProductRatingAdapter mRatingAdapter;
    private String mProductId;
    /**
     * Advances in steps of 20 per page, for example 0, then 20, then 40.
     */
    private Integer mCurrentOffset = 0;
    /**
     * Lets the sort listener skip the selection event the spinner fires when it is first laid out.
     */
    private Boolean mFirstTime = true;
    /**
     * Seeded with offset 0, and as a BehaviorSubject it replays its latest value to a new
     * subscriber, so subscribing in loadData requests the first page at once.
     */
    private BehaviorSubject<Integer> mPaginationSubject = BehaviorSubject.create(mCurrentOffset);

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        mRatingApiService = new ProductRatingApiService(activity);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View v = super.onCreateView(inflater, container, savedInstanceState);
        // The product id must be present in the fragment arguments before loadData runs.
        mProductId = getArguments().getString("productId");
        mListView.setOnScrollListener(onRatingListScrolled());
        return v;
    }

    private AbsListView.OnScrollListener onRatingListScrolled() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final AbsListView absListView, final int scrollState) {

            }

            @Override
            public void onScroll(
                    final AbsListView absListView, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
                // The base class decides from the visible range; setting the in-flight flag after
                // pushing the offset keeps the next scroll callbacks from requesting the same page
                // again.
                if (shouldLoadMoreItems(firstVisibleItem, visibleItemCount, totalItemCount)) {
                    mCurrentOffset = mCurrentOffset + 20;
                    mPaginationSubject.onNext(mCurrentOffset);
                    mRequestInFlight = true;
                }
            }
        };
    }

    @Override
    public View getEmptyViewResource() {
        return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_no_rating, (ViewGroup) getContentContainer(), false);
    }

    @Override
    public void loadData() {
        mPaginationSubject
                .flatMap(new Func1<Integer, Observable<ProductRating>>() {
                    @Override
                    public Observable<ProductRating> call(final Integer offset) {
                        return mRatingApiService.getProductRating(mProductId, getSelectedSort(), offset);
                    }
                })
                .doOnNext(new Action1<ProductRating>() {
                    @Override
                    public void call(final ProductRating productRating) {
                        // Runs before observeOn, so both flags are updated on the thread that
                        // delivered the response, ahead of the main-thread onNext.
                        mHasMoreToLoad = productRating.hasMore();
                        mRequestInFlight = false;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<ProductRating>bindToLifecycle())
                .subscribe(this);
    }

    /**
     * Spinner position is used as an index into RatingSortParams.values(), which matches because
     * the spinner adapter is built from that same array. Before the header exists the default is
     * most useful reviews.
     */
    private RatingSortParams getSelectedSort() {
        return mRatingHeader != null
                ? RatingSortParams.values()[mRatingHeader.getSortSpinner().getSelectedItemPosition()]
                : RatingSortParams.MOST_USEFUL_REVIEWS;
    }

    /**
     * The footer is removed only when the adapter already holds elements.
     */
    @Override
    public void onCompleted() {
        if ((mRatingAdapter != null) && (mRatingAdapter.getCountElements() > 0)) {
            mListView.removeFooterView(mFooterView);
        }
        super.onCompleted();
    }

    /**
     * When a response reports no further pages, its results are not passed to the adapter and only
     * onCompleted runs.
     */
    @Override
    public void onNext(final ProductRating productRating) {
        if (!mHasMoreToLoad) {
            onCompleted();
        } else {
            // The first page creates the adapter. The header is created only once, with statistics
            // from that page and a sort spinner, and the footer is added before setAdapter.
            if (mRatingAdapter == null) {
                mRatingAdapter = new ProductRatingAdapter(getActivity(), productRating.getResultsList());

                if (mRatingHeader == null) {
                    mRatingHeader = new RatingStatisticsHeaderView(getActivity());
                    mRatingHeader.setReviewStatistics(productRating.getReviewStatistics());
                    mRatingHeader.getSortSpinner().setAdapter(new RatingSortAdapter(getActivity(), RatingSortParams.values()));
                    mRatingHeader.getSortSpinner().setOnItemSelectedListener(onSortSelected());
                    mListView.addHeaderView(mRatingHeader);
                }

                mListView.addFooterView(mFooterView);
                mListView.setAdapter(mRatingAdapter);
            } else {
                // Later pages and the first page after a sort change go to the existing adapter.
                mRatingAdapter.reload(productRating.getResultsList());
            }
            onCompleted();
        }
    }

    private AdapterView.OnItemSelectedListener onSortSelected() {
        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> adapterView, final View view, final int pos, final long id) {
                // A Spinner reports its initial selection on layout. That first event is ignored.
                // After that, a sort change clears the list and requests offset 0 again.
                if (mFirstTime) {
                    mFirstTime = false;
                } else {
                    // The list is cleared before the offset returns to 0, so the new sort's first
                    // page does not mix with old results.
                    mRatingAdapter.clear();
                    mCurrentOffset = 0;
                    mPaginationSubject.onNext(mCurrentOffset);
                    mRequestInFlight = true;
                }
            }

            @Override
            public void onNothingSelected(final AdapterView<?> adapterView) {

            }
        };
    }
}
