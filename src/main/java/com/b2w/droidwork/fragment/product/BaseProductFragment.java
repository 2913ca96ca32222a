/*
 * Drives a product detail screen as an abstract fragment. The product comes either serialized in
 * the arguments or by id from the catalog service, and ProductPresenter then calls back into the
 * ProductView methods here to fill in info, stock state, payment options, seller and ratings. The
 * chosen SKU in mSelectedSku is the shared state that ties those parts together: buy buttons,
 * freight quotes, favorite icons and the image gallery all read it. Freight requests flow from the
 * freight card through callFreightSearch into setFreight. Recommendations are fetched after the
 * stock view is chosen. Subclasses supply the activity intents and the showcase views.
 */
package com.b2w.droidwork.fragment.product;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.b2w.droidwork.DimensionUtils;
import com.b2w.droidwork.FacebookUtils;
import com.b2w.droidwork.activity.BaseActionBarActivity;
import com.b2w.droidwork.activity.BaseProductActivity;
import com.b2w.droidwork.activity.MarketplacePartnerInfoActivity;
import com.b2w.droidwork.adapter.product.image.ProductImageGalleryAdapter;
import com.b2w.droidwork.analytics.AnalyticsHelper;
import com.b2w.droidwork.application.B2WApplication;
import com.b2w.droidwork.customview.card.BaseCompatCardView;
import com.b2w.droidwork.customview.card.product.BaseBuyButtonCardView;
import com.b2w.droidwork.customview.card.product.BaseRatingProductCardView;
import com.b2w.droidwork.customview.crosssell.CrossSellDialog;
import com.b2w.droidwork.customview.freight.FreightCardView;
import com.b2w.droidwork.customview.freight.PostalResultTextView;
import com.b2w.droidwork.customview.parallax.ParallaxScrollView;
import com.b2w.droidwork.customview.product.BaseDescriptionSpecTecsCardView;
import com.b2w.droidwork.customview.product.BaseFavoriteStatusView;
import com.b2w.droidwork.customview.product.BaseImageContainerView;
import com.b2w.droidwork.customview.product.BaseProductDescriptionView;
import com.b2w.droidwork.customview.product.events.BlackFridayFavoriteView;
import com.b2w.droidwork.customview.product.marketplace.MarketplacePartnerOptionsView;
import com.b2w.droidwork.customview.product.paymentoptions.ProductPaymentOptionsView;
import com.b2w.droidwork.database.DatabaseHelper;
import com.b2w.droidwork.database.FavoriteRealm;
import com.b2w.droidwork.database.RecentItemDatabase;
import com.b2w.droidwork.fragment.custom.CustomProgressFragment;
import com.b2w.droidwork.model.config.Feature;
import com.b2w.droidwork.model.enums.sort.RatingSortParams;
import com.b2w.droidwork.model.freight.Freight;
import com.b2w.droidwork.model.freight.FreightProduct;
import com.b2w.droidwork.model.product.FashionSku;
import com.b2w.droidwork.model.product.Product;
import com.b2w.droidwork.model.product.ProductList;
import com.b2w.droidwork.model.product.Sku;
import com.b2w.droidwork.model.product.ThumbImage;
import com.b2w.droidwork.model.product.bazaarvoice.ProductRating;
import com.b2w.droidwork.model.product.favorite.Favorite;
import com.b2w.droidwork.model.product.marketplace.Partner;
import com.b2w.droidwork.model.recommendation.Recommendation;
import com.b2w.droidwork.model.recommendation.ShowcaseResult;
import com.b2w.droidwork.model.recommendation.richrelevance.RichRelevanceRecommendation;
import com.b2w.droidwork.network.service.CatalogApiService;
import com.b2w.droidwork.network.service.FavoriteProductService;
import com.b2w.droidwork.network.service.PDGApiService;
import com.b2w.droidwork.network.service.ProductRatingApiService;
import com.b2w.droidwork.network.service.ProductServicesApiService;
import com.b2w.droidwork.network.service.RichRelevanceRecommendationApiService;
import com.b2w.droidwork.presenter.freight.FreightController;
import com.b2w.droidwork.presenter.freight.FreightResultView;
import com.b2w.droidwork.presenter.product.ProductPresenter;
import com.b2w.droidwork.presenter.product.ProductPresenterImpl;
import com.b2w.droidwork.presenter.product.ProductView;
import com.b2w.droidwork.presenter.product.paymentoptions.PaymentOptionsPresenter;
import com.b2w.droidwork.presenter.product.paymentoptions.PaymentOptionsPresenterImpl;
import com.b2w.droidwork.presenter.recommendation.RecommendationPresenter;
import com.b2w.droidwork.presenter.recommendation.RecommendationPresenterImpl;
import com.b2w.droidwork.presenter.recommendation.RecommendationView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public abstract class BaseProductFragment extends CustomProgressFragment<ProductList> implements ProductView, FreightController,
        RecommendationView, FreightResultView {

    /**
     * Sentinel the SKU stream may emit to mean the selection was cleared; getSku turns it into an
     * empty mSelectedSku, which callFreightSearch and showFreightProgress then treat as no SKU.
     */
    public static final String EMPTY_SKU = "emptySku";

    /**
     * Created in the constructor, so it exists before the fragment is attached.
     */
    protected FavoriteRealm favoriteRealm;
    protected Toolbar mToolbar;
    protected CatalogApiService mCatalogApiService;
    protected PDGApiService mPdgApiService;
    protected RichRelevanceRecommendationApiService mRecommendationApiService;
    protected ProductRatingApiService mRatingApiService;
    protected FavoriteProductService mFavoriteProductService;
    protected ProductPaymentOptionsView mPaymentOptionsView;
    protected PaymentOptionsPresenter mPaymentOptionsPresenter;
    protected ProductImageGalleryAdapter mProductImageGalleryAdapter;
    protected PostalResultTextView mPostalResultTextView;
    protected ParallaxScrollView mParallaxScrollView;
    protected FreightCardView mFreightCardView;
    protected BaseRatingProductCardView mBaseRatingProductCardView;
    /**
     * Two buy-button views that are kept in sync. mBuyButtonPlace sits in the scrolled layout, and
     * mBuyButtonCardView is pinned by the scroll view at the placeholder's position (see
     * showInStockView).
     */
    protected BaseBuyButtonCardView mBuyButtonCardView, mBuyButtonPlace;
    protected RichRelevanceRecommendationApiService mRichRelevanceRecommendationApiService;
    protected RecommendationPresenter mRecommendationPresenter;
    protected Recommendation mRecommendation;
    /**
     * mRecommendationsLayout is looked up again by each show/hide call rather than once in
     * initViews.
     */
    protected LinearLayout mRecommendationsLayout, mMarketplacePartnerLayout;
    protected ProductPresenter mProductPresenter;
    /**
     * Either taken from the "product" argument or filled by onNext after loadData; most view
     * callbacks dereference it without a null check.
     */
    protected Product mProduct;
    protected View.OnLayoutChangeListener onLayoutChangeListener;
    /**
     * Currently chosen SKU; blank means none chosen. It keys favorites, freight requests,
     * buy-button state and gallery reloads.
     */
    protected String mSelectedSku;
    /**
     * Set from the "productId" argument, or from mProduct by requestProductRatingSnippet when no
     * id argument was given.
     */
    protected String mProductId;
    protected BaseProductDescriptionView mProductDescriptionView;
    protected BaseDescriptionSpecTecsCardView mDescriptionSpecTecsCardView;
    protected View mParallaxView;
    protected ProductServicesApiService mProductServicesApiService;
    /**
     * Stays null until showMarketPlaceOptions runs, so every use outside that method checks for
     * null first.
     */
    protected MarketplacePartnerOptionsView mMarketplacePartnerOptionsView;
    protected BaseFavoriteStatusView mFavoriteStatusView;
    protected BaseImageContainerView mImageContainerView;
    protected BaseCompatCardView mFreightMarketPlaceBuyContainer;
    protected BaseCompatCardView mSellerNameCard, mProductOutOfStockFavoriteCard;
    protected TextView mMarketPlaceName, mMarketplaceDisclaimerSubtitle, mOutOfStockTextView;
    protected ImageView mOutOfStockFavoriteIcon;
    protected BlackFridayFavoriteView mBlackFridayFavoriteView;
    protected FacebookUtils facebookUtils;

    /**
     * Looked up once per instance with the key "black_friday_favorite"; it gates the event
     * favorite view.
     */
    private Feature mBlackFridayFavoriteFeature;

    /**
     * Builds helpers that need no Context; services that need the activity are created in onAttach
     * instead.
     */
    public BaseProductFragment() {
        favoriteRealm = new FavoriteRealm();
        facebookUtils = new FacebookUtils();
        mBlackFridayFavoriteFeature = B2WApplication.getFeatureByService("black_friday_favorite");
    }

    /**
     * Creates the network services with the attaching activity and gives both presenters this
     * fragment as their view. Anything that calls a service therefore depends on attachment having
     * happened first.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mCatalogApiService = new CatalogApiService(activity);
        mPdgApiService = new PDGApiService(activity);
        mRatingApiService = new ProductRatingApiService(activity);
        mRecommendationApiService = new RichRelevanceRecommendationApiService(activity);
        // A second recommendation service instance; requestRecommendation uses this one, not
        // mRecommendationApiService.
        mRichRelevanceRecommendationApiService = new RichRelevanceRecommendationApiService(activity);
        mFavoriteProductService = new FavoriteProductService(activity);
        mProductPresenter = new ProductPresenterImpl(this);
        mRecommendationPresenter = new RecommendationPresenterImpl(this);
        mProductServicesApiService = new ProductServicesApiService(activity);
    }

    /**
     * Decides the first data path from the arguments. A serialized product goes straight to the
     * presenter; otherwise a non-blank id triggers loadData, and a blank or missing id shows the
     * error view. The superclass is called only after that choice is made.
     */
    public void onViewCreated(final View view, Bundle savedInstanceState) {

        // The toolbar belongs to the hosting activity's layout, not the fragment's view.
        mToolbar = (Toolbar) getActivity().findViewById(mIdentifierUtils.getItemIdByIdentifier("toolbar"));
        Bundle bundle = getArguments();
        // With both keys present the "product" argument wins and mProductId stays null.
        if (bundle.containsKey("product")) {
            mProduct = (Product) bundle.getSerializable("product");
        } else {
            mProductId = bundle.getString("productId");
        }

        if (mProduct == null) {
            if (StringUtils.isNotBlank(mProductId)) {
                loadData();
            } else {
                mProductPresenter.setupErrorView();
            }
        } else {
            mProductPresenter.setupProduct(mProduct);
        }
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Inflates the product layout without a parent, installs it as content and binds the cards.
     * Both buy-button views register this fragment as their ProductView. The activity is also
     * given this fragment as its product view.
     */
    public void initViews() {
        mView = LayoutInflater.from(getActivity()).inflate(mIdentifierUtils.getLayoutByIdentifier("fragment_product"), null);
        setContentView(mView);

        mPaymentOptionsView = (ProductPaymentOptionsView) mView.findViewById(mIdentifierUtils.getItemIdByIdentifier("product_payment_options"));
        mDescriptionSpecTecsCardView = (BaseDescriptionSpecTecsCardView) mView.findViewById(mIdentifierUtils.getItemIdByIdentifier("product_description_spec_tecs_view"));
        mFavoriteStatusView = (BaseFavoriteStatusView) mView.findViewById(mIdentifierUtils.getItemIdByIdentifier("product_favorite_status_view"));
        mImageContainerView = (BaseImageContainerView) mView.findViewById(mIdentifierUtils.getItemIdByIdentifier("product_image_container"));
        mProductDescriptionView = (BaseProductDescriptionView) mView.findViewById(mIdentifierUtils.getItemIdByIdentifier("product_description_container"));

        // Runs after mView is inflated, because the event view is found inside it.
        initBlackFridayWishListView();

        mImageContainerView.setupGalleryRecyclerView();

        // Makes the toolbar's own title text transparent while the action bar title is set to the
        // product title string.
        mToolbar.setTitleTextColor(mIdentifierUtils.getColorByIdentifier("color_transparent"));
        ((BaseActionBarActivity) getActivity()).getSupportActionBar().setTitle(mIdentifierUtils.getStringByIdentifier("product_title"));

        mParallaxView = mView.findViewById(mIdentifierUtils.getItemIdByIdentifier("product_image_parallax"));
        mParallaxScrollView = (ParallaxScrollView) mView.findViewById(mIdentifierUtils.getItemIdByIdentifier("product_detail"));
        // The scroll view receives the image view and the toolbar it works with.
        mParallaxScrollView.setParallaxedView(mParallaxView);
        mParallaxScrollView.setToolbar(mToolbar);

        mBaseRatingProductCardView = (BaseRatingProductCardView) mView.findViewById(mIdentifierUtils.getItemIdByIdentifier("rating_product_card_view"));
        mPostalResultTextView = (PostalResultTextView) mView.findViewById(mIdentifierUtils.getItemIdByIdentifier("product_postal_textview"));
        mBuyButtonCardView = (BaseBuyButtonCardView) mView.findViewById(mIdentifierUtils.getItemIdByIdentifier("product_buy_button_layout"));
        mBuyButtonCardView.setProductView(this);
        ((BaseActionBarActivity) getActivity()).setProductView(this);
        mSellerNameCard = (BaseCompatCardView) mView.findViewById(mIdentifierUtils.getItemIdByIdentifier("product_seller_name_card"));
        mMarketPlaceName = (TextView) mView.findViewById(mIdentifierUtils.getItemIdByIdentifier("market_place_seller_name"));
        mFreightMarketPlaceBuyContainer = (BaseCompatCardView) mView.findViewById(mIdentifierUtils.getItemIdByIdentifier("freight_marketplace_buy_container"));

        mBuyButtonPlace = (BaseBuyButtonCardView) mView.findViewById(mIdentifierUtils.getItemIdByIdentifier("product_buy_button_place"));
        mBuyButtonPlace.setProductView(this);
        mBuyButtonPlace.setNoBorder(false);

        // Relies on mProductId or mProduct already being set by onViewCreated, since the request
        // falls back to mProduct's id.
        requestProductRatingSnippet();

        // Before Lollipop the placeholder gets fresh params keeping only its width and a height of
        // dimenInPixels(66). Fresh LinearLayout params carry no margins or weight.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            LinearLayout.LayoutParams layoutParamsBuyButtonPlace = (LinearLayout.LayoutParams) mBuyButtonPlace.getLayoutParams();
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(layoutParamsBuyButtonPlace.width, DimensionUtils.dimenInPixels(getActivity(), 66));
            mBuyButtonPlace.setLayoutParams(layoutParams);
        }
    }

    private void initBlackFridayWishListView() {
        mBlackFridayFavoriteView = (BlackFridayFavoriteView) mView.findViewById(mIdentifierUtils.getItemIdByIdentifier("view_black_friday"));

        // The view is optional in the layout; it is hidden only when present and the feature is
        // off, and left as laid out otherwise.
        if (mBlackFridayFavoriteView != null && !mBlackFridayFavoriteFeature.isEnabled()) {
            mBlackFridayFavoriteView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The buy buttons exist only after initViews; passing empty SKU and partner refreshes
        // their "added" state each time the screen resumes.
        if (mBuyButtonCardView != null && mBuyButtonPlace != null) {
            showAddedProduct("", "");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Resets the product's changed-status flag when the fragment goes away.
        if (mProduct != null)
            mProduct.setStatusChanged(false);
    }

    /**
     * Fetches the single product by id and delivers it to this fragment's own observer methods
     * (onNext and the inherited completion and error handling). bindToLifecycle stops delivery
     * once the fragment's lifecycle ends. A rating snippet is requested alongside.
     */
    @Override
    public void loadData() {
        mCatalogApiService.getProductsById(Arrays.asList(mProductId), true)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<ProductList>bindToLifecycle())
                .subscribe(this);

        requestProductRatingSnippet();
    }

    @Override
    public void onNext(ProductList productList) {
        // An empty list counts as a failed load and goes to the error view instead of the product
        // setup.
        if (productList.hasProducts()) {
            // Only the single result is used; the activity is told about it before the presenter
            // lays it out.
            mProduct = productList.singleResult();
            ((BaseProductActivity) getActivity()).setProduct(mProduct);
            mProductPresenter.setupProduct(mProduct);
        } else {
            mProductPresenter.setupErrorView();
        }

        // Requests the rating snippet again with the first sort option; this subscription has no
        // error handler of its own.
        mRatingApiService.getSnippetProductRating(mProductId, RatingSortParams.values()[0], 0)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<ProductRating>bindToLifecycle())
                .subscribe(new Action1<ProductRating>() {
                    @Override
                    public void call(ProductRating productRating) {
                        showRatingSnippet(productRating);
                    }
                });
    }

    /**
     * Replaces the whole content with a refresh/empty view and then finishes the load through
     * onCompleted.
     */
    @Override
    public void showErrorView() {
        mView = createRefreshEmptyView();
        setContentView(mView);
        onCompleted();
    }

    /**
     * Reveals the freight card and its container. Two result views are registered on the card:
     * this fragment, for analytics and the postal result text, and the card itself, which shows
     * its own error and warning texts. The card receives this fragment as its FreightController.
     */
    @Override
    public void showFreightView() {
        mFreightCardView = (FreightCardView) mView.findViewById(mIdentifierUtils.getItemIdByIdentifier("product_postal_button"));
        mFreightCardView.setVisibility(View.VISIBLE);
        mFreightCardView.addFreightResultView(this);
        // The card shows its own error and warning texts, as in the cart.
        mFreightCardView.addFreightResultView(mFreightCardView);
        mFreightCardView.setFreightController(this);
        mFreightCardView.setNoBorder(false);
        LinearLayout freightContainerCardView = (LinearLayout) mView.findViewById(mIdentifierUtils.getItemIdByIdentifier("freight_container_card_view"));
        freightContainerCardView.setVisibility(View.VISIBLE);
    }

    /**
     * Without a selected SKU no request is made: an untitled dialog explains why and the card's
     * layout is reset. With a SKU, the card's cleaned zip and the product list are sent, and the
     * card itself observes the result.
     */
    @Override
    public void callFreightSearch() {

        if (StringUtils.isBlank(mSelectedSku)) {
            showError(null, mIdentifierUtils.getStringByIdentifier("product_no_sku_selected_cep"));

            mFreightCardView.resetFreightLayout();
        } else {
            List<FreightProduct> products = getFreightProductList();
            mPdgApiService.getProductFreight(mFreightCardView.getCleanZip(), products)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(this.<Freight>bindToLifecycle())
                    .subscribe(mFreightCardView);
        }
    }

    @Override
    public void updateFreight(Freight freightResult) {
    }

    /**
     * The first entry is the main seller, with the product's partner id and price. Marketplace
     * products add one entry per partner, all with the same SKU. Example: two partners give three
     * entries, and the amount is sent as its string form.
     */
    private List<FreightProduct> getFreightProductList() {
        List<FreightProduct> products = new ArrayList<>();
        products.add(new FreightProduct(mSelectedSku, mProduct.getPartnerId(), mProduct.getPrice().getAmount().toString()));

        if (mProduct.isMarketplaceProduct()) {
            for (Partner partner : mProduct.getMarketPlaceInfo().getPartnerList()) {
                products.add(new FreightProduct(mSelectedSku, partner.getId(), partner.getSalesPrice().getAmount().toString()));
            }
        }

        return products;
    }

    /**
     * Progress is shown only when a SKU is selected, matching callFreightSearch, which sends
     * nothing without one.
     */
    @Override
    public void showFreightProgress() {
        if (StringUtils.isNotBlank(mSelectedSku)) {
            mPostalResultTextView.showProgress();
            if (mMarketplacePartnerOptionsView != null) {
                mMarketplacePartnerOptionsView.showProgressbar(true);
            }
        }
    }

    /**
     * Hidden unconditionally, so it also clears progress started for a request that then failed.
     */
    @Override
    public void hideFreightProgress() {
        mPostalResultTextView.hideProgress();
        if (mMarketplacePartnerOptionsView != null) {
            mMarketplacePartnerOptionsView.showProgressbar(false);
        }
    }

    /**
     * A regular product shows the first freight entry. A marketplace product shows each entry
     * whose store id equals the selected partner, so with several matches the last one stays
     * displayed and analytics fire once per match. The whole result also goes to the partner
     * options view.
     */
    @Override
    public void setFreight(Freight freightResult) {
        if (!mProduct.isMarketplaceProduct()) {
            setFreight(freightResult.getFreightOptions().getProduct(0));
        } else {
            for (FreightProduct freightProduct : freightResult.getFreightOptions().getProducts()) {
                if (getSelectedPartner().equals(freightProduct.getStoreId())) {
                    setFreight(freightProduct);
                }
            }
            mMarketplacePartnerOptionsView.setFreight(freightResult);
        }
    }

    @Override
    public void setFreight(FreightProduct freightProduct) {
        // Analytics label in the form zip|price|time; with zip 12345000, amount 12.5 and time 4 it
        // reads 12345000|12.5|4.
        String analyticsString = String.format("%s|%s|%s"
                , mFreightCardView.getCleanZip()
                , freightProduct.getFreightPrice().getAmount()
                , freightProduct.getFreightTime());

        AnalyticsHelper.getInstance(getActivity()).trackAction(mIdentifierUtils.getStringByIdentifier("analytics_key_action_freight_calc", analyticsString));
        AnalyticsHelper.getInstance(getActivity()).trackADBMobileFreightCalc(mProduct, mFreightCardView.getCleanZip(), freightProduct);
        // The postal text is cleared before the new freight is set, so no earlier result or error
        // stays visible.
        mPostalResultTextView.hideAll();
        mPostalResultTextView.setFreight(freightProduct);
    }

    /**
     * Shows a generic error in the postal text; the freight argument is not read.
     */
    @Override
    public void showFreightError(Freight freight) {
        mPostalResultTextView.hideAll();
        mPostalResultTextView.showError();
    }

    /**
     * Uses the id argument when there was one, otherwise the loaded product's id, so mProduct must
     * be set if mProductId is null. Failures are only printed and leave the rating card hidden.
     */
    protected void requestProductRatingSnippet() {
        if (mProductId == null) {
            mProductId = mProduct.getProdId();
        }
        // Uses the first value of RatingSortParams as the sort order.
        mRatingApiService.getSnippetProductRating(mProductId, RatingSortParams.values()[0], 0)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<ProductRating>bindToLifecycle())
                .subscribe(new Action1<ProductRating>() {
                    @Override
                    public void call(ProductRating productRating) {
                        showRatingSnippet(productRating);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Shows nothing while the fragment is detached, because the dialog needs the activity. The
     * title is optional, and the positive button has no listener, so it only dismisses.
     */
    @Override
    public void showError(String title, String message) {
        if (isAdded()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder
                    .setMessage(message)
                    .setPositiveButton(mIdentifierUtils.getStringByIdentifier("dialog_positive_button"), null);
            if (title != null) {
                builder.setTitle(title);
            }

            builder.create().show();
        }
    }

    @Override
    public void showProductInfo(Product product) {
        // Records the product in the recent-items database using mProduct's id, price and stock,
        // not the argument.
        getRecentItemDatabase().addItem(mProduct.getProdId(), mProduct.getPrice(), mProduct.getStock());
        mProductDescriptionView.setupProductInfo(product);
        mDescriptionSpecTecsCardView.setupDescriptionSpecTecCard(mProduct);
        mBuyButtonCardView.setProduct(mProduct);

        mBuyButtonPlace.setProduct(mProduct);

        // Each call to showProductInfo sends the product view analytics and the viewed-content
        // log.
        AnalyticsHelper.getInstance(getActivity()).trackADBMobileProduct(mProduct);
        AnalyticsHelper.getInstance(getActivity()).trackProductClicked(mProduct.getName());

        facebookUtils.facebookLogViewedContent(getContext(), mProduct);
    }

    /**
     * Both buy-button views get the same SKU and partner so their "added" state matches.
     */
    @Override
    public void showAddedProduct(String sku, String partnerId) {
        mBuyButtonCardView.isProductAdded(sku, partnerId);
        mBuyButtonPlace.isProductAdded(sku, partnerId);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            AnalyticsHelper.getInstance(getActivity()).trackScreen(mIdentifierUtils.getStringByIdentifier("analytics_key_product"));
        }
    }

    protected DatabaseHelper getRecentItemDatabase() {
        return RecentItemDatabase.getInstance(getActivity());
    }

    /**
     * Stores the SKU and pushes it to both buy buttons with the product's own partner id. The
     * activity's favorite icon is then refreshed for the new SKU, so every SKU change re-runs the
     * favorite lookups.
     */
    @Override
    public void setSelectedSku(String selectedSku) {
        mSelectedSku = selectedSku;
        mBuyButtonCardView.setSelectedSku(selectedSku, mProduct.getPartnerId());
        mBuyButtonPlace.setSelectedSku(selectedSku, mProduct.getPartnerId());
        if (isFavorite()) {
            ((BaseProductActivity) getActivity()).switchFavoriteIcon(true);
        } else {
            ((BaseProductActivity) getActivity()).switchFavoriteIcon(false);
        }
        // The event view is touched only when the feature is enabled and the layout contains it.
        if (mBlackFridayFavoriteFeature.isEnabled() && mBlackFridayFavoriteView != null) {
            // The event state is looked up for the SKU just stored.
            if (isBlackFridayFavorite()) {
                mBlackFridayFavoriteView.switchEventFavoriteViewState(true);
            } else {
                mBlackFridayFavoriteView.switchEventFavoriteViewState(false);
            }
        }
    }

    /**
     * Only the buy buttons' added state follows the partner choice; mSelectedSku is kept.
     */
    @Override
    public void setSelectedPartner(Partner partner) {
        showAddedProduct(mSelectedSku, partner.getId());
    }

    @Override
    public String getMissingOption() {
        return mPaymentOptionsView.getMissingOption();
    }

    /**
     * A partner chosen in the marketplace options view wins; otherwise, or before that view
     * exists, the product's own partner id is returned.
     */
    @Override
    public String getSelectedPartner() {
        String partnerId;
        if (mMarketplacePartnerOptionsView != null && mMarketplacePartnerOptionsView.getSelectedPartner() != null) {
            partnerId = mMarketplacePartnerOptionsView.getSelectedPartner();
        } else {
            partnerId = mProduct.getPartnerId();
        }
        return partnerId;
    }

    public abstract Intent getProductActivityIntent();

    @Override
    public void showCrossSellDialog() {
        // Nothing is shown for products without cross-sell; the dialog gets the subclass's product
        // intent so its items can open product screens.
        if (mProduct.hasCrossSell()) {
            new CrossSellDialog(getActivity(), mProduct, getProductActivityIntent()).show();
            AnalyticsHelper.getInstance(getActivity()).trackScreen(mIdentifierUtils.getStringByIdentifier("analytics_key_cross_sell"));
        }
    }

    /**
     * Hides the payment and buy views and shows the out-of-stock favorite card. Its icon and
     * message depend on isFavorite for the mSelectedSku held at that moment. Taps on either the
     * text or the icon go to the activity's favorite handler.
     */
    @Override
    public void showOutOfStockView() {
        mPaymentOptionsView.setVisibility(View.GONE);
        mBuyButtonCardView.setVisibility(View.GONE);
        mBuyButtonPlace.setVisibility(View.GONE);
        mProductDescriptionView.setOutOfStockInfo();
        mOutOfStockTextView = (TextView) mView.findViewById(mIdentifierUtils.getItemIdByIdentifier("out_of_stock_favorite_message"));
        mOutOfStockFavoriteIcon = (ImageView) mView.findViewById(mIdentifierUtils.getItemIdByIdentifier("out_of_stock_favorite_icon"));
        mProductOutOfStockFavoriteCard = (BaseCompatCardView) mView.findViewById(mIdentifierUtils.getItemIdByIdentifier("product_out_of_stock_favorite_card"));
        mProductOutOfStockFavoriteCard.setVisibility(View.VISIBLE);
        if (isFavorite()) {
            mOutOfStockFavoriteIcon.setImageResource(mIdentifierUtils.getDrawableIdByIdentifier("ab_favorite_background_on"));
            mOutOfStockTextView.setText(mIdentifierUtils.getStringByIdentifier("product_out_of_stock_favorited"));
        } else {
            mOutOfStockFavoriteIcon.setImageResource(mIdentifierUtils.getDrawableIdByIdentifier("ab_favorite_background_off"));
            mOutOfStockTextView.setText(mIdentifierUtils.getStringByIdentifier("product_out_of_stock_disclaimer"));
        }

        mOutOfStockFavoriteIcon.setColorFilter(mIdentifierUtils.getColorByIdentifier("product_out_of_stock_favorite_color"));
        mOutOfStockFavoriteIcon.setVisibility(View.VISIBLE);
        mOutOfStockTextView.setOnClickListener(onFavoriteClickListener());
        mOutOfStockFavoriteIcon.setOnClickListener(onFavoriteClickListener());

        // If the product has no primary SKU, the lookup throws NullPointerException; the user sees
        // a generic error toast and mSelectedSku keeps its previous value.
        try {
            mSelectedSku = mProduct.getPrimarySku().getValue();
        } catch (NullPointerException e) {
            Toast.makeText(getActivity(), mIdentifierUtils.getStringByIdentifier("cart_generic_error"), Toast.LENGTH_LONG).show();
        }

        // Recommendations are still requested for out-of-stock products, then the load is marked
        // complete.
        requestRecommendation();
        onCompleted();
    }

    @Override
    public void showInStockView() {
        mPaymentOptionsView.setVisibility(View.VISIBLE);
        mBuyButtonPlace.setVisibility(View.VISIBLE);

        // The listener is detached while performAnimations runs and attached again afterwards, so
        // it is not called from inside its own run.
        onLayoutChangeListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                mView.removeOnLayoutChangeListener(onLayoutChangeListener);
                mParallaxScrollView.performAnimations();
                mView.addOnLayoutChangeListener(onLayoutChangeListener);
            }
        };
        mView.addOnLayoutChangeListener(onLayoutChangeListener);
        // On each global layout, the visible window frame and the root height feed the keyboard
        // check. The pinned buy button is placed at the placeholder's top plus its container's
        // top; for example, a container at 800 px with the placeholder at 120 px inside it gives
        // 920.
        mView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                mView.getWindowVisibleDisplayFrame(r);
                int screenHeight = mView.getRootView().getHeight();

                mParallaxScrollView.setFixedItem(mBuyButtonCardView, mBuyButtonPlace.getTop() + mFreightMarketPlaceBuyContainer.getTop());

                mParallaxScrollView.checkKeyboardVisible(r, screenHeight);
                mParallaxScrollView.performAnimations();
            }
        });
        // Opening from a favorite restores its state. For a product without a default SKU, the
        // index of the favorite's SKU in the SKU list is selected in the payment options; with
        // several equal entries the last index wins, and with none nothing is selected.
        if (getArguments().containsKey("favorite")) {
            Favorite favorite = (Favorite) getArguments().getSerializable("favorite");
            mFavoriteStatusView.setProductStateChanged(favorite);
            if (!mProduct.hasDefaultSku()) {
                List<Sku> skus = mProduct.getSkuList();
                for (int i = 0; i < skus.size(); i++) {
                    if (skus.get(i).equals(favorite.getSku())) {
                        mPaymentOptionsView.setSelectedModel(i);
                    }
                }
            }
        }

        requestRecommendation();
        onCompleted();
    }

    /**
     * A new payment options presenter is created on each call. SKU tracking starts only after that
     * presenter has set up the options view.
     */
    @Override
    public void setPaymentOptions(final Product product) {
        mPaymentOptionsPresenter = new PaymentOptionsPresenterImpl(this, mPaymentOptionsView);
        mPaymentOptionsPresenter.setupProductPaymentOptions(product);

        getSku(product);
    }

    /**
     * Picks how mSelectedSku is fed: immediately from the default SKU, from the fashion SKU/title
     * stream, or from the plain SKU stream. Each path ends in setSelectedSku so buttons and
     * favorites follow the choice.
     */
    private void getSku(final Product product) {
        if (product.hasDefaultSku()) {
            mSelectedSku = product.getPrimarySku().getValue();
            setSelectedSku(mSelectedSku);
        } else if (product.isFashionProduct()) {
            mPaymentOptionsView.getFashionSkuTitleReplaySubject()
                    .filter(new Func1<Map<FashionSku, String>, Boolean>() {
                        @Override
                        public Boolean call(Map<FashionSku, String> fashionSkuStringMap) {
                            // Each emitted map is read as one entry: only its first key and first
                            // value are used. Entries with a null SKU object, a blank SKU or a
                            // blank title are dropped.
                            FashionSku fashionSku = fashionSkuStringMap.keySet().iterator().next();
                            String title = fashionSkuStringMap.values().iterator().next();
                            return fashionSku != null && StringUtils.isNotBlank(fashionSku.getSku()) && StringUtils.isNotBlank(title);
                        }
                    })
                    .subscribe(new Action1<Map<FashionSku, String>>() {
                        @Override
                        public void call(Map<FashionSku, String> fashionSkuStringMap) {
                            String title = fashionSkuStringMap.values().iterator().next();
                            String sku = fashionSkuStringMap.keySet().iterator().next().getSku();
                            mSelectedSku = sku;
                            setSelectedSku(mSelectedSku);
                            // The name gets the option title appended, e.g. "Shirt" and "Blue M"
                            // become "Shirt - Blue M " with a trailing space.
                            mProductDescriptionView.setProductNameText(String.format("%s - %s ", product.getName(), title));

                            List<ThumbImage> thumbImages = product.getImageListBySku(sku);
                            // The gallery is updated only when the chosen SKU has its own images;
                            // otherwise the current images stay.
                            if (!thumbImages.isEmpty()) {
                                updateProductImage();
                            }
                        }
                    });
        } else {
            mPaymentOptionsView.getSkuPublishSubject()
                    .filter(new Func1<String, Boolean>() {
                        @Override
                        public Boolean call(String sku) {
                            // Blank values are dropped before reaching the subscriber, so only
                            // real SKUs or the EMPTY_SKU sentinel get through.
                            return StringUtils.isNotBlank(sku);
                        }
                    }).subscribe(new Action1<String>() {
                @Override
                public void call(String sku) {
                    if (EMPTY_SKU.equals(sku)) {
                        mSelectedSku = "";
                    } else {
                        mSelectedSku = sku;
                    }
                    setSelectedSku(mSelectedSku);
                }
            });
        }
    }

    /**
     * Shows the seller card. An empty partner name is replaced in the Partner object itself by the
     * store's brand string. The name is appended after the disclaimer, and only non-brand partners
     * get the colored, clickable name that opens the partner info screen with the name under
     * "partner".
     */
    @Override
    public void showMarketPlaceSeller(final Partner partner) {
        mSellerNameCard.setVisibility(View.VISIBLE);
        mMarketPlaceName.setVisibility(View.VISIBLE);
        if (StringUtils.isEmpty(partner.getPartnerName())) {
            partner.setPartnerName(mIdentifierUtils.getStringByIdentifier("product_seller_brand"));
        }

        final ForegroundColorSpan fcs = new ForegroundColorSpan(mIdentifierUtils.getColorByIdentifier("color_primary"));
        SpannableStringBuilder sb = new SpannableStringBuilder(mIdentifierUtils.getStringByIdentifier("product_seller_disclaimer"));
        // The span starts where the disclaimer ends. With "Sold by" (7 chars) and "Shop", the text
        // is "Sold by Shop" and the span covers 7 to 12, including the space.
        int sellerIndex = sb.length();
        sb.append(" ").append(partner.getPartnerName());
        if (!partner.isBrandPartner()) {
            sb.setSpan(fcs, sellerIndex, sb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            mMarketPlaceName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), MarketplacePartnerInfoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("partner", partner.getPartnerName());
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                }
            });
        } else {
            // Clears any click listener set by an earlier call for a non-brand partner.
            mMarketPlaceName.setOnClickListener(null);
        }

        mMarketPlaceName.setText(sb);
    }

    /**
     * Reveals both warning views and hides the freight divider.
     */
    @Override
    public void showWhiteLineAlert() {
        mView.findViewById(mIdentifierUtils.getItemIdByIdentifier("white_line_warning_container")).setVisibility(View.VISIBLE);
        mView.findViewById(mIdentifierUtils.getItemIdByIdentifier("product_warning_white_line_card")).setVisibility(View.VISIBLE);
        mView.findViewById(mIdentifierUtils.getItemIdByIdentifier("product_freight_divider")).setVisibility(View.GONE);
    }

    /**
     * Binds the partner options views on first use. This is what makes
     * mMarketplacePartnerOptionsView non-null for the freight and partner methods. The total count
     * is formatted into the subtitle, and the view gets the payment presenter, this fragment and
     * the product presenter as handlers.
     */
    @Override
    public void showMarketPlaceOptions(int totalMarketPlace) {
        mMarketplacePartnerOptionsView = (MarketplacePartnerOptionsView) mView.findViewById(mIdentifierUtils.getItemIdByIdentifier("market_place_partner_options"));
        mMarketplacePartnerLayout = (LinearLayout) mView.findViewById(mIdentifierUtils.getItemIdByIdentifier("market_place_partner_layout"));
        mMarketplaceDisclaimerSubtitle = (TextView) mView.findViewById(mIdentifierUtils.getItemIdByIdentifier("product_seller_disclaimer_subtitle"));
        mMarketplaceDisclaimerSubtitle.setText(mIdentifierUtils.getStringByIdentifier("product_seller_other_options_subtitle", totalMarketPlace));

        mMarketplacePartnerOptionsView.setVisibility(View.VISIBLE);
        mMarketplacePartnerLayout.setVisibility(View.VISIBLE);
        mMarketplacePartnerOptionsView.setMarketplaceHandlers(mPaymentOptionsPresenter, this, mProductPresenter);
        mMarketplacePartnerOptionsView.setProduct(mProduct);
    }

    @Override
    public void showRating() {
        mProductDescriptionView.showRating(mProduct);
    }

    /**
     * A new listener per call; false is always passed to the activity's favorite handler.
     */
    private View.OnClickListener onFavoriteClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseProductActivity) getActivity()).onFavoriteItemClicked(false);
            }
        };
    }

    /**
     * The card stays hidden for a null result, a result with errors, or a layout without the card.
     */
    @Override
    public void showRatingSnippet(ProductRating productRating) {
        if (productRating != null && mBaseRatingProductCardView != null && !productRating.hasErrors()) {
            mBaseRatingProductCardView.setup(productRating);
            mBaseRatingProductCardView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showProductImage(Product product) {
        updateProductImage();
    }

    /**
     * The adapter is built on the first call with the product and the SKU selected then; later
     * calls reload it with the current mSelectedSku instead of rebuilding.
     */
    protected void updateProductImage() {
        if (mProductImageGalleryAdapter == null) {
            mProductImageGalleryAdapter = new ProductImageGalleryAdapter(getActivity(), mProduct, mSelectedSku,
                    new ProductImageGalleryAdapter.ProductImageGalleryListener() {
                        @Override
                        public void onImageClicked(View view, Product product, String sku, Integer position) {
                            // A tap records a gallery analytics screen with the product id. The
                            // subclass's gallery intent is then started with a shared-element
                            // transition named "ImageClicked" from the tapped view.
                            AnalyticsHelper.getInstance(getActivity()).trackADBMobileScreen(mIdentifierUtils.getStringByIdentifier("omniture_key_product_gallery", mProduct.getProdId()), null);

                            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                                    view,
                                    "ImageClicked");

                            ActivityCompat.startActivity(getActivity(), getGalleryActivityIntent(product, sku, position), options.toBundle());
                        }
            });
            mImageContainerView.setImageGalleryAdapter(mProductImageGalleryAdapter);
        } else {
            mProductImageGalleryAdapter.reload(mSelectedSku);
        }
    }

    public abstract Intent getGalleryActivityIntent(Product product, String sku, int position);

    public void startBuyNowActivity() {
        mBuyButtonCardView.startBuyNowActivity();
    }

    /**
     * Chains three steps: recommendation ids for this product, a catalog fetch of those ids, then
     * a filter keeping in-stock items. mRecommendation is stored in the first step and completed
     * with the filtered list on the main thread before the presenter lays it out. Any failure
     * along the chain hides the section.
     */
    protected void requestRecommendation() {
        mRichRelevanceRecommendationApiService.getProductRecommendation(mProduct.getProdId())
                .flatMap(new Func1<RichRelevanceRecommendation, Observable<ProductList>>() {
                    @Override
                    public Observable<ProductList> call(RichRelevanceRecommendation richRelevanceRecommendation) {
                        mRecommendation = richRelevanceRecommendation;
                        return mCatalogApiService.getProductsById(mRecommendation.getProductsId(), true);
                    }
                })
                .map(new Func1<ProductList, ProductList>() {
                    @Override
                    public ProductList call(ProductList productList) {
                        return productList.getAllInStock();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<ProductList>bindToLifecycle())
                .subscribe(new Action1<ProductList>() {
                    @Override
                    public void call(ProductList productList) {
                        mRecommendation.setProducts(productList);
                        mRecommendationPresenter.setupRecommendation(mRecommendation, mIdentifierUtils.getStringByIdentifier("recommendation_home"));
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        hideRecommendations();
                    }
                });

    }

    @Override
    public void showRecommendations(List<ShowcaseResult> showcaseResults, final String showcaseName) {
        mRecommendationsLayout = (LinearLayout) mView.findViewById(mIdentifierUtils.getItemIdByIdentifier("recommendations_layout"));
        if (mRecommendationsLayout != null) {
            mRecommendationsLayout.setVisibility(View.VISIBLE);
            mRecommendationsLayout.removeAllViews();

            // The context is taken once, before the posts, so the deferred tasks build with it
            // even if the activity is later gone; isAdded gates the actual add.
            final Context context = getActivity();
            if (context != null) {
                for (final ShowcaseResult showcaseResult : showcaseResults) {
                    if (showcaseResult.hasProductList()) {
                        mRecommendationsLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded()) {
                                    mRecommendationsLayout.addView(createShowcaseContainer(context, showcaseResult, showcaseName));
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    public abstract View createShowcaseContainer(Context context, ShowcaseResult showcaseResult, String showcaseName);

    @Override
    public void hideRecommendations() {
        // Looked up again because this can run from the error path before showRecommendations ever
        // set the field.
        mRecommendationsLayout = (LinearLayout) mView.findViewById(mIdentifierUtils.getItemIdByIdentifier("recommendations_layout"));
        if (mRecommendationsLayout != null) {
            mRecommendationsLayout.setVisibility(View.GONE);
        }
    }

    public String getSelectedSku() {
        return mSelectedSku;
    }

    /**
     * Keyed by the current SKU, so with no SKU selected the lookup uses a blank or null value.
     */
    @Override
    public Boolean isFavorite() {
        return mFavoriteProductService.isFavorite(mSelectedSku);
    }

    public Boolean isBlackFridayFavorite() {
        return mFavoriteProductService.isBlackFridayFavorite(mSelectedSku);
    }

    public Product getProduct() {
        return mProduct;
    }

    /**
     * Safe to call when the layout has no event view; the call is then ignored.
     */
    public void switchEventFavoriteViewState (Boolean isBlackFriday){
        if (mBlackFridayFavoriteView != null) {
            mBlackFridayFavoriteView.switchEventFavoriteViewState(isBlackFriday);
        }
    }
}
