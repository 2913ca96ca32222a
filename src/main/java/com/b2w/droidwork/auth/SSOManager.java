/*
 * Keeps the signed-in user's state. The Android account holds the login and password, while the
 * customer id, token and account name returned by the login API live in the app's shared
 * preferences. getAccountCredentials drives the account manager flow, validateCredentials logs in
 * again with the stored password and replaces the saved values, and the getters turn those values
 * into auth cookies, cart login params and the sid and uid tracking ids. Secure URLs and per-URL
 * login flags are static, so all instances share them; removeMainAccount resets the flags and
 * clears the saved values.
 */
package com.b2w.droidwork.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.b2w.droidwork.IdentifierUtils;
import com.b2w.droidwork.R;
import com.b2w.droidwork.application.B2WApplication;
import com.b2w.droidwork.model.b2wapi.response.BaseApiResponse;
import com.b2w.droidwork.network.service.AccountApiService;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SSOManager {
    public static final String BUNDLE_RESULT = "bundleResult";
    public static final String RRID = "rrid";
    protected Context mContext;
    /**
     * Account type at index 0 and auth token type at index 1, taken from B2WApplication.
     */
    protected String[] mAccountInfo;
    protected AccountManager mAccountManager;
    protected String mAuthToken;
    protected SharedPreferences mSharedPreferences;
    protected AccountApiService mAccountApiService;
    /**
     * Value of the rrid deep-link parameter, also used as the fallback when preferences are
     * absent.
     */
    protected String mRRidEmail;

    /**
     * Static and shared across instances; secure() resets every URL here to not logged.
     */
    protected static Set<String> mSecureUrls = new HashSet<>();
    protected static Map<String, Boolean> mLoggedUrl = new HashMap<>();

    protected IdentifierUtils mIdentifierUtils;

    /**
     * Reads B2WApplication's static credentials and preferences, so it must be built after
     * onCreate has set them.
     */
    public SSOManager(Context context) {
        mContext = context;
        mAccountManager = AccountManager.get(context);
        mAccountInfo = B2WApplication.getAccountCredentials();
        mIdentifierUtils = IdentifierUtils.getInstance(context);
        mSharedPreferences = B2WApplication.getSharedPreferences();
        mAccountApiService = new AccountApiService(context);
    }

    public void secure(String... urls) {
        mSecureUrls.addAll(Arrays.asList(urls));

        for (String url : mSecureUrls) {
            mLoggedUrl.put(url, false);
        }
    }

    public boolean isSecureUrl(String url) {
        return mSecureUrls.contains(url);
    }

    public Bundle getAccountCredentials(Activity activityContext) {
        return getAccountCredentials(activityContext, getCallback());
    }

    /**
     * Requests a token for the configured account type, which lets the platform add or choose an
     * account through the activity. getResult blocks until the flow ends, and on the main thread
     * it throws IllegalStateException; that case and cancellation both return null.
     */
    public Bundle getAccountCredentials(Activity activityContext, AccountManagerCallback<Bundle> callback) {
        try {
            AccountManagerFuture accountManagerFuture = mAccountManager.getAuthTokenByFeatures(mAccountInfo[0], mAccountInfo[1],
                    null,
                    activityContext,
                    null,
                    null,
                    callback,
                    null);
            return (Bundle) accountManagerFuture.getResult();
        } catch (OperationCanceledException e) {
            // Nothing to do, activity was cancelled
        } catch (IllegalStateException e) {
            // Ignored, no credentials are returned
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private AccountManagerCallback<Bundle> getCallback() {
        return new B2WAccountManagerCallback() {
            @Override
            protected void afterResult(Bundle result) {
                // Stores the token from a successful account manager result for this instance.
                mAuthToken = result.getString(AccountManager.KEY_AUTHTOKEN);
            }
        };
    }

    /**
     * Returns the first account of the configured type, or null when there is none or no
     * credentials are configured.
     */
    public Account getMainAccount() {
        if (mAccountInfo.length != 0) {
            Account[] accounts = mAccountManager.getAccountsByType(mAccountInfo[0]);
            return (accounts.length != 0) ? accounts[0] : null;
        }

        return null;
    }

    /**
     * Account removal runs asynchronously with no callback, while the URL flags and saved values
     * are cleared right away.
     */
    public void removeMainAccount() {
        if (getMainAccount() != null) {
            mAccountManager.removeAccount(getMainAccount(), null, null);
        }

        for (String url : mSecureUrls) {
            mLoggedUrl.put(url, false);
        }

        expireCredentials();
    }

    /**
     * commit writes synchronously, so the next read already sees the cleared values.
     */
    public void expireCredentials() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();

        editor.remove(AccountManager.KEY_ACCOUNT_NAME);
        editor.remove(AccountManager.KEY_AUTHTOKEN);
        editor.remove(AccountManager.KEY_USERDATA);
        editor.commit();
    }

    /**
     * Does nothing without an account. Otherwise it logs in on the io scheduler with the saved
     * name and the account password. Saved values are cleared before the response is checked, so
     * an error response leaves no token or id. On success it saves the id, token and link id, then
     * passes the response to the callback in a Bundle under BUNDLE_RESULT.
     */
    public  void validateCredentials(final B2WAccountManagerCallback callback) {
        if (!isLogged()) return;

        mAccountApiService.login(mContext.getString(R.string.sso_manager_screen_name),
                mSharedPreferences.getString(AccountManager.KEY_ACCOUNT_NAME, ""),
                mAccountManager.getPassword(getMainAccount()))
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<BaseApiResponse>() {
                    @Override
                    public void call(BaseApiResponse response) {
                        expireCredentials();

                        if (!response.hasErrors()) {
                            saveUserInformation(response.getId(), response.getToken(), response.getLink().getId());

                            if (callback != null) {
                                Bundle bundle = new Bundle();
                                bundle.putSerializable(BUNDLE_RESULT, response);
                                callback.afterResult(bundle);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Logged in only means an account of the configured type exists on the device, whether or not
     * a token is saved.
     */
    public boolean isLogged() {
        return getMainAccount() != null;
    }

    public boolean isLogged(String url) {
        return isLogged() && mLoggedUrl.get(url);
    }

    /**
     * Marks only this exact URL, unlike the prefix handling in NewCktSSOManager.
     */
    public void setLogged(String url) {
        mLoggedUrl.put(url, true);
    }

    public void saveUserInformation(String accountId, String token, String id) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();

        editor.putString(AccountManager.KEY_ACCOUNT_NAME, accountId);
        editor.putString(AccountManager.KEY_AUTHTOKEN, token);
        editor.putString(AccountManager.KEY_USERDATA, id);
        editor.commit();
    }

    /**
     * The customer token is sent under two cookie names; missing values become empty strings.
     */
    public List<String> getAuthCookies() {
        List<String> cookieList = new ArrayList<>();

        cookieList.add("bb_customer_token=" + getCustomerToken());
        cookieList.add("customer.api.token=" + getCustomerToken());
        cookieList.add("bb_b2w_routes=" + getCustomerId());
        cookieList.add("bb_customer_email=" + mSharedPreferences.getString(AccountManager.KEY_ACCOUNT_NAME, ""));
        cookieList.add("appversion=" + B2WApplication.APP_BI_VERSION);
        cookieList.add("mobileapp=true");

        return cookieList;
    }

    /**
     * Both values are URL-encoded; for example, login ana with password p&q gives
     * login=ana&password=p%26q.
     */
    public String getCartLoginParams() {
        return String.format("login=%s&password=%s",
                Uri.encode(mSharedPreferences.getString(AccountManager.KEY_ACCOUNT_NAME, "")),
                Uri.encode(mAccountManager.getPassword(getMainAccount())));
    }

    public String getCustomerId() {
        return mSharedPreferences.getString(AccountManager.KEY_USERDATA, "");
    }

    public String getCustomerToken() {
        return mSharedPreferences.getString(AccountManager.KEY_AUTHTOKEN, "");
    }

    /**
     * Needs both a non-blank id and a non-blank token; an Android account alone is not enough.
     */
    public boolean hasValidCredentials() {
        return StringUtils.isNotBlank(getCustomerId()) && StringUtils.isNotBlank(getCustomerToken());
    }

    /**
     * Created once and then reused from preferences. The value is the current millis plus a random
     * offset of up to 1,000,000, written in base 36; for example, a sum of 46,656 is written as
     * "1000".
     */
    public String getSid() {
        String sid;

        if (mSharedPreferences.contains("sid")) {
            sid = mSharedPreferences.getString("sid", "");
        } else {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            Long tsLong = new Timestamp(new Date().getTime()).getTime() + (int) Math.ceil(Math.random() * 1000000);
            sid = Long.toString(tsLong, 36);

            editor.putString("sid", sid);
            editor.commit();
        }

        return sid;
    }

    /**
     * Hashes the account name with SHA-384 when logged in, otherwise the rrid; the 48 digest bytes
     * become 96 lowercase hex characters. Returns an empty string when neither id is available.
     */
    public String getUid() {
        StringBuilder sb = new StringBuilder();

        try {
            MessageDigest md = MessageDigest.getInstance("SHA-384");
            String uid;

            if (isLogged()) {
                uid = B2WApplication.getSSOManager().getMainAccount().name;
            } else {
                uid = getRRid();
            }

            if (StringUtils.isNotBlank(uid)) {
                md.update(uid.getBytes());
                byte byteData[] = md.digest();

                for (byte aByteData : byteData) {
                    // Adding 0x100 forces three hex digits and substring(1) keeps the last two, so
                    // byte 0x0a becomes "0a".
                    sb.append(Integer.toString((aByteData & 0xff) + 0x100, 16).substring(1));
                }
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return sb.toString();
    }

    /**
     * Only a non-blank rrid replaces the stored one; a link without it keeps the old value.
     */
    public void setExternalParams(Uri data) {
        if (StringUtils.isNotBlank( data.getQueryParameter(RRID))) {
            mRRidEmail = data.getQueryParameter(RRID);
            saveValueInPrefs(RRID, mRRidEmail);
        }
    }

    /**
     * The stored preference wins; the in-memory value is only the default.
     */
    public String getRRid() {
        return getValueFromPrefs(RRID, mRRidEmail);
    }

    private String getValueFromPrefs(String key, String value) {
        return mSharedPreferences != null
                ? mSharedPreferences.getString(key, value)
                : value;
    }

    /**
     * A null value removes the key, so a later read falls back to mRRidEmail.
     */
    private void saveValueInPrefs(String key, String value) {
        if (mSharedPreferences != null) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            if (value == null) {
                editor.remove(key).apply();
            } else {
                editor.putString(key, value).apply();
            }
        }
    }
}
