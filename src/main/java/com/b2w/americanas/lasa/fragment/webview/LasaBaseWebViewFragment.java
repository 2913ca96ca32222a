/*
 * Hosts a web page in a WebView for subclasses, which supply the error and refresh views and the
 * inflated layout in mView. The start URL, title and refresh flag come from the fragment
 * arguments, or from the activity's intent extras when there are none. When the page requests a
 * secure address while no customer id is stored, the request path fetches account credentials,
 * then the customer and its discounts, sets them as cookies and reloads the page. The last page
 * URL is tracked so the refresh view and error recovery can reload it, and static markup received
 * as an Observer is rendered with that URL as base.
 */
package com.b2w.americanas.lasa.fragment.webview;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.b2w.americanas.R;
import com.b2w.americanas.lasa.activity.LasaActivity;
import com.b2w.americanas.lasa.auth.LasaSSOManager;
import com.b2w.americanas.lasa.model.discount.LasaCookie;
import com.b2w.americanas.lasa.network.service.LasaApiService;
import com.b2w.droidwork.IdentifierUtils;
import com.b2w.droidwork.application.B2WApplication;
import com.b2w.droidwork.auth.B2WAccountManagerCallback;
import com.b2w.droidwork.model.b2wapi.customer.Customer;
import com.b2w.droidwork.model.staticContent.StaticContent;
import com.b2w.droidwork.network.service.CustomerApiService;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

@Instrumented
public abstract class LasaBaseWebViewFragment extends Fragment implements Observer<StaticContent> {

    public static final String ABOUT_BLANK = "about:blank";

    public interface AuthenticateCallback {
        void onAuthError(Exception e);
    }

    private final String TAG = getClass().getSimpleName();

    protected View mErrorView;

    protected View mRefreshView;

    protected LasaSSOManager mSSOManager;

    protected ProgressBar mProgressBar;

    protected IdentifierUtils mIdentifierUtils;

    protected SharedPreferences mSharedPreferences;

    protected WebView mWebView;

    protected View mView;

    /**
     * Read from "hasRefreshIcon" in onViewCreated; false when the key is absent.
     */
    protected Boolean mHasRefresh = false;

    /**
     * True until the first page reaches 100% progress; it chooses between the inline progress bar
     * and the activity's indicators.
     */
    protected Boolean mFirstLoad = true;

    /**
     * Page to reload on refresh: set from the arguments, updated on each finished page, and on an
     * error set to the failing page unless that is about:blank.
     */
    protected String mLastUrl;

    private Bundle mBundle;

    private LasaApiService mLasaApiService;

    private CustomerApiService mCustomerApiService;

    private Customer mCustomer;

    private AuthenticateCallback mAuthenticateCallback;

    /**
     * Volatile because shouldInterceptRequest runs on a WebView background thread; while set, a
     * second secure request does not start another credentials lookup.
     */
    private volatile boolean mCredentialsPending = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mIdentifierUtils = IdentifierUtils.getInstance(activity);
        mSharedPreferences = B2WApplication.getSharedPreferences();
        mCustomerApiService = new CustomerApiService(activity);
        mLasaApiService = new LasaApiService(activity);
        // The host must be a LasaActivity, since its SSO manager is taken by cast; the error
        // callback is optional and set only when the host implements it.
        mSSOManager = ((LasaActivity) activity).getSSOManager();
        if (activity instanceof LasaBaseWebViewFragment.AuthenticateCallback) {
            mAuthenticateCallback = (LasaBaseWebViewFragment.AuthenticateCallback) activity;
        }
        // Arguments take precedence over intent extras; onViewCreated and init read this bundle
        // without a null check, so one of the two must exist.
        mBundle = getArguments() != null ? getArguments() : activity.getIntent().getExtras();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // init must run before the URL loads, since it finds the web view in mView and installs
        // the clients that track loading.
        init();
        mHasRefresh = mBundle.getBoolean("hasRefreshIcon", false);
        mLastUrl = mBundle.getString("url");
        mWebView.loadUrl(mLastUrl);
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Needs mView already inflated by the subclass. JavaScript, DOM storage and script-opened
     * windows are enabled, and LOAD_NO_CACHE makes each load go to the network.
     */
    private void init() {
        mWebView = (WebView) mView.findViewById(R.id.web_view);
        mProgressBar = (ProgressBar) mView.findViewById(R.id.progress_bar);
        mErrorView = getErrorView();
        mRefreshView = getRefreshView();
        mErrorView.setVisibility(View.GONE);

        if (mBundle.containsKey("title")) {
            getActivity().setTitle(mBundle.getString("title", ""));
        }

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        webSettings.setDomStorageEnabled(true);

        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Below 100 shows loading; at 100 loading is hidden and the first-load phase ends,
                // so later loads use the activity's indicators.
                if (newProgress == 100) {
                    hideLoading();
                    mFirstLoad = false;
                } else {
                    showLoading();
                }
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                // getString needs an attached fragment, so messages after detach are dropped;
                // returning true stops the WebView from handling them itself.
                if (isAdded()) {
                    Log.w(TAG, getString(R.string.js_console_error_message,
                            cm.sourceId(),
                            cm.lineNumber(),
                            cm.message()));
                }
                return true;
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, final String url) {
                if (isAdded()) {
                    // The credentials path starts only for secure addresses while no customer id
                    // is held.
                    if (mSSOManager.isSecureUrl(url) && StringUtils.isBlank(mSSOManager.getCustomerId())) {
                        if (mCredentialsPending) {
                            return null;
                        }
                        mCredentialsPending = true;
                        mSSOManager.getAccountCredentials(getActivity(), new B2WAccountManagerCallback() {
                            @Override
                            protected void afterResult(final Bundle bundle) {
                                if (bundle != null) {
                                    // The customer is fetched with the stored id and token and
                                    // remembered, then discounts are fetched with the value from
                                    // getCpf, and the result is delivered on the main thread bound
                                    // to the activity's lifecycle.
                                    mCustomerApiService.getCustomer(
                                            getString(R.string.lasa_webview_screen_name),
                                            mSSOManager.getCustomerId(),
                                            mSSOManager.getCustomerToken())
                                        .doOnNext(new Action1<Customer>() {
                                            @Override
                                            public void call(Customer customer) {
                                                mCustomer = customer;
                                            }
                                        })
                                        .flatMap(new Func1<Customer, Observable<List<LasaCookie>>>() {
                                            @Override
                                            public Observable<List<LasaCookie>> call(Customer customer) {
                                                return mLasaApiService.getDiscounts(customer.getType().getPersonType().getCpf());
                                            }
                                        })
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .compose(((LasaActivity) getActivity()).<List<LasaCookie>>bindToLifecycle())
                                        .subscribe(new Action1<List<LasaCookie>>() {
                                            @Override
                                            public void call(List<LasaCookie> lasaCookies) {
                                                // Cookies are set only for a customer without
                                                // errors: the customer's first, then discount
                                                // cookies when the list is not empty. Then a
                                                // tracking page is swapped for its proceed address,
                                                // or the original request URL is reloaded with the
                                                // cookies in place.
                                                if (mCustomer != null && !mCustomer.hasErrors()) {
                                                    mSSOManager.setCookies(mCustomer);
                                                    if (!lasaCookies.isEmpty()) {
                                                        mSSOManager.setCookies(lasaCookies);
                                                    }
                                                    if (isTrackingPage(url)) {
                                                        mWebView.loadUrl(mIdentifierUtils.getStringByIdentifier("url_lasa_tracking_proceed"));
                                                    } else {
                                                        mWebView.loadUrl(url);
                                                    }
                                                }
                                            }
                                        }, new Action1<Throwable>() {
                                            @Override
                                            public void call(Throwable throwable) {
                                                throwable.printStackTrace();
                                                if (mAuthenticateCallback != null) {
                                                    // A Throwable that is not an Exception is wrapped,
                                                    // so the host callback always receives an Exception.
                                                    mAuthenticateCallback.onAuthError(throwable instanceof Exception
                                                            ? (Exception) throwable : new Exception(throwable));
                                                }
                                            }
                                        });
                                }
                            }
                        });
                        // Cleared as soon as the call returns; if the id is still blank then, the
                        // last page is reloaded on the UI thread and this request goes ahead
                        // without credentials.
                        mCredentialsPending = false;
                        if (StringUtils.isBlank(mSSOManager.getCustomerId())) {
                            loadInUiThread(mLastUrl);
                            return null;
                        }
                    }
                    // Tracking pages trigger a load of the proceed address, while this request
                    // itself still goes ahead because null is returned.
                    if (isTrackingPage(url)) {
                        loadInUiThread(mIdentifierUtils.getStringByIdentifier("url_lasa_tracking_proceed"));
                    }
                }
                return null;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Remembers the finished page for the refresh view.
                mLastUrl = url;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Guarded by isAdded since getString needs an attached fragment. The failing page
                // is remembered unless the WebView already shows about:blank; then about:blank is
                // loaded to clear the error page and the web view is hidden behind the error view.
                if (isAdded()) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    Log.w(TAG, getString(R.string.webview_received_error_message,
                            errorCode,
                            description,
                            failingUrl));
                    mErrorView.setVisibility(View.VISIBLE);
                    if (!ABOUT_BLANK.equals(mWebView.getUrl())) {
                        mLastUrl = mWebView.getUrl();
                    }
                    mWebView.loadUrl(ABOUT_BLANK);
                    mWebView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                // Any resource load while the error view shows, such as after a refresh, hides it
                // and shows the web view again.
                if (mErrorView.getVisibility() != View.GONE) {
                    mErrorView.setVisibility(View.GONE);
                    mWebView.setVisibility(View.VISIBLE);
                }
            }

        });

        mRefreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads the remembered page, which after an error is the failing one.
                mWebView.loadUrl(mLastUrl);
            }
        });
    }

    /**
     * Posts the load to the UI thread for callers on the WebView's background thread; nothing
     * happens when the fragment is detached.
     */
    private void loadInUiThread(final String url) {
        if (isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl(url);
                }
            });
        }
    }

    private boolean isCheckoutPage(String url) {
        // Substring match against the cart checkout address from the lasa_service feature, with a
        // default when it is not configured.
        return url.contains(B2WApplication.getFeatureByService("lasa_service")
                .getExtra("url_lasa_cart_checkout", "http://store.example"));
    }

    private boolean isTrackingPage(String url) {
        // Substring match against the configured tracking address; the request path uses it to
        // swap tracking pages for the proceed address.
        return url.contains(B2WApplication.getFeatureByService("lasa_service")
                .getExtra("url_lasa_tracking", "http://store.example"));
    }

    private void showLoading() {
        // During the first load the page is hidden, keeping its layout, behind the inline progress
        // bar; afterwards the activity's progress indicators are used instead.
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

    private void hideLoading() {
        // Reverses showLoading, keyed on the same first-load phase.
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

    private void setWebViewForHtml(String markup) {
        // Uses mLastUrl as base so relative links and resources in the markup resolve against the
        // current page.
        mWebView.loadDataWithBaseURL(mLastUrl, markup, "text/html", "UTF-8", "");
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        // Errors are only logged, and the current page stays as it is.
        Log.e(TAG, e.toString());
    }

    @Override
    public void onNext(StaticContent response) {
        // Static content replaces the page through setWebViewForHtml.
        setWebViewForHtml(response.getStaticContent());
    }

    /**
     * Subclass supplies the view shown when a load fails; init hides it at start.
     */
    public abstract View getErrorView();

    /**
     * Subclass supplies the view whose click reloads mLastUrl.
     */
    public abstract View getRefreshView();

    @Override
    public void onStart() {
        super.onStart();
        // Reports the start and stop to the monitoring agent's application state tracker.
        ApplicationStateMonitor.getInstance().activityStarted();
    }

    @Override
    public void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped();
    }
}
