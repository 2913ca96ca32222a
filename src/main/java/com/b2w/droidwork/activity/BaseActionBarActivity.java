/*
 * Base activity that the app's screens extend, handling the shared cart, deep links, the toolbar
 * and analytics start-up. onCreate reads feature settings and builds the API services. It then
 * points the shared CartManager at the cart endpoints and creates, restores or leaves the cart and
 * checkout depending on what is saved. Cart work is a chain of RxJava observables: each cart that
 * arrives is stored in CartManager, pushed into a ReplaySubject and reflected in the toolbar
 * badge. Incoming URIs pass through startFromUri, which splits them into path legs and asks
 * overridable hooks for an Intent. Those hooks return null here, so concrete screens decide where
 * each link goes. A pending URI is consumed once in onResume.
 */
package com.b2w.droidwork.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.provider.SearchRecentSuggestions;
import android.support.v4.app.NavUtils;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.MobilePrivacyStatus;
import com.b2w.droidwork.CartManager;
import com.b2w.droidwork.DimensionUtils;
import com.b2w.droidwork.IdentifierUtils;
import com.b2w.droidwork.R;
import com.b2w.droidwork.analytics.AnalyticsHelper;
import com.b2w.droidwork.application.B2WApplication;
import com.b2w.droidwork.auth.SSOManager;
import com.b2w.droidwork.customview.search.AutoCompleteSearchView;
import com.b2w.droidwork.database.FavoriteRealm;
import com.b2w.droidwork.database.RecentDepartmentsDatabase;
import com.b2w.droidwork.model.b2wapi.cart.Cart;
import com.b2w.droidwork.model.b2wapi.cart.CartCustomer;
import com.b2w.droidwork.model.b2wapi.cart.CartLine;
import com.b2w.droidwork.model.b2wapi.cart.CartRequest;
import com.b2w.droidwork.model.b2wapi.checkout.Checkout;
import com.b2w.droidwork.model.b2wapi.response.BaseApiResponse;
import com.b2w.droidwork.model.config.Brick;
import com.b2w.droidwork.model.config.Feature;
import com.b2w.droidwork.model.freight.FreightError;
import com.b2w.droidwork.model.marketoffer.ExternalOffer;
import com.b2w.droidwork.model.recommendation.Recommendation;
import com.b2w.droidwork.network.external.ExternalOfferHandler;
import com.b2w.droidwork.network.service.CartApiService;
import com.b2w.droidwork.network.service.CatalogApiService;
import com.b2w.droidwork.network.service.CheckoutApiService;
import com.b2w.droidwork.network.service.OfferService;
import com.b2w.droidwork.network.service.RecommendationApiService;
import com.b2w.droidwork.presenter.parallax.ParallaxView;
import com.b2w.droidwork.presenter.product.ProductView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.newrelic.agent.android.instrumentation.okhttp2.OkHttp2Instrumentation;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.ReplaySubject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Implements ExternalOfferHandlerCallback through onOffer and ParallaxView through two empty
 * toolbar-icon methods. Most navigation hooks below return null or do nothing until a subclass
 * overrides them.
 */
public abstract class BaseActionBarActivity extends RxAppCompatActivity implements ExternalOfferHandler.ExternalOfferHandlerCallback, ParallaxView {

    /**
     * First path legs recognised by getIntentFromUriPath, compared case-insensitively. Both
     * "produto" and "products" lead to the product intent, and the leg after them is used as the
     * id.
     */
    protected static final String PRODUCT_PATH = "produto";
    protected static final String MOBILE_PRODUCT_PATH = "products";
    protected static final String DEPARTAMENT_PATH = "loja";
    protected static final String LINE_PATH = "linha";
    protected static final String SUBDEPARTAMENT_PATH = "subloja";
    protected static final String SUBLINE_PATH = "sublinha";
    protected static final String MOBILE_LINE_PATH = "categories";
    protected static final String SEARCH_PATH = "busca";
    private static final String TAG = BaseActionBarActivity.class.getSimpleName();
    /**
     * A first leg in this list, or equal to EMAIL_MKT_PATH, marks a link that must be resolved
     * over HTTP before routing. Unlike the other checks, this list lookup is case-sensitive.
     */
    protected static final List<String> RECOMMENDATION_PATH = Arrays.asList("rrmail", "rrserver");
    protected static final String EMAIL_MKT_PATH = "pub";
    protected static final String PARTNER_PATH = "lojista";
    protected static final String REQUEST_CODE = "request_code";
    /**
     * Cart and sign-in state come from the application object rather than being built per
     * activity.
     */
    protected CartManager mCartManager = B2WApplication.getCartManager();
    protected SSOManager mSsoManager = B2WApplication.getSSOManager();
    protected OfferService mOfferService;
    protected Toolbar mToolbar;
    protected ActionMode mActionMode;
    protected int mToolbarBackgroundColor;
    protected int mToolbarTextColor;
    protected TextView mCartBadge;
    protected View mCartMenuView;
    protected AutoCompleteSearchView mSearchView;
    protected Brick mBrick;
    /**
     * Favorites store created for each activity instance.
     */
    protected FavoriteRealm mFavoriteRealm = new FavoriteRealm();
    /**
     * Resources in this class are looked up by name through this helper, for example
     * "item_ab_badge" or "action_cart", rather than through R constants.
     */
    protected IdentifierUtils mIdentifierUtils = IdentifierUtils.getInstance(this);
    protected CartApiService mCartApiService;
    protected CheckoutApiService mCheckoutApiService;
    /**
     * Assigned in onCreate from the cart manager. createCart, getSavedCart and a successful
     * addToCart call onNext on it, and as a ReplaySubject it also delivers earlier carts to late
     * subscribers.
     */
    protected ReplaySubject<Cart> mLoadCartReplaySubject;
    protected CatalogApiService mCatalogApiService;
    protected RecommendationApiService mRecommendationApiService;
    protected OnBackButtonClickListener mOnBackButtonClickListener;
    /**
     * Pending deep-link URI. getExternalUri hands it out once and clears it, and onResume routes
     * it through startFromUri.
     */
    protected Uri mExternalUri;
    protected ProgressBar progressBar;
    /**
     * Written inside the addLine flatMap and read by that chain's subscriber. It tells a network
     * failure apart from the placeholder empty Cart the flatMap emits in that case.
     */
    boolean mNetworkErrorOccurred = false;
    /**
     * True only while a tracking link is being resolved over HTTP. It is reset at the start of
     * each startFromUri call, on request failure, and when resolution ends without a further
     * redirect.
     */
    protected Boolean mIsLoadingExternalUrl = false;

    private boolean mHasProgressBar;
    private ImageView mOverflowIcon;
    /**
     * From the new_buy_button_behavior feature. When true, a successful add with a product view
     * attached opens the cart screen.
     */
    private Boolean mNewBuyButtonBehavior;
    /**
     * Set through setProductView; told through showAddedProduct which SKU was just added.
     */
    private ProductView mProductView;

    @Override
    public void onActionModeStarted(ActionMode mode) {
        super.onActionModeStarted(mode);
        // Kept so that onPause can finish any action mode still open.
        mActionMode = mode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Feature liveChat = B2WApplication.getFeatureByService("new_buy_button_behavior");

        // Boolean.valueOf is true only for "true", ignoring case. A missing extra falls back to
        // "false", and any other text also gives false.
        mNewBuyButtonBehavior = Boolean.valueOf(liveChat.getExtra("buy_button_active", "false"));

        // Sets the com.adobe.mobile Config context, which saveADBUserId reads from later in this
        // method.
        initExternalServices();

        mBrick = B2WApplication.getBrickByVersion();

        mCartManager.checkLastPromoSession();

        mOfferService = new OfferService(this);
        mCartApiService = new CartApiService(this);
        mCheckoutApiService = new CheckoutApiService(this);
        mRecommendationApiService = new RecommendationApiService(this);
        mCatalogApiService = new CatalogApiService(this);
        // Taken before createCart or getSavedCart below, because both emit into this subject.
        mLoadCartReplaySubject = mCartManager.getLoadCartSubject();

        Feature cartService = B2WApplication.getFeatureByService("cart_service");
        Feature trackingService = B2WApplication.getFeatureByService("tracking_service");

        // The endpoint is a format string filled with APP_BI_VERSION. The cart URL and the share
        // URL come from the same endpoint, while the payment URL uses the url_proceed extra, which
        // defaults to empty.
        mCartManager.setCartUrl(String.format(cartService.getEndpoint(), B2WApplication.APP_BI_VERSION));
        mCartManager.setCartShareUrl(String.format(cartService.getEndpoint(), B2WApplication.APP_BI_VERSION));
        mCartManager.setCartPaymentUrl(String.format(cartService.getExtra("url_proceed", ""), B2WApplication.APP_BI_VERSION));

        // No saved cart id means a new cart is created. A saved id with no cart in memory means
        // that cart is fetched. When both exist, nothing is loaded.
        if (!mCartManager.hasSavedCart()) {
            createCart();
        } else if (!mCartManager.hasCart()) {
            getSavedCart();
        }
        // Checkout is fetched only when none is in memory but an id was saved.
        if (!mCartManager.hasCheckout() && mCartManager.hasSavedCheckout()) {
            getSavedCheckout();
        }

        // The badge view is built only when hasCart() is true. Otherwise mCartMenuView and
        // mCartBadge stay null, which refreshCartBadge and onPrepareOptionsMenu tolerate because
        // they check hasCart() first.
        if (hasCart()) {
            mCartMenuView = LayoutInflater.from(this).inflate(mIdentifierUtils.getLayoutByIdentifier("item_ab_badge"), null);
            mCartBadge = (TextView) mCartMenuView.findViewById(mIdentifierUtils.getItemIdByIdentifier("textView"));
            mCartBadge.getBackground().setColorFilter(mIdentifierUtils.getColorByIdentifier("badge_color"), PorterDuff.Mode.SRC_ATOP);
            // A square action view of 48 by 48 with a top margin of 4, each value passed through
            // DimensionUtils.dimenInPixels.
            ActionMenuView.LayoutParams layoutParams = new ActionMenuView.LayoutParams(DimensionUtils.dimenInPixels(this, 48), DimensionUtils.dimenInPixels(this, 48));
            layoutParams.setMargins(0, DimensionUtils.dimenInPixels(this, 4), 0, 0);
            mCartMenuView.setLayoutParams(layoutParams);
            mCartMenuView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getCartActivityIntent returns null while no cart exists, after starting to
                    // create one. A tap in that state opens nothing.
                    Intent intent = getCartActivityIntent();
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
            });
        }

        // Passes the tracking URL, login URL and one-click checkout URL to the SSO manager; any
        // missing extra becomes an empty string.
        B2WApplication.getSSOManager().secure(trackingService.getExtra("url", ""), cartService.getExtra("url_login", ""), cartService.getExtra("url_checkout_one_click_proceed", ""));

        saveADBUserId();

        // The same pair runs again in onNewIntent.
        setReferrer();
        setProperEpar();

        // Stored sign-in data that is no longer valid removes the main account.
        if (!B2WApplication.getSSOManager().hasValidCredentials()) {
            B2WApplication.getSSOManager().removeMainAccount();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Opened from an order notification: both per-order preference keys are dropped. For
        // orderId "123" these are orderHistoryKey_123 and notificationIdKey_123.
        if(intent.hasExtra("orderId")) {
            final SharedPreferences.Editor editor = B2WApplication.getSharedPreferences().edit();
            editor.remove(String.format("orderHistoryKey_%s", intent.getStringExtra("orderId")));
            editor.remove(String.format("notificationIdKey_%s", intent.getStringExtra("orderId")));
            editor.apply();
        }
        setReferrer();
        setProperEpar();

    }

    /*
    Usa o epar de pesquisa organica quando o referrer for uma busca organica
     */
    private void setProperEpar() {
        // The organic-search epar is set first and the push epar second. When both apply, the push
        // value wins because it is written last.
        if (mCartManager.isOrganicSearchReferrer()) {
            mCartManager.setEpar(mCartManager.getOrganicSearchEparValue());
        }

        // Se for um push, usar o epar correspondente
        if(getIntent().getBooleanExtra("appStartFromPush", false)) {
            Feature externalPromotionFeature = B2WApplication.getFeatureByService("external_promotions");
            // An empty string is stored when the feature has no push_epar extra.
            mCartManager.setEpar(externalPromotionFeature.getExtra("push_epar", ""));
        }
    }

    private void setReferrer() {
        String referrer;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1 && getReferrer() != null) {
            // Use new API for Android 5.1+
            referrer = getReferrer().getHost();
        } else {
            // Fall back to the referrer extras of the intent
            Intent intent = getIntent();
            Uri uri = intent.getParcelableExtra(Intent.EXTRA_REFERRER);
            if (uri != null) {
                referrer = uri.getHost();
            } else {
                String appName = intent.getStringExtra(Intent.EXTRA_REFERRER_NAME);
                if (appName != null) {
                    referrer = appName;
                } else {
                    referrer = null;
                }
            }
        }
        mCartManager.setReferrer(referrer);
    }

    /**
     * Protected so that subclasses can add their own SDK set-up. Only debug builds change
     * tracking, logging and WebView settings.
     */
    protected void initExternalServices() {
        com.adobe.mobile.Config.setContext(this);
        if (B2WApplication.IS_DEBUG) {
            // Seta varíaveis do ADB
            com.adobe.mobile.Config.setPrivacyStatus(MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_OUT);
            com.adobe.mobile.Config.setDebugLogging(true);

            // Seta configurações de debug do webkit
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
    }

    /**
     * A blank authority makes saveRecentQueries skip storing queries; subclasses supply a real
     * content provider authority.
     */
    public String getSearchAutocompleteAuthority() {
        return "";
    }

    /**
     * Mode passed to SearchRecentSuggestions together with the authority above.
     */
    public int getSearchAutocompleteMode() {
        return 0;
    }

    public void getUserHistory() {
        // Fetches the user's recommendation history and stores its categories and queries locally.
        // Failures are only printed, so nothing is stored when the call fails.
        mRecommendationApiService.getRecommendationHistory()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Action1<Recommendation>() {
                    @Override
                    public void call(Recommendation recommendation) {
                        saveRecentDepartments(recommendation);
                        saveRecentQueries(recommendation);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Adds every category from the recommendation to the recent-departments database in list
     * order.
     */
    public void saveRecentDepartments(Recommendation recommendation) {
        RecentDepartmentsDatabase db = RecentDepartmentsDatabase.getInstance(this);
        List<String> categoryList = recommendation.getCategoryList();
        for (String category : categoryList) {
            db.addItem(category);
        }
    }

    public void saveRecentQueries(Recommendation recommendation) {
        String authority = getSearchAutocompleteAuthority();
        // Without an authority from a subclass, no queries are saved at all.
        if (StringUtils.isNotBlank(authority)) {
            SearchRecentSuggestions searchRecentSuggestions = new SearchRecentSuggestions(BaseActionBarActivity.this, authority, getSearchAutocompleteMode());
            List<String> queryList = recommendation.getQueryList();
            for (String query : queryList) {
                // Each query is saved with a null second display line.
                searchRecentSuggestions.saveRecentQuery(query, null);
            }
        }
    }

    /**
     * Creates a new cart and publishes it to the replay subject. On error the subject receives
     * nothing, so its subscribers keep waiting.
     */
    private void createCart() {
        getCreateCartObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Action1<Cart>() {
                    @Override
                    public void call(Cart cart) {
                        mLoadCartReplaySubject.onNext(cart);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    private void getSavedCart() {
        getSavedCartObservable().observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Action1<Cart>() {
                    @Override
                    public void call(Cart cart) {
                        // Registers each line's store, SKU and product in the cart manager. This
                        // lets addToCart's hasSkuStore check see items loaded from a saved cart;
                        // the badge is refreshed before the cart is published.
                        for (CartLine cartLine : cart.getCartLines()) {
                            mCartManager.addSku(cartLine.getStoreId(), cartLine.getSku(), cartLine.getProductId());
                        }
                        refreshCartBadge();
                        mLoadCartReplaySubject.onNext(cart);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });

    }

    /**
     * Uses the Config user identifier, or Analytics' tracking identifier when that is blank, and
     * stores it under "visitor_id".
     */
    private void saveADBUserId() {
        final SharedPreferences.Editor editor = B2WApplication.getSharedPreferences().edit();
        String visitorId = com.adobe.mobile.Config.getUserIdentifier();
        if (StringUtils.isBlank(visitorId)) {
            visitorId = Analytics.getTrackingIdentifier();
        }
        editor.putString("visitor_id", visitorId);
        editor.apply();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Pairs with onStop. Start is reported after super.onStart, and stop is reported before
        // super.onStop.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        com.adobe.mobile.Config.collectLifecycleData(this);
    }

    @Override
    protected void onStop() {
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        com.adobe.mobile.Config.pauseCollectingLifecycleData();
        super.onStop();
    }

    public void setHasProgressBar(boolean b) {
        mHasProgressBar = b;
    }

    /**
     * Shows both the determinate and indeterminate support progress indicators in the window.
     */
    protected void showLoading() {
        this.setSupportProgressBarVisibility(true);
        this.setSupportProgressBarIndeterminateVisibility(true);
    }

    protected void hideLoading() {
        this.setSupportProgressBarVisibility(false);
        this.setSupportProgressBarIndeterminateVisibility(false);
    }

    /**
     * Simple message dialog whose only OK button cancels it.
     */
    protected void showAlert(String msg){
        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(this);
        alert.setMessage(msg);
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        alert.show();
    }

    /**
     * Hands out the pending URI once: a second call returns null until mExternalUri is set again.
     */
    protected Uri getExternalUri() {
        Uri uri = mExternalUri;
        mExternalUri = null;
        return uri;
    }

    public void startFromUri(Uri uri) {
        // External parameters are recorded on both managers before routing. An existing cart is
        // then updated with the opn and epar they produce.
        mCartManager.setExternalParams(uri);
        mSsoManager.setExternalParams(uri);
        mIsLoadingExternalUrl = false;
        if (mCartManager.hasCart()) {
            updateCart(new CartRequest(mCartManager.getOpn(), mCartManager.getEpar(), null, Boolean.FALSE));
        }
        List<String> legs = new ArrayList<>();
        if (mIdentifierUtils.getStringByIdentifier("brand_name").equalsIgnoreCase(uri.getScheme())) {
            legs.add(uri.getHost());
            legs.add(uri.getLastPathSegment());
        } else if (uri.getPathSegments() != null){
            legs.addAll(uri.getPathSegments());
        }
        // No legs or a blank first leg falls back to selectFragment(null).
        if (!legs.isEmpty() && StringUtils.isNotBlank(legs.get(0))) {
            String firstLeg = legs.get(0);
            // Tracking links are requested directly so that their destination can be read from the
            // response.
            if (firstLeg.equalsIgnoreCase(EMAIL_MKT_PATH) || RECOMMENDATION_PATH.contains(firstLeg)) {
                mIsLoadingExternalUrl = true;
                OkHttpClient httpClient = B2WApplication.getHttpClient();
                Request.Builder request = new Request.Builder().url(uri.toString());

                Request wrapedRequest;

                if (!(request instanceof Request.Builder)) {
                    wrapedRequest = request.build();
                } else {
                    wrapedRequest = OkHttp2Instrumentation.build(request);
                }
                // Turns off OkHttp's following of redirects between HTTP and HTTPS. Such a
                // redirect comes back as the response itself, and onResponse reads its Location
                // header.
                httpClient = httpClient.setFollowSslRedirects(false);

                Call call = !(httpClient instanceof OkHttpClient) ? httpClient.newCall(wrapedRequest) : OkHttp2Instrumentation.newCall(httpClient, wrapedRequest);

                // OkHttp runs these callbacks off the main thread, which is why routing and the
                // fallback are posted with runOnUiThread.
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        mIsLoadingExternalUrl = false;
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        response.body().close();
                        String targetUrl;
                        // For a redirect response, the target is the Location header. Otherwise it
                        // is the URL of the request that produced the final response, which
                        // differs from the original after any redirects OkHttp did follow.
                        if (response.isRedirect()) {
                            targetUrl = response.headers().get("Location");
                        } else {
                            targetUrl = response.request().urlString();
                        }
                        // A link answered without a redirect leads nowhere else, as loading it
                        // again would repeat it.
                        if (StringUtils.isNotBlank(targetUrl) && !targetUrl.equals(uri.toString())) {
                            // The target is routed again through startFromUri. A chain such as
                            // /pub/x leading to /produto/123 resolves over two passes, and it
                            // stops when the first leg is no longer a tracking leg or the target
                            // equals the URI just requested.
                            final Uri.Builder redirectUri = Uri.parse(targetUrl).buildUpon();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    startFromUri(redirectUri.build());
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Resolution ended without a new destination, so the loading
                                    // flag is cleared and the default fragment shown.
                                    mIsLoadingExternalUrl = false;
                                    selectFragment(null);
                                }
                            });
                        }
                    }
                });
            } else if (firstLeg.equalsIgnoreCase(SEARCH_PATH)) {
                // The term comes from the "query" parameter of the whole URL, so /busca?query=tv
                // gives "tv", and a missing parameter gives null.
                startActivity(getIntentForSearch(getSearchTermFromUrl(uri.toString())));
            } else {
                // Links that no hook maps are rebuilt as a static site URL and resolved as an
                // external offer. The first offer returned is opened, and an empty list falls back
                // to the default fragment.
                Intent intentFromUri = getIntentFromUriPath(firstLeg, legs);
                if (intentFromUri != null) {
                    // Request code 1 is also used for offers in onOffer.
                    startActivityForResult(intentFromUri, 1);
                } else {
                    mOfferService.resolveOffer(getUrlWebView(legs))
                            .observeOn(AndroidSchedulers.mainThread())
                            .compose(bindToLifecycle())
                            .subscribe(new Action1<List<ExternalOffer>>() {
                                @Override
                                public void call(List<ExternalOffer> externalOffers) {
                                    if (!externalOffers.isEmpty()) {
                                        onOffer(externalOffers.get(0));
                                    } else {
                                        selectFragment(null);
                                    }
                                }
                            });
                }
            }
        } else {
            selectFragment(null);
        }
    }

    private String getSearchTermFromUrl(String s) {
        Uri parsedUri = Uri.parse(s);
        // Returns null when the URL has no "query" parameter.
        return parsedUri.getQueryParameter("query");
    }

    /**
     * Stores the created cart in the manager at once, so getUpdateCartObservable can read its id.
     * A signed-in user is then attached to it as the customer, and the emitted value is the cart
     * after that update.
     */
    protected Observable<Cart> getCreateCartObservable() {
        return mCartApiService.createCart()
                .doOnNext(new Action1<Cart>() {
                    @Override
                    public void call(Cart cart) {
                        mCartManager.setCart(cart);
                    }
                })
                .flatMap(new Func1<Cart, Observable<Cart>>() {
                    @Override
                    public Observable<Cart> call(Cart cart) {
                        // The customer is built from the SSO id and token with the flag set to
                        // FALSE. The anonymous path emits the created cart unchanged.
                        return mSsoManager.isLogged() ? getUpdateCartObservable(new CartRequest(new CartCustomer(mSsoManager.getCustomerId(), mSsoManager.getCustomerToken(), Boolean.FALSE))): Observable.just(cart);
                    }
                });
    }

    protected Observable<Cart> getSavedCartObservable() {
        // Same flow as cart creation, but the cart is fetched by the id saved from an earlier
        // session.
        return mCartApiService.getCart(mCartManager.getSavedCartId())
                .doOnNext(new Action1<Cart>() {
                    @Override
                    public void call(Cart cart) {
                        mCartManager.setCart(cart);
                    }
                })
                .flatMap(new Func1<Cart, Observable<Cart>>() {
                    @Override
                    public Observable<Cart> call(Cart cart) {
                        return mSsoManager.isLogged() ? getUpdateCartObservable(new CartRequest(new CartCustomer(mSsoManager.getCustomerId(), mSsoManager.getCustomerToken(), Boolean.FALSE))) : Observable.just(cart);
                    }
                });
    }

    protected void getSavedCheckout() {
        // The checkout is stored in the cart manager when it arrives, on whatever thread the
        // service emits on.
        mCheckoutApiService.getCheckout(mCartManager.getSavedCheckoutId())
                .subscribe(new Action1<Checkout>() {
                    @Override
                    public void call(Checkout checkout) {
                        mCartManager.setCheckout(checkout);
                    }
                });
    }

    /**
     * After an update, the emitted value is always a Cart. On success it is the cart fetched again
     * from the server; when the response reports errors, it is the cart already held by the
     * manager.
     */
    protected Observable<Cart> getUpdateCartObservable(CartRequest cartRequest) {
        return mCartApiService.updateCart(cartRequest)
                .flatMap(new Func1<BaseApiResponse, Observable<Cart>>() {
                    @Override
                    public Observable<Cart> call(BaseApiResponse updateCartResponse) {
                        return !updateCartResponse.hasErrors() ? mCartApiService.getCart(mCartManager.getCart().getId()) : Observable.just(mCartManager.getCart());
                    }
                });
    }

    /**
     * Applies the request and stores whichever cart getUpdateCartObservable emits. Errors are only
     * printed.
     */
    public void updateCart(CartRequest cartRequest) {
        getUpdateCartObservable(cartRequest)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Action1<Cart>() {
                    @Override
                    public void call(Cart cart) {
                        mCartManager.setCart(cart);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Same pattern as getUpdateCartObservable: the cart is fetched again after a clean removal,
     * and the held cart is emitted when errors are reported.
     */
    protected Observable<Cart> getRemoveCartCouponObservable() {
        return mCartApiService.removeCoupon()
                .flatMap(new Func1<BaseApiResponse, Observable<Cart>>() {
                    @Override
                    public Observable<Cart> call(BaseApiResponse updateCartResponse) {
                        return !updateCartResponse.hasErrors() ? mCartApiService.getCart(mCartManager.getCart().getId()) : Observable.just(mCartManager.getCart());
                    }
                });
    }

    /**
     * Removes the coupon and stores the resulting cart; failures are only printed.
     */
    public void removeCartCoupon() {
        getRemoveCartCouponObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Action1<Cart>() {
                    @Override
                    public void call(Cart cart) {
                        mCartManager.setCart(cart);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    private String getUrlWebView(List<String> legs) {
        // Joins the legs under the url_static_base string: legs ["produto","123"] give BASE +
        // "/produto/123".
        return getString(mIdentifierUtils.getStringIdByIdentifier("url_static_base")) + "/" + StringUtils.join(legs, "/");
    }

    private Intent getIntentFromUriPath(String firstPath, List<String> legs) {
        Intent result = null;
        // The daily-offer path is checked first and needs only one leg. Because getDailyOfferPath
        // returns "" by default, a non-blank first leg never matches it unless a subclass
        // overrides that method.
        if (firstPath.equalsIgnoreCase(getDailyOfferPath())) {
            result = getIntentForDailyOffer();
        } else if (legs.size() > 1) {
            String secondPath = legs.get(1);
            if (firstPath.equalsIgnoreCase(PRODUCT_PATH) || firstPath.equalsIgnoreCase(MOBILE_PRODUCT_PATH)) {
                result = getIntentForProduct(secondPath);
            } else if (firstPath.equalsIgnoreCase(DEPARTAMENT_PATH) || firstPath.equalsIgnoreCase(SUBDEPARTAMENT_PATH)) {
                result = getIntentForDepartment(secondPath);
            } else if (firstPath.equalsIgnoreCase(LINE_PATH) || firstPath.equalsIgnoreCase(SUBLINE_PATH) || firstPath.equalsIgnoreCase(MOBILE_LINE_PATH)) {
                result = getIntentForCatalog(secondPath);
            } else if (firstPath.equalsIgnoreCase(PARTNER_PATH)) {
                result = getIntentForMarketplacePartner(secondPath);
            } else if (firstPath.equalsIgnoreCase(SEARCH_PATH)) {
                result = getIntentForSearch(secondPath);
            }
        }
        return result;
    }

    protected String getDailyOfferPath() {
        return "";
    }

    /**
     * Hook for showing a screen's default content; startFromUri calls it with null whenever a link
     * cannot be routed.
     */
    protected void selectFragment(String fragmentTag) {
    }

    /**
     * Each getIntentFor* hook returns null here. A null result sends the link to offer resolution,
     * or in the search branch goes straight to startActivity.
     */
    protected Intent getIntentForDailyOffer() {
        return null;
    }

    protected Intent getIntentForProduct(String productId) {
        return null;
    }

    protected Intent getIntentForDepartment(String departmentId) {
        return null;
    }

    protected Intent getIntentForCatalog(String catalogId) {
        return null;
    }

    protected Intent getIntentForMarketplacePartner(String marketplacePartnerId) {
        return null;
    }

    protected Intent getIntentForSearch(String searchId) {
        return null;
    }

    /**
     * Intentionally empty in this class; subclasses may open a cart screen for the given lines.
     */
    public void loadCartActivity(List<CartLine> cartLines) {
        //do nothing
    }

    public Intent getCartActivityIntent() {
        Intent intent = null;
        // With no cart yet, creation is started and null is returned, so callers must check for
        // null.
        if (!mCartManager.hasCart()) {
            createCart();
        } else {
            try {
                // The cart screen is loaded by name from the app's package: package "com.foo"
                // gives "com.foo.activity.cart.CartActivity". When that class does not exist, a
                // web-view cart screen titled title_cart is used.
                intent = new Intent(BaseActionBarActivity.this, Class.forName(String.format("%s.activity.cart.CartActivity", getPackageName())));
            } catch (ClassNotFoundException e) {
                Log.w("getCartActivityIntent", e);
                intent = NewCktWebViewActivity.newLoadCartActivity(this, mIdentifierUtils.getStringByIdentifier("title_cart"));
            }
        }
        return intent;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The "main" menu must contain action_cart, because cartItem is used without a null check
        // when hasCart() is false.
        inflater.inflate(mIdentifierUtils.getMenuByIdentifier("main"), menu);
        MenuItem cartItem = menu.findItem(mIdentifierUtils.getItemIdByIdentifier("action_cart"));
        setupSearchView(menu);
        if (!hasCart()) {
            cartItem.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu is prepared and attaches the badge view built in onCreate as the
        // cart item's action view.
        MenuItem cartItem = menu.findItem(mIdentifierUtils.getItemIdByIdentifier("action_cart"));
        if (hasCart()) {
            if (cartItem != null) {
                cartItem.setActionView(mCartMenuView);
            }
        }
        return true;
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onPostCreate(savedInstanceState, persistentState);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean executeSuperClass = true;
        // Up navigation goes to the declared parent when one exists. CLEAR_TOP with SINGLE_TOP
        // reuses a parent already on the stack instead of creating another. Without a parent, the
        // app's launch intent is started in a new task. Home is consumed, so super is not called.
        if (item.getItemId() == android.R.id.home) {
            Intent upIntent = getSupportParentActivityIntent();
            if (upIntent == null) {
                upIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                upIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(upIntent);
            } else {
                upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                NavUtils.navigateUpTo(this, upIntent);
            }
            executeSuperClass = false;
        }
        return executeSuperClass ? super.onOptionsItemSelected(item) : true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Adds a layout listener to tint the overflow icon. With the default colour 0 the icon is
        // found but left untinted.
        createOverflowIcon(this);

        if (hasCart()) {
            refreshCartBadge();
        }

        // A pending deep link is routed here once; getExternalUri clears it so a later resume does
        // not repeat it.
        Uri uri = getExternalUri();
        if (uri != null) {
            startFromUri(uri);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // An action mode left open is finished and forgotten before the activity leaves the
        // foreground.
        if (mActionMode != null) {
            mActionMode.finish();
            mActionMode = null;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so that its font handling applies to this
        // activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Shows the item count on the badge, for example "3" for three items, and hides it when the
     * cart manager has no items. mCartBadge exists only if hasCart() was true during onCreate.
     */
    public void refreshCartBadge() {
        if (hasCart()) {
            if (mCartManager.hasItems()) {
                mCartBadge.setVisibility(View.VISIBLE);
                mCartBadge.setText(String.valueOf(mCartManager.getItemCount()));
            } else {
                mCartBadge.setVisibility(View.GONE);
            }
        }
    }

    protected void setupSearchView(Menu menu) {
        // Get the SearchView and set the searchable configuration
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        // The search item is optional. Without an AutoCompleteSearchView as its action view, it is
        // left as the menu defines it.
        MenuItem searchItem = menu.findItem(mIdentifierUtils.getItemIdByIdentifier("action_search"));
        mSearchView = (AutoCompleteSearchView) MenuItemCompat.getActionView(searchItem);

        if (mSearchView != null) {
            searchItem.setVisible(true);

            // Uses this activity's searchable configuration from the SearchManager.
            mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            mSearchView.setIconifiedByDefault(true); // Iconify the widget by default
            mSearchView.setFocusable(false);
            mSearchView.setMenuItem(searchItem);
            setSearchViewColor(menu);
        }
    }

    /**
     * Hook for subclasses to colour the search view; called once the search view is set up.
     */
    protected void setSearchViewColor(Menu menu) {
    }

    protected void setToolbarColor() {
        // Text is "white" and background is "color_primary"; both are kept in fields so that
        // subclasses can read them.
        mToolbarTextColor = mIdentifierUtils.getColorByIdentifier("white");
        mToolbarBackgroundColor = mIdentifierUtils.getColorByIdentifier("color_primary");

        if (mToolbar != null) {
            mToolbar.setBackgroundColor(mToolbarBackgroundColor);
            mToolbar.setTitleTextColor(mToolbarTextColor);
        }

        if (mToolbar != null) {
            // getNavigationIcon() must be non-null here, as initToolbar ensures by setting an
            // icon.
            mToolbar.getNavigationIcon().setColorFilter(mToolbarTextColor, PorterDuff.Mode.SRC_ATOP);
        }

        // Rebuilds the options menu so that onPrepareOptionsMenu runs again with the new colours.
        this.supportInvalidateOptionsMenu();
    }

    /**
     * Screens without a cart override this to false, which skips the badge view, badge refreshes
     * and the cart menu item.
     */
    protected boolean hasCart() {
        return true;
    }

    public void removeSku(String sku, String storeId) {
        // Removes the SKU only from the local cart manager and then updates the badge.
        mCartManager.removeSku(sku, storeId);
        refreshCartBadge();
    }

    public void addToCart(String sku, String productId, Boolean showToast) {
        // Adds without a partner; a null partner counts as the brand's own seller in the analytics
        // branch.
        addToCart(null, sku, productId, showToast);
    }

    /**
     * The progress bar must be non-null, because it is shown directly. It is kept so that
     * hideProgressBar can hide it on every exit from the add flow.
     */
    public void addToCart(String partnerId, String sku, String productId, ProgressBar progressBar) {
        this.progressBar = progressBar;
        this.progressBar.setVisibility(View.VISIBLE);
        addToCart(partnerId, sku, productId);
    }

    public void addToCart(String partnerId, String sku, String productId) {
        // Defaults to showing the toast flag as true.
        addToCart(partnerId, sku, productId, true);
    }

    private void addToCart(final String partnerId, final String sku, final String productId, final Boolean showToast) {
        // Envia evento de Add To Cart
        if (StringUtils.isBlank(partnerId) || "brand_seller".equals(partnerId)) {
            AnalyticsHelper.getInstance(this).trackAction(mIdentifierUtils.getStringByIdentifier("analytics_key_action_buy", sku));
        } else {
            AnalyticsHelper.getInstance(this).trackAction(mIdentifierUtils.getStringByIdentifier("analytics_key_action_buy_marketplace", sku, partnerId));
        }

        // The local check stops duplicate adds before any request. A SKU already recorded for that
        // partner only shows the "already added" message.
        if (!mCartManager.hasSkuStore(partnerId, sku)) {
            // Without a cart there is no id to add a line to, so a generic error is shown.
            if (mCartManager.hasCart()) {
                mCartApiService.addLine(new CartLine(sku, partnerId), mCartManager.getCart().getId())
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMap(new Func1<BaseApiResponse, Observable<Cart>>() {
                            @Override
                            public Observable<Cart> call(BaseApiResponse baseApiResponse) {
                                hideProgressBar();
                                mNetworkErrorOccurred = false;
                                Observable<Cart> response;
                                // Only an error flagged as a network error emits a placeholder
                                // empty Cart and sets the flag. Any other response, even one with
                                // errors, leads to fetching the cart again, and hasCartLine then
                                // decides whether the add worked.
                                if (baseApiResponse.hasErrors() && baseApiResponse.hasNetworkErrorOccurred()) {
                                    mNetworkErrorOccurred = true;
                                    response = Observable.just(new Cart());
                                } else {
                                    response = mCartApiService.getCart(mCartManager.getCart().getId());
                                }
                                return response;
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(bindToLifecycle())
                        .subscribe(new Action1<Cart>() {
                            @Override
                            public void call(Cart cart) {
                                if (mNetworkErrorOccurred) {
                                    hideProgressBar();
                                    showMessage(R.string.default_error_network_message);
                                } else {
                                    // The fetched cart is stored before checking whether it holds
                                    // the SKU, so the manager reflects the server even when the
                                    // add failed.
                                    mCartManager.setCart(cart);
                                    // The add counts as done only if the fetched cart contains the
                                    // SKU. It is then recorded locally, published, and the product
                                    // view, when present, is told about it and may open the cart.
                                    if (cart.hasCartLine(sku)) {
                                        hideProgressBar();
                                        addToCartManager(partnerId, sku, productId, showToast);
                                        mLoadCartReplaySubject.onNext(cart);
                                        if (mProductView != null) {
                                            mProductView.showAddedProduct(sku, partnerId);
                                            if (mNewBuyButtonBehavior) {
                                                Intent intent = getCartActivityIntent();
                                                if (intent != null) {
                                                    startActivity(intent);
                                                }
                                            }
                                        }
                                    } else {
                                        // The server answered but the SKU is not in the cart, so
                                        // the cart-specific add error is shown.
                                        showMessage(mIdentifierUtils.getStringByIdentifier("cart_add_sku_error"));
                                        hideProgressBar();
                                    }
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // A thrown error hides the bar and shows the generic error
                                // message.
                                hideProgressBar();
                                showMessage(R.string.default_error_message);
                                throwable.printStackTrace();
                            }
                        });
            } else {
                hideProgressBar();
                showMessage(R.string.default_error_message);
            }
        } else {
            hideProgressBar();
            showMessage(R.string.product_already_added_to_cart);
        }
    }

    protected void hideProgressBar() {
        // Null-safe because progressBar is set only by the progress-bar overload of addToCart.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    public void setProductView(ProductView productView) {
        mProductView = productView;
    }

    private void showMessage(int resource) {
        showMessage(getResources().getString(resource));
    }

    /**
     * Every message in this class is a short toast.
     */
    private void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void addToCartManager(String partnerId, String sku, String productId, Boolean showToast) {
        // Records the SKU locally, so later hasSkuStore checks find it, and updates the badge.
        mCartManager.addSku(partnerId, sku, productId);
        refreshCartBadge();
    }

    @Override
    public void onOffer(ExternalOffer externalOffer) {
        // Mirrors startFromUri: offer parameters update the cart, then the subclass decides which
        // screen to open. No screen opens if getIntentForOffer returns null.
        mCartManager.setExternalParams(externalOffer);
        if (mCartManager.hasCart()) {
            updateCart(new CartRequest(mCartManager.getOpn(), mCartManager.getEpar(), null, Boolean.FALSE));
        }
        Intent intent = getIntentForOffer(externalOffer);
        if (intent != null) {
            startActivityForResult(intent, 1);
        }
    }

    protected Intent getIntentForOffer(ExternalOffer externalOffer) {
        return null;
    }

    public void createOverflowIcon(final Activity activity) {
        // Colour 0 means the overflow icon is found but left untinted.
        createOverflowIcon(activity, 0);
    }

    public void createOverflowIcon(final Activity activity, final int color) {
        // The overflow button is found by its content description, using the appcompat overflow
        // description string.
        final String overflowDescription = activity.getString(R.string.abc_action_menu_overflow_description);
        final ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        final ViewTreeObserver viewTreeObserver = decorView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Runs on every layout pass until a view with that description appears; the
                // listener then removes itself. If there is never an overflow button, it stays
                // registered.
                final ArrayList<View> outViews = new ArrayList<>();
                decorView.findViewsWithText(outViews, overflowDescription, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
                if (!outViews.isEmpty()) {
                    // Assumes the first match is an ImageView.
                    ImageView overflow = (ImageView) outViews.get(0);
                    mOverflowIcon = overflow;
                    setColorFilterOverflowIcon(color);
                    removeOnGlobalLayoutListener(decorView, this);
                }
            }
        });
    }

    public void setColorFilterOverflowIcon(int color) {
        if (mOverflowIcon != null) {
            // 0 is treated as "no tint", so fully transparent black cannot be applied through this
            // method.
            if (color != 0) {
                mOverflowIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    public static void removeOnGlobalLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener) {
        // Before Jelly Bean only the older removeGlobalOnLayoutListener name exists.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        } else {
            v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }


    /**
     * Empty ParallaxView callbacks; subclasses with a parallax header fill them in.
     */
    @Override
    public void showVisibleToolbarIcons() {
    }

    @Override
    public void showHiddenToolbarIcons() {
    }

    public void initToolbar() {
        // Must run after the content view is set, because it looks up the "toolbar" view. The
        // navigation icon is tinted with toolbar_text_color, and the toolbar becomes the action
        // bar with Up enabled.
        mToolbar = (Toolbar) findViewById(mIdentifierUtils.getItemIdByIdentifier("toolbar"));
        mToolbar.setNavigationIcon(mIdentifierUtils.getDrawableIdByIdentifier("ic_toolbar_navigation_icon"));
        mToolbar.getNavigationIcon().setColorFilter(mIdentifierUtils.getColorByIdentifier("toolbar_text_color"), PorterDuff.Mode.SRC_ATOP);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void removeToolbarShadow() {
        // Elevation exists only from Lollipop, so older versions are unchanged. Like
        // applyToolbarShadow, this needs initToolbar to have set mToolbar.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mToolbar.setElevation(0);
        }
    }

    public void applyToolbarShadow(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Restores an elevation of 4 passed through dimenInPixels.
            mToolbar.setElevation(DimensionUtils.dimenInPixels(this, 4));
        }
    }

    public void showFreightDialog(String errorCode) {
        // FreightError turns the error code into a message key and an optional title key. The
        // dialog shows the message, adds the title only when present, and its positive button has
        // no listener, so it just closes.
        FreightError freightError = new FreightError(errorCode, true);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(mIdentifierUtils.getStringByIdentifier(freightError.getMessageKey()))
                .setPositiveButton(mIdentifierUtils.getStringByIdentifier("dialog_positive_button"), null);
        if(freightError.hasTitle()) {
            builder.setTitle(mIdentifierUtils.getStringByIdentifier(freightError.getTitleKey()));
        }
        AlertDialog alert = builder.create();
        alert.show();
    }

    protected boolean isRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service. The match is by fully qualified class
        // name, and the first match returns true.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public interface OnBackButtonClickListener {
        boolean onBackButtonClick();
    }

}
