/*
 * Hosts a WebView that shows cart, payment, checkout, static-content or inline-HTML pages, with
 * cookies prepared from the cart and login session. onAttach gathers services and the argument
 * bundle, and onViewCreated then configures the WebView, sets cookies and picks what to load from
 * the bundle's flags. The WebViewClient sends some URLs to native screens or intents. For secure
 * URLs it logs in and reloads, and when the order-finished page is requested it records the
 * purchase and clears the cart. Subclasses supply the error and refresh views, and must assign
 * mView before onViewCreated runs.
 */
package com.b2w.droidwork.fragment.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.adobe.mobile.Visitor;
import com.b2w.droidwork.AnswersUtils;
import com.b2w.droidwork.CartManager;
import com.b2w.droidwork.FacebookUtils;
import com.b2w.droidwork.IdentifierUtils;
import com.b2w.droidwork.R;
import com.b2w.droidwork.activity.BaseActionBarActivity;
import com.b2w.droidwork.analytics.AnalyticsHelper;
import com.b2w.droidwork.analytics.CheckoutStep;
import com.b2w.droidwork.application.B2WApplication;
import com.b2w.droidwork.auth.SSOManager;
import com.b2w.droidwork.criteo.CriteoService;
import com.b2w.droidwork.customview.PurchaseReviewCardView;
import com.b2w.droidwork.model.config.Feature;
import com.b2w.droidwork.model.marketoffer.ExternalOffer;
import com.b2w.droidwork.model.staticContent.StaticContent;
import com.b2w.droidwork.network.external.ExternalOfferHandler;
import com.b2w.droidwork.network.service.CatalogApiService;
import com.b2w.droidwork.network.service.OfferService;
import com.criteo.events.EventService;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import org.apache.commons.lang3.StringUtils;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Abstract base that is also the Rx observer for static content, so results of
 * loadStaticContentFromUrl arrive in onNext and onError below.
 */
@Instrumented
public abstract class NewCktB2WWebViewFragment extends Fragment implements Observer<StaticContent> {

    /**
     * Loaded after a load error to clear the page. onReceivedError never stores it as the last
     * URL, and onLoadResource ignores it so the error view stays up.
     */
    public static final String ABOUT_BLANK = "about:blank";

    /**
     * Taken from the runtime class, so log lines carry the concrete subclass name.
     */
    private final String TAG = getClass().getSimpleName();

    protected WebView mWebView;

    protected ProgressBar mProgressBar;

    protected View mErrorView;

    protected View mRefreshView;

    /**
     * URL the refresh view reloads. It is set when the first page is chosen and replaced by the
     * current page whenever a load error occurs.
     */
    protected String mLastUrl;

    /**
     * This flag and the ones below keep these defaults only until onViewCreated overwrites each of
     * them from the bundle.
     */
    protected Boolean mHasProductData = false;

    protected Boolean mHasVideoData = false;

    protected Boolean mHasStaticContent = false;

    protected Boolean mLoadCart = false;

    /**
     * The initial true is replaced in onViewCreated, where a missing "loadPayment" key reads as
     * false.
     */
    protected Boolean mLoadPayment = true;

    protected Boolean mDoCheckout = false;

    protected Boolean mIsExternalOffer = false;

    protected Boolean mHasRefresh = false;

    /**
     * True until page progress first passes 50. It chooses between the in-fragment progress bar
     * and the activity's window progress indicators.
     */
    protected Boolean mFirstLoad = true;

    /**
     * Cleared on the first order-finished request, so the vibration and review card happen once
     * per fragment instance.
     */
    protected Boolean mShouldAlertOrderFinished = true;

    protected SharedPreferences mSharedPreferences;

    protected CatalogApiService mCatalogApiService;

    protected OfferService mOfferService;

    protected EventService mCriteoEventService;

    protected SSOManager mSSOManager;

    protected FacebookUtils facebookUtils = new FacebookUtils();

    /**
     * Cart service configuration, read in the constructor. Its extras supply the URL fragments and
     * prefixes used for routing.
     */
    protected Feature mCartFeature;

    /**
     * Root view that init searches for the WebView and progress bar, and that onOrderFinished
     * casts to ViewGroup. Subclasses must set it before onViewCreated.
     */
    protected View mView;

    protected Toolbar mToolbar;

    protected IdentifierUtils mIdentifierUtils;

    /**
     * Null when the host activity does not implement AuthenticateCallback.
     */
    private AuthenticateCallback mAuthenticateCallback;

    /**
     * Null when the host activity does not implement the callback; shouldOverrideUrlLoading checks
     * for this before handing off an offer.
     */
    private ExternalOfferHandler.ExternalOfferHandlerCallback mExternalOfferHandlerCallback;

    /**
     * Fragment arguments, or the activity's intent extras when there are no arguments. Every flag
     * and URL below is read from it.
     */
    private Bundle mBundle;

    private CartManager mCartManager;

    private AnswersUtils mAnswers;

    public NewCktB2WWebViewFragment() {
        mCartFeature = B2WApplication.getFeatureByService("cart_service");
    }

    /**
     * Runs before onViewCreated and creates every service that setCookies and the WebView
     * callbacks depend on.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mIdentifierUtils = IdentifierUtils.getInstance(activity);
        mSharedPreferences = B2WApplication.getSharedPreferences();
        mSSOManager = B2WApplication.getSSOManager();
        mCatalogApiService = new CatalogApiService(activity);
        mOfferService = new OfferService(activity);
        mCartManager = B2WApplication.getCartManager();
        mCriteoEventService = new EventService(activity);
        mAnswers = new AnswersUtils();

        if (activity instanceof AuthenticateCallback) {
            mAuthenticateCallback = (AuthenticateCallback) activity;
        }

        if (activity instanceof ExternalOfferHandler.ExternalOfferHandlerCallback) {
            mExternalOfferHandlerCallback = (ExternalOfferHandler.ExternalOfferHandlerCallback) activity;
        }

        mBundle = getArguments() != null ? getArguments() : activity.getIntent().getExtras();
    }

    /**
     * Chooses what to load. With loadCart and loadPayment false and doCheckout false, a "url" key
     * plus mHasStaticContent fetches static content, a "url" alone loads it directly, and with no
     * "url" the "html" extra is rendered.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Must come first, because it assigns mWebView, which every branch below uses.
        init();
        mHasProductData = mBundle.getBoolean("mHasProductData", false);
        mHasVideoData = mBundle.getBoolean("mHasVideoData", false);
        mHasStaticContent = mBundle.getBoolean("mHasStaticContent", false);
        mLoadCart = mBundle.getBoolean("loadCart", false);
        mLoadPayment = mBundle.getBoolean("loadPayment", false);
        mIsExternalOffer = mBundle.getBoolean("externalOffer", false);
        mHasRefresh = mBundle.getBoolean("hasRefreshIcon", false);
        mDoCheckout = mBundle.getBoolean("doCheckout", false);

        // Cookies go in before any load so the first request carries them. On the main thread
        // runOnUiThread runs at once, so they are set by the time loadUrl is called.
        setCookies();

        if (!mLoadCart && !mLoadPayment) {
            if (mDoCheckout) {
                mLastUrl = mBundle.getString("url");
                mWebView.loadUrl(mLastUrl);
            } else {
                if (mBundle.containsKey("url")) {
                    mLastUrl = mBundle.getString("url");

                    // Video pages are forced into landscape.
                    if(mHasVideoData)
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                    if (mHasStaticContent) {
                        loadStaticContentFromUrl(mLastUrl);
                    } else {
                        mWebView.loadUrl(mLastUrl);
                    }
                } else {
                    // The bundle's HTML is inserted into the webview_product_desc_css format
                    // string and rendered without a network load.
                    setWebViewForHtml(getString(R.string.webview_product_desc_css,mBundle.getString("html")));
                }
            }
        } else {
            // Cart and payment share this branch: the cart URL is the default and payment replaces
            // it.
            mLastUrl = mCartManager.getCartUrl();
            if (mLoadPayment) {
               // The Adobe Mobile Visitor adds its identifiers to the payment URL, and the result
               // is then URL-decoded twice before loading.
               mLastUrl = Uri.decode(Uri.decode(Visitor.appendToURL(mCartManager.getCartPaymentUrl())));
            }
            mWebView.loadUrl(mLastUrl);
        }

        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Builds the cookie list from cart-manager values, skipping blank ones. For example, a
     * non-blank opn adds both a base and a brand cookie, while franq adds only a base cookie. Auth
     * cookies are appended only when logged in, and every cookie is set on the base cookie domain.
     */
    private void setCookies() {
        final List<String> cookies = new ArrayList<>();

        final String opn = mCartManager.getOpn();
        final String epar = mCartManager.getEpar();
        final String franq = mCartManager.getFranq();
        final String crmKey = mCartManager.getCrmKey();
        final String cartIdentityId = mCartManager.getCartIdentityId();
        final String checkoutIdentityId = mCartManager.getCheckoutIdentityId();
        final String orderId = mCartManager.getOrderId();

        if(StringUtils.isNotBlank(opn)) {
            cookies.add(getString(R.string.base_opn_cookie, opn));
            cookies.add(mIdentifierUtils.getStringByIdentifier("brand_opn_cookie", opn));
        }
        if(StringUtils.isNotBlank(epar)) {
            cookies.add(getString(R.string.base_epar_cookie, epar));
            cookies.add(mIdentifierUtils.getStringByIdentifier("brand_epar_cookie", epar));
        }
        if(StringUtils.isNotBlank(franq))
            cookies.add(getString(R.string.base_franq_cookie, franq));
        if(StringUtils.isNotBlank(crmKey))
            cookies.add(getString(R.string.base_crmkey_cookie, crmKey));
        if(StringUtils.isNotBlank(cartIdentityId))
            cookies.add(getString(R.string.cart_identity_cookie, cartIdentityId));
        if(StringUtils.isNotBlank(checkoutIdentityId))
            cookies.add(getString(R.string.checkout_identity_cookie, checkoutIdentityId));
        if(StringUtils.isNotBlank(orderId))
            cookies.add(getString(R.string.order_id, orderId));

        if (StringUtils.isNotBlank(getCartId()))
            cookies.add(mIdentifierUtils.getStringByIdentifier("cart_id_cookie", getCartId()));

        if (StringUtils.isNotBlank(getCheckoutId()))
            cookies.add(mIdentifierUtils.getStringByIdentifier("checkout_id_cookie", getCheckoutId()));

        if(mSSOManager.isLogged()) {
            cookies.addAll(mSSOManager.getAuthCookies());
        }

        // The cookie store is written on the UI thread, and sync is called after each cookie.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (String cookie : cookies) {
                    CookieManager.getInstance().setCookie(mIdentifierUtils.getStringByIdentifier("base_cookie_domain"), cookie);
                    CookieSyncManager.getInstance().sync();
                }
            }
        });
    }

    /**
     * In buy-now mode the id comes from the bundle's "cartId", which can be null when buy-now came
     * from the cart manager instead. Otherwise it is the current cart's id, or null without a
     * cart; setCookies skips null ids.
     */
    private String getCartId() {
        return hasBuyNow() ? mBundle.getString("cartId") : !mCartManager.hasCart() ? null : mCartManager.getCart().getId();
    }

    /**
     * Same selection as getCartId, using "checkoutId" and the cart manager's checkout.
     */
    private String getCheckoutId() {
        return hasBuyNow() ? mBundle.getString("checkoutId") : !mCartManager.hasCheckout() ? null : mCartManager.getCheckout().getId();
    }

    /**
     * Sets only the SSO auth cookies, skipping blank ones. It runs after a login triggered by a
     * secure URL.
     */
    private void setLoggedCookie() {
        List<String> cookies = mSSOManager.getAuthCookies();
        for(String cookie : cookies) {
            if(StringUtils.isNotBlank(cookie)) {
                CookieManager.getInstance().setCookie(mIdentifierUtils.getStringByIdentifier("base_cookie_domain"), cookie);
                CookieSyncManager.getInstance().sync();
            }
        }
    }

    /**
     * Must return a non-null view, since init hides it at once and error handling toggles it.
     */
    public abstract View getErrorView();

    public abstract View getRefreshView();

    /**
     * Binds views from mView, applies the title and WebView settings, and installs the clients and
     * refresh listener.
     */
    private void init() {
        mWebView = (WebView) mView.findViewById(R.id.web_view);
        mProgressBar = (ProgressBar) mView.findViewById(R.id.progress_bar);
        mErrorView = getErrorView();
        mRefreshView = getRefreshView();
        mErrorView.setVisibility(View.GONE);

        if(mBundle.containsKey("title")) {
            getActivity().setTitle(mBundle.getString("title", ""));
        }

        // JavaScript and DOM storage are on and the cache is bypassed. Pinch zoom works without
        // on-screen controls, and scripts may open windows.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(false);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        mWebView.setWebChromeClient(new CheckoutWebChromeClient());

        mWebView.setWebViewClient(new WebViewClient() {

            // Returns true when the URL is handled natively, or false so the WebView loads it.
            // Branches are tested in order and the first match wins.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading shows at once, so every branch that returns true hides it again.
                showLoading();
                Feature customerSupportFeature = B2WApplication.getFeatureByService("customer_support_service");

                // When the fragment is detached no routing is done and the WebView loads the URL
                // normally.
                if (isAdded()) {

                    if (url.contains(mCartFeature.getExtra("bank_slip_path", "")) || url.contains(mCartFeature.getExtra("bank_slip_sec_path", ""))) {
                        AnalyticsHelper.getInstance(getActivity()).trackScreen(mIdentifierUtils.getStringByIdentifier("analytics_key_bankslip"));
                        hideLoading();
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        return true;
                    } else if (url.contains(mCartFeature.getExtra("more_products", ""))) {
                        // Relaunches the app's launcher activity in a new task.
                        Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(getActivity().getPackageName());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        hideLoading();
                        startActivity(intent);
                        return true;
                    } else if (url.equals(mCartFeature.getExtra("first_page", ""))) {
                        Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(getActivity().getPackageName());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        hideLoading();
                        startActivity(intent);
                        return true;
                    } else if (url.contains(customerSupportFeature.getExtra("url_tel", ""))) {
                        // Opens the dialer with the number taken from the URL, rather than loading
                        // the page.
                        final Uri phoneNumberUri = createTelUri(url);
                        startActivity(new Intent(Intent.ACTION_DIAL, phoneNumberUri));
                        AnalyticsHelper.getInstance(getActivity()).trackAction(getString(R.string.analytics_key_action_call_phone, phoneNumberUri.toString()));
                        hideLoading();
                        return true;
                    } else if (url.contains(mCartFeature.getExtra("products_path", ""))) {
                        final Uri uri = Uri.parse(url);
                        ((BaseActionBarActivity) getActivity()).startFromUri(uri);
                        hideLoading();
                        return true;
                    } else {
                        try {
                            // Blocks the calling thread until the offer service emits its first
                            // list. If the stream completes empty, first() throws
                            // NoSuchElementException, and the catch below falls back to normal
                            // loading.
                            final List<ExternalOffer> externalOfferList = mOfferService.resolveOffer(url).subscribeOn(Schedulers.io()).toBlocking().first();

                            // An offer is handled natively only when the list is non-empty, a
                            // callback exists, and the first offer has no URLs.
                            if (!externalOfferList.isEmpty() && mExternalOfferHandlerCallback != null
                                    && externalOfferList.get(0).getUrlList().isEmpty()) {
                                hideLoading();
                                mExternalOfferHandlerCallback.onOffer(externalOfferList.get(0));
                                return true;
                            }
                        } catch (NoSuchElementException e) {
                            return super.shouldOverrideUrlLoading(view, url);
                        }

                    }
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(final WebView view, final String url) {

                if (isAdded()) {

                    // Secure pages need the SSO session cookies before they can be loaded
                    if (mSSOManager.isSecureUrl(url) && !mSSOManager.isLogged(url)) {
                        // Without stored account credentials the auth error is reported and the
                        // request continues unauthenticated.
                        if(mSSOManager.getAccountCredentials(getActivity()) == null) {
                            mAuthenticateCallback.onAuthError(new RuntimeException("Unable to login"));
                            return null;
                        }

                        // Marked logged before posting the reload, so the requests that follow do
                        // not start the login again.
                        mSSOManager.setLogged(url);

                        if(getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    setLoggedCookie();

                                    // Checkout pages reload through url_proceed formatted with the
                                    // app's version, one-click pages through their proceed URL,
                                    // and anything else reloads the same URL.
                                    if (isCheckoutPage(url)) {
                                        view.loadUrl(String.format(mCartFeature.getExtra("url_proceed", "%s"), B2WApplication.APP_BI_VERSION));
                                    } else if (isOneClickCheckoutPage(url)) {
                                        view.loadUrl(mCartFeature.getExtra("url_one_click_proceed", ""));
                                    } else {
                                        view.loadUrl(url);
                                    }
                                }
                            });
                        }
                    }

                    // Matches any request containing the finish-order fragment, so it can fire for
                    // several resources of that page.
                    if(url.contains(mCartFeature.getExtra("finish_order_page", ""))) {

                        B2WApplication.orderFinished();

                        if(mDoCheckout) {
                            hideLoading();
                        }

                        // Purchase events read the cart, order id and ids before removeCart runs,
                        // so this order must be kept.
                        if (mCartManager.getCart() != null) {
                            AnalyticsHelper.getInstance(getActivity()).trackCheckoutStep(CheckoutStep.FINISH_PAGE);
                            facebookUtils.facebookLogActionPurchased(getContext(), mCartManager);
                            mAnswers.logCartPurchase(mCartManager.getCart());
                            CriteoService.getInstance().sendTransactionEvent(mCartManager.getOrderId(), mCartManager.getCart().getCartLines());
                            AnalyticsHelper.getInstance(getContext()).trackPurchase(getString(R.string.analytics_key_action_do_checkout_finish_order_page), getCartId(), getCheckoutId());
                            mCartManager.removeCart();
                        }

                        // Guarded by mShouldAlertOrderFinished, so repeated matches do nothing
                        // more.
                        onOrderFinished();
                    }
                }

                return null;
            }

            // Remembers the failing page unless it is the blank page, then loads the blank page
            // and swaps the WebView for the error view.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                if(isAdded()) {
                    super.onReceivedError(view, errorCode, description, failingUrl);

                    Log.w(TAG, getString(R.string.webview_received_error_message, errorCode, description, failingUrl));

                    mErrorView.setVisibility(View.VISIBLE);

                    if (!ABOUT_BLANK.equals(mWebView.getUrl())) {
                        mLastUrl = mWebView.getUrl();
                    }

                    mWebView.loadUrl(ABOUT_BLANK);
                    mWebView.setVisibility(View.GONE);
                }
            }

            // Any resource load other than the blank page means real content is loading again, so
            // the WebView is restored.
            @Override
            public void onLoadResource(WebView view, String url) {

                // The blank page loaded after an error keeps the error view shown.
                if(mErrorView.getVisibility() != View.GONE && !ABOUT_BLANK.equals(url)) {
                    mErrorView.setVisibility(View.GONE);
                    mWebView.setVisibility(View.VISIBLE);
                }
            }
        });

        // Retries the last remembered URL, which onReceivedError set to the failing page.
        mRefreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mWebView.loadUrl(mLastUrl);
            }
        });
    }

    /**
     * Vibrates for 200 ms and adds a hidden review card to the root view. The view change is
     * posted to the UI thread because this runs from shouldInterceptRequest.
     */
    private void onOrderFinished() {

        if(mShouldAlertOrderFinished) {

            mShouldAlertOrderFinished = false;

            Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(200);

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PurchaseReviewCardView purchaseReviewCardView = new PurchaseReviewCardView(getActivity());
                    purchaseReviewCardView.setVisibility(View.GONE);
                    ((ViewGroup)mView).addView(purchaseReviewCardView);
                }
            });
        }
    }

    /**
     * Buy-now applies when the bundle carries a "cartId" or the cart manager has a buy-now
     * checkout.
     */
    private Boolean hasBuyNow() {
        return mBundle.containsKey("cartId") || mCartManager.hasBuyNowCheckout();
    }

    /**
     * Prefix test. url_login is shared with isCheckoutPage, which is checked first, so login URLs
     * take the checkout path.
     */
    private Boolean isOneClickCheckoutPage(String url) {
        return  url.startsWith(mCartFeature.getExtra("url_checkout_one_click_proceed", "")) ||
                url.startsWith(mCartFeature.getExtra("url_login", ""));
    }

    /**
     * The "url" extra is a format pattern formatted with an empty string to get a prefix. For
     * example, "a/b?v=%s" becomes "a/b?v=".
     */
    private boolean isCheckoutPage(String url) {
        return url.startsWith(String.format(mCartFeature.getExtra("url", "%s"), "")) ||
                url.startsWith(mCartFeature.getExtra("url_login", ""));
    }

    /**
     * Drives the loading indicators from page progress and sends JavaScript console messages to
     * the log.
     */
    private class CheckoutWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int progress) {

            // At 40 loading stays visible. At 60 it is hidden and mFirstLoad turns false for good,
            // so later loads use the activity's indicators.
            if (progress > 50) {
                hideLoading();
                mFirstLoad = false;
            } else {
                showLoading();
            }
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

            if (isAdded()) {
                Log.w(TAG, getString(R.string.js_console_error_message, consoleMessage.sourceId(), consoleMessage.lineNumber(), consoleMessage.message()));
            }
            // Returning true marks the message as handled, so the WebView does not log it again.
            return true;
        }
    }

    /**
     * On first load the progress bar covers the hidden WebView. After that only the activity's
     * window progress is shown, and only while the fragment is attached.
     */
    private void showLoading() {
        if (mFirstLoad) {
            mProgressBar.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.INVISIBLE);
        } else {
            if (isAdded()) {
                getActivity().setProgressBarIndeterminateVisibility(true);
                getActivity().setProgressBarVisibility(true);
            }
        }
    }

    /**
     * Posted to the UI thread because it is also called from shouldInterceptRequest and offer
     * handling. It does nothing once the fragment has no activity.
     */
    private void hideLoading() {

        if(getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mFirstLoad) {
                        mProgressBar.setVisibility(View.INVISIBLE);
                        mWebView.setVisibility(View.VISIBLE);
                    } else {
                        if (isAdded()) {
                            getActivity().setProgressBarIndeterminateVisibility(false);
                            getActivity().setProgressBarVisibility(false);
                        }
                    }
                }
            });
        }
    }

    /**
     * Strips the configured telephone prefix and all spaces, then builds a tel URI. For example,
     * prefix "p/" and URL "p/12 34" give "tel:1234".
     */
    private Uri createTelUri(String url) {
        Feature customerSupportFeature = B2WApplication.getFeatureByService("customer_support_service");
        String myUrl = url.replace(customerSupportFeature.getExtra("url_tel", ""), "").replace(" ", "");
        return Uri.parse("tel:" + myUrl);
    }

    /**
     * Uses mLastUrl as the base so relative links resolve against it. In the inline-HTML path
     * mLastUrl has not been set.
     */
    private void setWebViewForHtml(String html) {

        mWebView.loadDataWithBaseURL(mLastUrl, html, "text/html", "UTF-8", "");

    }

    /**
     * Uses the last path segment as the content key. "x/y/faq" gives "faq", and "x/y/" gives "y"
     * because split drops trailing empty strings. The fetch runs on the IO scheduler and results
     * come back on the main thread.
     */
    private void loadStaticContentFromUrl(String url) {
        String[] urlSplit = url.split("/");
        mCatalogApiService
                .getStaticContent(urlSplit[urlSplit.length - 1])
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(NewCktB2WWebViewFragment.this);
    }

    @Override
    public void onCompleted() {}

    /**
     * A failed static-content fetch shows the error view in place of the WebView.
     */
    @Override
    public void onError(Throwable e) {
        Log.e(TAG, e.toString());
        hideLoading();
        mErrorView.setVisibility(View.VISIBLE);
        mWebView.setVisibility(View.GONE);
    }


    /**
     * The fetched content is rendered as HTML, the same way as the inline-HTML path.
     */
    @Override
    public void onNext(StaticContent staticContent) {
        setWebViewForHtml(staticContent.getStaticContent());
    }

    /**
     * Reports start and stop to the New Relic state monitor as if an activity had started or
     * stopped.
     */
    @Override
    public void onStart() {
        super.onStart();
        ApplicationStateMonitor.getInstance().activityStarted();
    }

    @Override
    public void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped();
    }

    /**
     * Implemented by the host activity to learn when a secure page cannot log in because no
     * credentials are stored.
     */
    public interface AuthenticateCallback {
        void onAuthError(final Exception e);
    }
}
