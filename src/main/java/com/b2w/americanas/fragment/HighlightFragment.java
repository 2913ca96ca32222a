/*
 * Builds the home highlights screen on top of the base highlight fragment and serves as the view
 * for the highlight and recommendation presenters. onAttach creates the services, the database
 * handle and both presenters, so it must run before loading starts. loadSpaceContent combines the
 * catalog's home item list with the main content into one model. It hands the daily offers to the
 * presenter, reports each highlight product list to Criteo, and then delivers the model to this
 * fragment as subscriber. requestRecommendation resolves a recommendation's product ids into
 * in-stock products for the recommendation presenter, and the show and hide methods render what
 * the presenters pass back.
 */
package com.b2w.americanas.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.b2w.americanas.R;
import com.b2w.americanas.activity.LocalProductActivity;
import com.b2w.americanas.customview.DailyOfferView;
import com.b2w.americanas.customview.HorizontalProductListView;
import com.b2w.americanas.customview.recommendation.RecommendationShowcaseContainer;
import com.b2w.americanas.presenter.highlight.AcomHighlightPresenter;
import com.b2w.americanas.presenter.highlight.AcomHighlightPresenterImpl;
import com.b2w.americanas.presenter.highlight.AcomHighlightView;
import com.b2w.droidwork.activity.scanner.BarCodeScannerActivity;
import com.b2w.droidwork.analytics.AnalyticsHelper;
import com.b2w.droidwork.criteo.CriteoService;
import com.b2w.droidwork.database.RecentItemDatabase;
import com.b2w.droidwork.fragment.highlight.BaseHighlightFragment;
import com.b2w.droidwork.model.HighlightFragmentModel;
import com.b2w.droidwork.model.HighlightItem;
import com.b2w.droidwork.model.HighlightItemList;
import com.b2w.droidwork.model.product.Product;
import com.b2w.droidwork.model.product.ProductList;
import com.b2w.droidwork.model.recommendation.Recommendation;
import com.b2w.droidwork.model.recommendation.ShowcaseResult;
import com.b2w.droidwork.model.spacey.SpaceyContent;
import com.b2w.droidwork.network.service.RichRelevanceRecommendationApiService;
import com.b2w.droidwork.presenter.recommendation.RecommendationPresenterImpl;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public class HighlightFragment extends BaseHighlightFragment implements AcomHighlightView {

    /**
     * Container that is emptied and given a newly built daily offer view each time offers are
     * shown.
     */
    private DailyOfferView mDailyOfferView;
    /**
     * Divider looked up by identifier name rather than by a generated id, so it can be null;
     * showRecentItems checks for that before showing it.
     */
    private View mRecentItemsView;

    /**
     * Holds the recommendation across the asynchronous chain in requestRecommendation, because
     * after the flatMap the stream carries only the product list.
     */
    private Recommendation mRecommendation;
    private ImageView mBarcodeView;

    private RecentItemDatabase mRecentItemDatabase;

    public static HighlightFragment newInstance() {
        return new HighlightFragment();
    }

    /**
     * Assigns the base class's service and presenter fields, so loadData and requestRecommendation
     * depend on this having run first.
     */
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        mRecommendationApiService = new RichRelevanceRecommendationApiService(activity);
        mRecentItemDatabase = RecentItemDatabase.getInstance(activity);
        mHighlightPresenter = new AcomHighlightPresenterImpl(this);
        mRecommendationPresenter = new RecommendationPresenterImpl(this);
    }

    /**
     * The lookups use mView, which the base class sets up in its onCreateView, so they must come
     * after the super call.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View v = super.onCreateView(inflater, container, savedInstanceState);
        mDailyOfferView = (DailyOfferView) mView.findViewById(R.id.daily_offer_view_layout);
        mRecentItemsView = mView.findViewById(mIdentifierUtils.getItemIdByIdentifier("recent_items_divider"));

        mBarcodeView = (ImageView) mView.findViewById(R.id.barcode_scanner);
        // A tap records an analytics action first and then opens the barcode scanner.
        mBarcodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                AnalyticsHelper.getInstance(getActivity()).trackAction(getString(R.string.analytics_key_barcode_hihlight));
                startActivity(BarCodeScannerActivity.newActivity(getActivity()));
            }
        });

        return v;
    }

    /**
     * Content is requested only when the content service reports itself enabled; otherwise nothing
     * loads here.
     */
    @Override
    public void loadData() {
        if (mSpaceyContentService.isEnabled()) {
            loadSpaceContent();
        }
    }

    public void loadSpaceContent() {
        // combineLatest emits only after both sources have emitted, then again whenever either
        // emits, each time pairing the newest highlight list with the newest content.
        Observable.combineLatest(
                mCatalogApiService.getHomeItemList(),
                mSpaceyContentService.findMainContent(),
                new Func2<HighlightItemList, SpaceyContent, HighlightFragmentModel>() {
                    @Override
                    public HighlightFragmentModel call(final HighlightItemList highlightItemList,
                                                       final SpaceyContent spaceyContent) {
                        // The highlight items come from the catalog, while the daily, external,
                        // coupon and sliced offers come from the content.
                        return new HighlightFragmentModel(
                                spaceyContent.getDailyOfferList(),
                                highlightItemList,
                                spaceyContent.getExternalOfferList(),
                                spaceyContent.getCouponOffer(),
                                spaceyContent.getSlicedOfferList());
                    }
                }
        )
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnNext(new Action1<HighlightFragmentModel>() {
            // This runs on the main thread because it follows observeOn, and it runs before the
            // fragment's own onNext receives the same model.
            @Override
            public void call(HighlightFragmentModel highlightFragmentModel) {
                ((AcomHighlightPresenter) mHighlightPresenter).setupDailyOffers(highlightFragmentModel);

                // One Criteo list-view event is sent per highlight item, and none at all when the
                // model reports no highlight items.
                if (highlightFragmentModel.hasHighlightItems()) {
                    for (final HighlightItem highlightItem : highlightFragmentModel.getHighlightItemList()) {
                        CriteoService.getInstance().sendProductListViewEvent(highlightItem.getProductList());
                    }
                }
            }
        })
        .compose(this.<HighlightFragmentModel>bindToLifecycle())
        .subscribe(this);
    }

    /**
     * Chain: fetch the recommendation, load its products by id, keep those in stock, then hand the
     * result to the presenter on the main thread; any failure hides the recommendation section.
     */
    @Override
    protected void requestRecommendation() {
        mRecommendationApiService.getHomeRecommendation()
                .flatMap(new Func1<Recommendation, Observable<ProductList>>() {
                    @Override
                    public Observable<ProductList> call(final Recommendation recommendation) {
                        // Saved to the field so the subscriber can attach products to it later;
                        // this assumes only one request is in flight at a time.
                        mRecommendation = recommendation;

                        return mCatalogApiService.getProductsById(recommendation.getProductsId(), false);
                    }
                })
                .map(new Func1<ProductList, ProductList>() {
                    @Override
                    public ProductList call(final ProductList productList) {
                        // Products out of stock are dropped before the list replaces the
                        // recommendation's products.
                        return productList.getAllInStock();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<ProductList>bindToLifecycle())
                .subscribe(new Action1<ProductList>() {
                    @Override
                    public void call(final ProductList productListInStock) {
                        mRecommendation.setProducts(productListInStock);

                        // The showcase name is resolved by identifier and passed along with the
                        // filled recommendation.
                        mRecommendationPresenter.setupRecommendation(mRecommendation,
                                mIdentifierUtils.getStringByIdentifier("recommendation_home") );
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(final Throwable throwable) {
                        throwable.printStackTrace();

                        hideRecommendations();
                    }
                });
    }

    /**
     * Supplies the base class with recent product ids read from the local database.
     */
    @Override
    protected String[] getRecentItemsFromDb() {
        return mRecentItemDatabase.getLastTenRecentItem();
    }

    /**
     * Does nothing once the fragment is detached. Otherwise the container is cleared before
     * anything is added, so repeated calls never stack views. A null model or one without offers
     * leaves the container empty with its visibility unchanged.
     */
    @Override
    public void showDailyOffers(final HighlightFragmentModel highlightFragmentModel) {
        if (isAdded()) {
            mDailyOfferView.removeAllViews();

            if ((highlightFragmentModel != null) && (highlightFragmentModel.getDailyOfferList().hasOffers())) {
                final DailyOfferView view = new DailyOfferView(getActivity());
                view.setDailyOfferList(highlightFragmentModel.getDailyOfferList());
                mDailyOfferView.addView(view);
                mDailyOfferView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Rebuilds the section from scratch with one horizontal list per highlight item. Each list
     * shows its see-all button, which opens the local product screen for that same item.
     */
    @Override
    public void showHighlightItems(final List<HighlightItem> highlightItemList) {
        mHighlightItemsLayout.removeAllViews();
        for (final HighlightItem highlightItem : highlightItemList) {
            final HorizontalProductListView productListView = new HorizontalProductListView(getActivity());
            productListView.setData(highlightItem.getTitle(), highlightItem.getProductList(), false);
            View seeAll = productListView.findViewById(R.id.see_all_items);
            seeAll.setVisibility(View.VISIBLE);
            seeAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(LocalProductActivity.newIntent(getActivity(), highlightItem));
                }
            });
            mHighlightItemsLayout.addView(productListView);
        }
    }

    /**
     * Makes the section visible and replaces its content with a single list titled from resources;
     * the divider is shown only when it was found.
     */
    @Override
    public void showRecentItems(final List<Product> productList, final String[] prodIds) {
        mRecentItemsLayout.setVisibility(View.VISIBLE);
        mRecentItemsLayout.removeAllViews();

        final HorizontalProductListView recentItemsListView = new HorizontalProductListView(getActivity());
        recentItemsListView.setData(getString(R.string.highlight_banner_recent_items), productList, false);
        mRecentItemsLayout.addView(recentItemsListView);
        if (mRecentItemsView != null) {
            mRecentItemsView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Showcases without a product list are skipped. For each remaining showcase the container is
     * added on a later main-loop pass through post, while its Criteo event is sent right away. The
     * layout is made visible even when no showcase had products.
     */
    @Override
    public void showRecommendations(final List<ShowcaseResult> showcaseResults, final String showCaseName) {

        if (isAdded()) {
            mRecommendationsLayout.removeAllViews();
            // Captured once so the posted runnables build their views with this context, not with
            // whatever getActivity returns when they run.
            final Context context = getActivity();

            if (context != null) {
                for (final ShowcaseResult showcaseResult : showcaseResults) {
                    if (showcaseResult.hasProductList()) {
                        mRecommendationsLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                mRecommendationsLayout.addView(new RecommendationShowcaseContainer(context, showcaseResult, showCaseName));
                            }
                        });
                        CriteoService.getInstance().sendProductListViewEvent(showcaseResult.getProductList().getProductList());
                    }
                }
                mRecommendationsLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void hideRecommendations() {
        mRecommendationsLayout.setVisibility(View.GONE);
    }
}
