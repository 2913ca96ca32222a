/*
 * Shows a paged product grid, either for a department menu item or for a seller with an optional
 * query, depending on which newInstance form built the arguments. Each offset pushed into a
 * BehaviorSubject is turned by flatMap into one catalog request. Results reach onNext on the main
 * thread. The scroll listener pushes the next offset, and doOnNext records whether the page had
 * products. onNext fills or extends the adapter, then runs onCompleted, which drops the footer
 * once a page comes back empty.
 */
package com.b2w.americanas.fragment.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.b2w.americanas.R;
import com.b2w.americanas.adapter.product.MediumProductCardGridAdapter;
import com.b2w.droidwork.criteo.CriteoService;
import com.b2w.droidwork.fragment.list.BaseListFragment;
import com.b2w.droidwork.model.enums.sort.CatalogSortParams;
import com.b2w.droidwork.model.enums.sort.ISortParams;
import com.b2w.droidwork.model.enums.sort.PartnerSortParams;
import com.b2w.droidwork.model.product.ProductList;

import org.apache.commons.lang3.StringUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.BehaviorSubject;

public class CatalogProductListFragment extends BaseListFragment<ProductList> {

    private String mMenuItemId;
    private MediumProductCardGridAdapter mAdapter;
    private BehaviorSubject<Integer> mPaginatedSubject;
    /**
     * Offset of the last requested page, stepping by 20 per load (0, 20, 40, ...). It seeds the
     * subject and is advanced by the scroll listener.
     */
    private Integer mCurrentPage = 0;
    private CatalogSortParams mCatalogSortParams;
    private PartnerSortParams mPartnerSortParams;
    private String mSellerName;
    private String mQuery;

    public CatalogProductListFragment() {
        // BehaviorSubject replays its latest value to a new subscriber, so the subscription in
        // loadData requests offset 0 at once, without any scroll.
        mPaginatedSubject = BehaviorSubject.create(mCurrentPage);
    }

    /**
     * Department form: sellerName is never stored, so it reads back as null and the department
     * request is used. The sort is later cast to CatalogSortParams, so it must be of that type or
     * onCreateView throws ClassCastException.
     */
    public static CatalogProductListFragment newInstance(String menuItemId, ISortParams sort) {
        CatalogProductListFragment fragment = new CatalogProductListFragment();
        Bundle args = new Bundle();
        args.putString("menuItemId", menuItemId);
        args.putSerializable("sortModeCatalog", sort);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The sort must be a PartnerSortParams for the later cast. A blank seller name still leads to
     * the department request, with a null menu item id.
     */
    public static CatalogProductListFragment newInstance(String sellerName, String query, ISortParams sort) {
        CatalogProductListFragment fragment = new CatalogProductListFragment();
        Bundle args = new Bundle();
        args.putString("sellerName", sellerName);
        args.putString("query", query);
        args.putSerializable("sortModePartner", sort);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // The key missing in the chosen form reads as null, and casting null succeeds, so the
        // other sort field stays null.
        mCatalogSortParams = (CatalogSortParams) getArguments().getSerializable("sortModeCatalog");
        mPartnerSortParams = (PartnerSortParams) getArguments().getSerializable("sortModePartner");
        mMenuItemId = getArguments().getString("menuItemId");
        mSellerName = getArguments().getString("sellerName");
        mQuery = getArguments().getString("query");
        mListView.setOnScrollListener(onProductListScrolled());
        return v;
    }

    @Override
    public View getEmptyViewResource() {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_no_product, mListView, false);
        ((TextView) v.findViewById(R.id.textView)).setText(R.string.message_no_product_category);
        return v;
    }

    @Override
    public void loadData() {
        mPaginatedSubject.flatMap(new Func1<Integer, Observable<ProductList>>() {
            @Override
            public Observable<ProductList> call(Integer page) {
                return getProductListObservable(page);
            }
        })
                .doOnNext(new Action1<ProductList>() {
                    @Override
                    public void call(ProductList productList) {
                        // This runs before observeOn, so both flags are set on the thread that
                        // delivered the response, before onNext runs on the main thread.
                        mHasMoreToLoad = productList.hasProducts();
                        mRequestInFlight = false;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<ProductList>bindToLifecycle())
                .subscribe(this);
    }

    // A seller name selects the partner listing, otherwise the department listing is used
    private Observable<ProductList> getProductListObservable(Integer page) {
        return StringUtils.isNotBlank(mSellerName) ? mCatalogApiService.getProductsBySeller(mSellerName, mQuery, mPartnerSortParams, page)
                : mCatalogApiService.getFilteredProductsByDepartment(mMenuItemId, mCatalogSortParams, page);
    }

    private AbsListView.OnScrollListener onProductListScrolled() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (shouldLoadMoreItems(firstVisibleItem, visibleItemCount, totalItemCount)) {
                    // Example: the offset goes from 0 to 20, and pushing 20 makes flatMap start
                    // the second request.
                    mCurrentPage += 20;
                    mPaginatedSubject.onNext(mCurrentPage);
                    mRequestInFlight = true;
                }
            }
        };
    }

    @Override
    public void onCompleted() {
        // An empty page set mHasMoreToLoad to false in doOnNext. If the footer was never added,
        // removing it has no effect.
        if (!mHasMoreToLoad) {
            mListView.removeFooterView(mFooterView);
        }
        super.onCompleted();
    }

    @Override
    public void onNext(ProductList productList) {
        if (productList.hasProducts()) {

            // The first non-empty page creates the adapter and adds the footer before setAdapter.
            // Later pages are appended to the same adapter.
            if (mAdapter == null) {
                mAdapter = new MediumProductCardGridAdapter(getActivity(), productList.getProductList(), false);
                mListView.addFooterView(mFooterView);
                mListView.setAdapter(mAdapter);
            } else {
                mAdapter.append(productList.getProductList());
            }
            CriteoService.getInstance().sendProductListViewEvent(productList.getProductList());
        } else if (mAdapter == null || mAdapter.getCountElements() == 0) {
            // Only an empty first result swaps in the empty view. An empty later page keeps the
            // loaded products and only ends paging.
            setContentView(getEmptyViewResource());
        }
        // Runs the footer check after each page rather than only when the stream ends.
        CatalogProductListFragment.this.onCompleted();
    }
}
