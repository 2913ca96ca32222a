/*
 * Shows an offer page: featured products fetched by id become header cards, and products found by
 * an id or tag group fill a paged grid under a banner header. Each offset pushed into a
 * BehaviorSubject is flatMapped into a combineLatest of the by-id request and the offer request,
 * which pairs them into an ExternalOfferFragmentModel. The scroll listener advances the offset by
 * 20 and flags a request in flight. doOnNext, on the main thread, clears that flag and records
 * whether more exists. onNext adds featured headers, fills or extends the grid, then runs
 * onCompleted to remove the footer once nothing more is available.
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
import com.b2w.americanas.customview.card.product.HorizontalProductCardView;
import com.b2w.droidwork.criteo.CriteoService;
import com.b2w.droidwork.customview.externaloffer.ExternalOfferProductListHeaderView;
import com.b2w.droidwork.fragment.list.BaseListFragment;
import com.b2w.droidwork.model.enums.sort.CatalogSortParams;
import com.b2w.droidwork.model.enums.sort.ISortParams;
import com.b2w.droidwork.model.marketoffer.ExternalOfferFragmentModel;
import com.b2w.droidwork.model.product.Product;
import com.b2w.droidwork.model.product.ProductList;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.subjects.BehaviorSubject;

public class ExternalOfferProductListFragment extends BaseListFragment<ExternalOfferFragmentModel> {

    private String mTagGroup;
    private String mId;
    private MediumProductCardGridAdapter mAdapter;
    private BehaviorSubject<Integer> mPaginatedSubject;
    /**
     * Offset of the offer page, stepping 0, 20, 40. The loadData request reads this field
     * directly.
     */
    private Integer mCurrentPage = 0;
    private List<String> mProductList;
    private String mGroupId;
    private CatalogSortParams mSelectedSort;
    private String headerImageUrl;

    public ExternalOfferProductListFragment() {
        mPaginatedSubject = BehaviorSubject.create(mCurrentPage);
    }

    /**
     * The sort is stored as a Serializable and cast to CatalogSortParams in onCreateView, so it
     * must be of that type.
     */
    public static ExternalOfferProductListFragment newInstance(String tagId, String groupId, ArrayList<String> productList,
                                                               ISortParams sort, String externalOfferHeaderUrl) {
        ExternalOfferProductListFragment externalOfferProductListFragment = new ExternalOfferProductListFragment();
        Bundle args = new Bundle();
        args.putString("tag", tagId);
        args.putString("group", groupId);
        args.putStringArrayList("product_list", productList);
        args.putSerializable("sortModeCatalog", sort);
        args.putString("header_url", externalOfferHeaderUrl);
        externalOfferProductListFragment.setArguments(args);
        return externalOfferProductListFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        String tag = this.getArguments().getString("tag");
        mProductList = this.getArguments().getStringArrayList("product_list");
        mGroupId = this.getArguments().getString("group");
        mSelectedSort = (CatalogSortParams) this.getArguments().getSerializable("sortModeCatalog");
        // a six-digit numeric tag is treated as an id, anything else as a tag group
        if (StringUtils.isNumeric(tag) && tag.length() == 6) {
            mId = tag;
        } else {
            // A null tag also lands here, since isNumeric is false for null. For example, "123456"
            // sets mId, while "12345" sets mTagGroup and leaves mId null.
            mTagGroup = tag;
        }
        mListView.setOnScrollListener(onProductListScrolled());
        headerImageUrl = this.getArguments().getString("header_url");
        return v;
    }

    @Override
    public View getEmptyViewResource() {
        View v = LayoutInflater.from(getActivity())
                .inflate(R.layout.fragment_no_product, mListView, false);
        ((TextView) v.findViewById(R.id.textView)).setText(R.string.message_no_product_category);
        return v;
    }

    @Override
    public void loadData() {
        mPaginatedSubject.flatMap(new Func1<Integer, Observable<ExternalOfferFragmentModel>>() {
            @Override
            public Observable<ExternalOfferFragmentModel> call(Integer page) {
                // combineLatest emits only after both requests have produced a value. The offer
                // request takes mCurrentPage, which onScroll set to the same value it pushed as
                // page.
                return Observable.combineLatest(
                        mCatalogApiService.getProductsById(mProductList, false),
                        mCatalogApiService.getExternalOfferProducts(mId, mTagGroup, mCurrentPage, mSelectedSort, mGroupId),
                        new Func2<ProductList, ProductList, ExternalOfferFragmentModel>() {
                            @Override
                            public ExternalOfferFragmentModel call(ProductList featuredProducts,
                                                                   ProductList tagProducts) {
                                return new ExternalOfferFragmentModel(featuredProducts,
                                        tagProducts);
                            }
                        }
                );
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .compose(this.<ExternalOfferFragmentModel>bindToLifecycle())
                .doOnNext(new Action1<ExternalOfferFragmentModel>() {
                    @Override
                    public void call(ExternalOfferFragmentModel externalOfferFragmentModel) {
                        // This sits after observeOn, so the flags change on the main thread just
                        // before onNext. The model's hasProducts decides whether paging continues.
                        mHasMoreToLoad = externalOfferFragmentModel.hasProducts();
                        mRequestInFlight = false;
                    }
                }).subscribe(this);
    }

    @Override
    public void onNext(ExternalOfferFragmentModel externalOfferFragmentModel) {
        // On the first model, each featured card is added as a header in list order, ahead of the
        // banner header added with the first grid page.
        if (!externalOfferFragmentModel.getFeaturedProductList().isEmpty()) {
            for (Product product : externalOfferFragmentModel.getFeaturedProductList()) {
                HorizontalProductCardView horizontalProductCardView = new HorizontalProductCardView(getActivity());
                horizontalProductCardView.setProduct(product);
                mListView.addHeaderView(horizontalProductCardView);
            }
            // Clearing the shared id list means every later by-id request receives an empty list.
            if (mProductList != null) {
                mProductList.clear();
            }
            CriteoService.getInstance().sendProductListViewEvent(externalOfferFragmentModel.getFeaturedProductList());
        }
        if (!externalOfferFragmentModel.getTagProductList().isEmpty()) {
            // On the first non-empty page the footer, banner header and adapter are set up in that
            // order. Headers and footer go in before setAdapter, as older platform versions
            // require.
            if (mAdapter == null) {
                mAdapter = new MediumProductCardGridAdapter(getActivity(),
                        externalOfferFragmentModel.getTagProductList(), false);
                mListView.addFooterView(mFooterView);
                ExternalOfferProductListHeaderView headerView = new ExternalOfferProductListHeaderView(getActivity(), headerImageUrl,
                        R.drawable.ab_americanas_com);
                mListView.addHeaderView(headerView);
                mListView.setAdapter(mAdapter);
            } else {
                mAdapter.append(externalOfferFragmentModel.getTagProductList());
            }
            CriteoService.getInstance().sendProductListViewEvent(externalOfferFragmentModel.getTagProductList());
        } else if (mAdapter == null || mAdapter.getCountElements() == 0) {
            // Shown only while no grid product has been loaded. An empty later page leaves the
            // grid in place and only stops paging through onCompleted.
            setContentView(getEmptyViewResource());
        }
        // Runs the footer check after every model instead of waiting for the stream to end.
        ExternalOfferProductListFragment.this.onCompleted();
    }

    public AbsListView.OnScrollListener onProductListScrolled() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (shouldLoadMoreItems(firstVisibleItem, visibleItemCount, totalItemCount)) {
                    // The new offset goes into the subject, and flatMap starts another combined
                    // request for it.
                    mCurrentPage += 20;
                    mPaginatedSubject.onNext(mCurrentPage);
                    mRequestInFlight = true;
                }
            }
        };
    }

    @Override
    public void onCompleted() {
        // An empty model set mHasMoreToLoad to false, so the footer is removed. If it was never
        // added, removal has no effect.
        if (!mHasMoreToLoad) {
            mListView.removeFooterView(mFooterView);
        }
        super.onCompleted();
    }
}
