/*
 * Builds the home highlights screen from a HighlightFragmentModel and a list of recently viewed
 * products. Services and resource lookups are created in onAttach, onCreateView inflates the
 * highlight layout and keeps references to its sections, and onViewCreated installs that layout
 * before starting loadData. Each model that arrives through onNext is stored and passed to
 * mHighlightPresenter, which in turn calls back the show methods here to fill the offer, banner
 * and coupon views. On every start the screen is tracked, recent items are fetched from the ids a
 * subclass supplies, and the optional recommendation hook runs.
 */
package com.b2w.droidwork.fragment.highlight;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.b2w.droidwork.IdentifierUtils;
import com.b2w.droidwork.analytics.AnalyticsHelper;
import com.b2w.droidwork.customview.CouponOfferView;
import com.b2w.droidwork.customview.externaloffer.HighlightExternalOfferFooterView;
import com.b2w.droidwork.customview.externaloffer.HighlightExternalOfferView;
import com.b2w.droidwork.customview.externaloffer.SlicedHighlightBannerView;
import com.b2w.droidwork.fragment.custom.CustomProgressFragment;
import com.b2w.droidwork.model.HighlightFragmentModel;
import com.b2w.droidwork.model.marketoffer.ExternalOffer;
import com.b2w.droidwork.model.product.ProductList;
import com.b2w.droidwork.network.service.CatalogApiService;
import com.b2w.droidwork.network.service.DailyOfferService;
import com.b2w.droidwork.network.service.OfferService;
import com.b2w.droidwork.network.service.RichRelevanceRecommendationApiService;
import com.b2w.droidwork.network.service.SpaceyContentService;
import com.b2w.droidwork.presenter.highlight.HighlightPresenter;
import com.b2w.droidwork.presenter.highlight.HighlightView;
import com.b2w.droidwork.presenter.recommendation.RecommendationPresenter;
import com.b2w.droidwork.presenter.recommendation.RecommendationView;

import java.util.Arrays;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public abstract class BaseHighlightFragment extends CustomProgressFragment<HighlightFragmentModel>  implements HighlightView, RecommendationView {

    public static final String PLATFORM = "smartphone";

    /**
     * Neither presenter is assigned in this class; mHighlightPresenter must be set before onNext
     * or a recent-items result arrives, since both call it directly.
     */
    protected HighlightPresenter mHighlightPresenter;
    protected RecommendationPresenter mRecommendationPresenter;
    protected SpaceyContentService mSpaceyContentService;
    protected CatalogApiService mCatalogApiService;
    protected RichRelevanceRecommendationApiService mRecommendationApiService;
    protected DailyOfferService mDailyOfferService;
    protected OfferService mOfferService;
    /**
     * Only onNext assigns this, so it stays null until a model is delivered, and onCompleted uses
     * that null to choose the refresh empty view.
     */
    protected HighlightFragmentModel mHighlightFragmentModel;
    protected IdentifierUtils mIdentifierUtils;

    protected HighlightExternalOfferFooterView mHighlightExternalOfferFooterView;
    protected HighlightExternalOfferView mHighlightExternalOfferView;
    protected CouponOfferView mCouponOfferView;
    protected SlicedHighlightBannerView mSlicedHighlightBannerView;

    protected LinearLayout mRecentItemsLayout;
    protected LinearLayout mHighlightItemsLayout;
    protected LinearLayout mRecommendationsLayout;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mSpaceyContentService = new SpaceyContentService(activity);
        mCatalogApiService = new CatalogApiService(activity);
        mDailyOfferService = new DailyOfferService(activity);
        mOfferService = new OfferService(activity);
        // Created here because onCreateView, which runs after onAttach, needs it to resolve the
        // layout and view ids.
        mIdentifierUtils = IdentifierUtils.getInstance(activity);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The highlight layout is installed as the content before loadData, so the views found in
        // onCreateView are in place when results come back.
        setContentView(mView);
        loadData();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The section references below are looked up once on this inflated layout, and the show
        // methods and the recent-items error handler use them directly.
        mView = inflater.inflate(mIdentifierUtils.getLayoutByIdentifier("fragment_highlight"), container, false);
        mRecentItemsLayout = (LinearLayout) mView.findViewById(mIdentifierUtils.getItemIdByIdentifier("recent_items_layout"));
        mHighlightItemsLayout = (LinearLayout) mView.findViewById(mIdentifierUtils.getItemIdByIdentifier("highlight_items_layout"));
        mRecommendationsLayout = (LinearLayout) mView.findViewById(mIdentifierUtils.getItemIdByIdentifier("recommendations_layout"));
        mHighlightExternalOfferView = (HighlightExternalOfferView) mView.findViewById(mIdentifierUtils.getItemIdByIdentifier("external_offer_view_layout"));
        mHighlightExternalOfferFooterView = (HighlightExternalOfferFooterView) mView.findViewById(mIdentifierUtils.getItemIdByIdentifier("external_offer_footer_view"));
        mCouponOfferView = (CouponOfferView) mView.findViewById(mIdentifierUtils.getItemIdByIdentifier("coupon_offer_view"));
        mSlicedHighlightBannerView = (SlicedHighlightBannerView) mView.findViewById(mIdentifierUtils.getItemIdByIdentifier("sliced_highlight_banner"));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        // Runs on every start, so coming back to the screen tracks it again and fetches recent
        // items and recommendations again.
        AnalyticsHelper.getInstance(getActivity()).trackADBMobileScreen(mIdentifierUtils.getStringByIdentifier("omniture_key_home"), "Home");
        checkRecentItems();
        requestRecommendation();
        super.onStart();
    }

    @Override
    public void onCompleted() {
        // Nothing was loaded: show an empty view that allows refreshing
        if (mHighlightFragmentModel == null) {
            setEmptyView(createRefreshEmptyView());
            setContentEmpty(true);
            setContentShown(true);
        } else {
            super.onCompleted();
        }
    }

    @Override
    public void onNext(HighlightFragmentModel highlightFragmentModel) {
        // The model is stored first, so onCompleted sees a non-null value and takes the normal
        // completion path.
        mHighlightFragmentModel = highlightFragmentModel;
        mHighlightPresenter.setupHighlights(mHighlightFragmentModel);
    }

    @Override
    public void showExternalOffers(List<ExternalOffer> externalOfferList) {
        // Drops any views left from an earlier call before the new offer list is set.
        mHighlightExternalOfferView.removeAllViews();
        mHighlightExternalOfferView.setOfferList(externalOfferList);
        //Add pager indicator for this viewpager on footer
        mHighlightExternalOfferFooterView.setOfferContainer(mHighlightExternalOfferView);
        mHighlightExternalOfferView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showSlicedOffersBanner(List<ExternalOffer> slicedOfferList) {
        // An empty list leaves the banner in whatever visibility it already has; this method never
        // hides it.
        if (!slicedOfferList.isEmpty()) {
            mSlicedHighlightBannerView.setOfferList(slicedOfferList);
            mSlicedHighlightBannerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The recommendation request is optional. Feel free to don't implement this one as needed.
     */
    protected void requestRecommendation() {
    }

    protected void checkRecentItems(){
        // Final so both callbacks can use it; the success path hands the presenter these ids
        // together with the fetched products.
        final String[] recentProdIds = getRecentItemsFromDb();
        // A null or empty array skips the request and leaves the recent items section untouched.
        if (recentProdIds != null && recentProdIds.length > 0) {
            // Results are moved to the main thread because both callbacks change views, and
            // bindToLifecycle ties the subscription to the fragment so it stops delivering once
            // the fragment's lifecycle ends.
            mCatalogApiService.getProductsById(Arrays.asList(recentProdIds), false)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(this.<ProductList>bindToLifecycle())
                    .subscribe(new Action1<ProductList>() {
                                   @Override
                                   public void call(ProductList productList) {
                                       mHighlightPresenter.setupRecentItems(productList, recentProdIds);
                                   }
                               }, new Action1<Throwable>() {
                                   @Override
                                   public void call(Throwable error) {
                                       error.printStackTrace();
                                       // On failure the whole recent items section is hidden
                                       // rather than left empty.
                                       mRecentItemsLayout.setVisibility(View.GONE);
                                   }
                               }
                    );
        }
    }

    @Override
    public void showCouponOffer(ExternalOffer couponOffer) {
        // The offer is set before the view is made visible, so the view appears with its content
        // already in place.
        mCouponOfferView.setCouponOffer(couponOffer);
        mCouponOfferView.setVisibility(View.VISIBLE);
    }

    /**
     * @return You must return a String[] with the product ids of the products or null. If there are no recent items the block will not be rendered.
     */
    protected abstract String[] getRecentItemsFromDb();
}
