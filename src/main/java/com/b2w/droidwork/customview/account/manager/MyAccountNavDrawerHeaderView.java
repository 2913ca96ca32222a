/*
 * Drives a navigation-drawer header that shows either a login prompt or the signed-in customer's
 * nickname. load() checks the SSO state, and a logged-in user with valid credentials leads to
 * getCustomer(). getCustomer() logs in again with the stored account password, saves the new token
 * and id, and fetches the customer. On the main thread it then copies auth cookies into the
 * WebView cookie store, fills the header and refreshes any existing cart. onClick either starts a
 * login, opens the account screen, or drops a stale account first; subclasses bind the views in
 * init(), which runs before the services are created.
 */
package com.b2w.droidwork.customview.account.manager;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.b2w.droidwork.IdentifierUtils;
import com.b2w.droidwork.R;
import com.b2w.droidwork.activity.BaseActionBarActivity;
import com.b2w.droidwork.application.B2WApplication;
import com.b2w.droidwork.auth.B2WAccountManagerCallback;
import com.b2w.droidwork.auth.SSOManager;
import com.b2w.droidwork.model.b2wapi.cart.CartCustomer;
import com.b2w.droidwork.model.b2wapi.cart.CartRequest;
import com.b2w.droidwork.model.b2wapi.customer.Customer;
import com.b2w.droidwork.model.b2wapi.response.BaseApiResponse;
import com.b2w.droidwork.network.service.AccountApiService;
import com.b2w.droidwork.network.service.CustomerApiService;

import org.apache.commons.lang3.StringUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public abstract class MyAccountNavDrawerHeaderView extends RelativeLayout implements View.OnClickListener {

    /**
     * Stays null until a customer fetch succeeds; onClick uses null to mean the login did not
     * finish loading.
     */
    protected Customer mCustomer;

    protected TextView mLogin;
    protected TextView mDisclaimer;
    /**
     * Only some subclass layouts provide mUser, mTitleSettings and mIconSettings, so code touching
     * them checks for null first.
     */
    protected TextView mUser;
    protected TextView mTitleSettings;
    protected ImageView mIconSettings;
    protected ImageView mIconSuba;
    protected ProgressBar mProgressBar;

    protected CustomerApiService mCustomerApiService;
    protected AccountApiService mAccountApiService;
    protected IdentifierUtils mIdentifierUtils;
    protected SSOManager mSSOManager;

    /**
     * Token and id are re-read from SSOManager after every login, and later passed to the cart
     * update.
     */
    protected String mToken;
    protected String mCustomerId;

    public MyAccountNavDrawerHeaderView(Context context) {
        super(context);
        // init() runs before the service fields below are assigned, so a subclass's init() sees
        // them as null.
        init();
        mCustomerApiService = new CustomerApiService(context);
        mAccountApiService = new AccountApiService(context);
        mIdentifierUtils = IdentifierUtils.getInstance(context);
        mSSOManager = B2WApplication.getSSOManager();
        setOnClickListener(this);
    }

    protected abstract void init();

    public void load() {
        // Being logged in is not enough: stored credentials must also be valid, or the header
        // falls back to the login prompt.
        if (mSSOManager.isLogged() && mSSOManager.hasValidCredentials()) {
            mCustomerId = mSSOManager.getCustomerId();
            mToken = mSSOManager.getCustomerToken();
            getCustomer();
        } else {
            if (mTitleSettings != null && mIconSettings != null && mUser != null) {
                mUser.setVisibility(GONE);
                mTitleSettings.setVisibility(GONE);
                mIconSettings.setVisibility(GONE);
            }
            mLogin.setVisibility(VISIBLE);
            mLogin.setText(mIdentifierUtils.getStringByIdentifier("navigation_drawer_header_login"));
            mDisclaimer.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Logged in but no loaded customer means the earlier fetch failed, so the main account is
        // removed before prompting, forcing a fresh credential entry.
        if (mSSOManager.isLogged() && mCustomer == null) {
            mSSOManager.removeMainAccount();
            doLogin();
        } else if (mSSOManager.isLogged() && mCustomer != null) {
            closeDrawer();
            getContext().startActivity(getShowAccountActivityIntent());
        } else {
            doLogin();
        }
    }

    protected abstract Intent getShowAccountActivityIntent();

    protected abstract void closeDrawer();

    protected void doLogin() {
        // The callback runs once the account flow returns a result, then reloads the header and
        // asks the activity for user history; getContext() must be a BaseActionBarActivity.
        B2WApplication.getSSOManager().getAccountCredentials(
                ((Activity) getContext()),
                new B2WAccountManagerCallback() {
                    @Override
                    protected void afterResult(Bundle result) {
                        showLoading();
                        mToken = mSSOManager.getCustomerToken();
                        mCustomerId = mSSOManager.getCustomerId();
                        getCustomer();
                        ((BaseActionBarActivity) getContext()).getUserHistory();
                    }
                }
        );
    }

    protected void getCustomer() {
        // A blank customer id skips the network call entirely and just restores the non-loading
        // state.
        if (StringUtils.isNotBlank(mCustomerId)) {
            showLoading();
            final String uid = mSSOManager.getMainAccount().name;
            // The password stored in Android's AccountManager for the main account is replayed to
            // obtain a fresh token before the customer is fetched.
            String password = AccountManager.get(getContext()).getPassword(mSSOManager.getMainAccount());
            mAccountApiService.login(getContext().getString(R.string.my_account_screen_name), mSSOManager.getMainAccount().name, password)
                    .flatMap(new Func1<BaseApiResponse, Observable<Customer>>() {
                        @Override
                        public Observable<Customer> call(BaseApiResponse baseApiResponse) {
                            Observable<Customer> customerObservable;
                            // A failed login is wrapped into a Customer carrying the error
                            // response, so the subscriber sees hasErrors() instead of the stream's
                            // error path.
                            if (!baseApiResponse.hasErrors()) {
                                // The new token and link id are saved first, and the fields are
                                // then read back from SSOManager so they match what was stored.
                                mSSOManager.saveUserInformation(uid, baseApiResponse.getToken(), baseApiResponse.getLink().getId());
                                mToken = mSSOManager.getCustomerToken();
                                mCustomerId = mSSOManager.getCustomerId();
                                customerObservable = mCustomerApiService.getCustomer(getContext().getString(R.string.nav_drawer_screen_name), mCustomerId, mToken);
                            } else {
                                customerObservable = Observable.just(new Customer(baseApiResponse.getErrorResponse()));
                            }
                            return customerObservable;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(((BaseActionBarActivity) getContext()).<Customer>bindToLifecycle())
                    .subscribe(new Action1<Customer>() {
                        @Override
                        public void call(Customer result) {
                            // hideLoading() runs before the views are filled, so the success
                            // branch below can hide mLogin again when mUser exists.
                            hideLoading();
                            // When the result has errors, nothing else changes, and the header
                            // keeps showing the login text.
                            if (!result.hasErrors()) {
                                // Each auth cookie is written for the base cookie domain and
                                // synced, so WebViews share the native session.
                                for (String cookie : mSSOManager.getAuthCookies()) {
                                    CookieManager.getInstance().setCookie(mIdentifierUtils.getStringByIdentifier("base_cookie_domain"), cookie);
                                    CookieSyncManager.getInstance().sync();
                                }
                                mCustomer = result;
                                // With a user field, the nickname goes there and the disclaimer
                                // gets fixed text. Otherwise mLogin is reused for the nickname at
                                // 20sp and the disclaimer shows the account id.
                                if (mUser != null) {
                                    mLogin.setVisibility(View.GONE);
                                    mUser.setVisibility(View.VISIBLE);
                                    mUser.setText(mCustomer.getNickname());
                                    mDisclaimer.setText(mIdentifierUtils.getStringByIdentifier("navigation_drawer_header_disclaimer_my_account"));
                                } else {
                                    mLogin.setText(mCustomer.getNickname());
                                    mLogin.setTextSize(20f);
                                    mDisclaimer.setText(mCustomer.getAccount().getId());
                                }
                                // The cart is updated only if one already exists, attaching it to
                                // this customer id and token.
                                if (B2WApplication.getCartManager().hasCart()) {
                                    ((BaseActionBarActivity) getContext()).updateCart(new CartRequest(new CartCustomer(mCustomerId, mToken, false)));
                                }
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // Stream errors are printed and the loading state is cleared.
                            throwable.printStackTrace();
                            // Stream errors only print and clear the spinner, so mCustomer stays
                            // as it was.
                            hideLoading();
                        }
                    });
        } else {
            hideLoading();
        }
    }

    /**
     * Hides every text view while the spinner shows; the settings trio is hidden only when the
     * settings views exist.
     */
    protected void showLoading() {
        mProgressBar.setVisibility(View.VISIBLE);
        mLogin.setVisibility(View.GONE);
        mDisclaimer.setVisibility(View.GONE);
        if (mTitleSettings != null && mIconSettings != null) {
            mUser.setVisibility(GONE);
            mTitleSettings.setVisibility(GONE);
            mIconSettings.setVisibility(GONE);
        }
    }

    /**
     * Restores login and disclaimer but not mUser, so callers that show the user name must set it
     * afterwards.
     */
    protected void hideLoading() {
        mProgressBar.setVisibility(View.GONE);
        mLogin.setVisibility(View.VISIBLE);
        mDisclaimer.setVisibility(View.VISIBLE);
        if (mTitleSettings != null && mIconSettings != null) {
            mTitleSettings.setVisibility(VISIBLE);
            mIconSettings.setVisibility(VISIBLE);
        }
    }
}
