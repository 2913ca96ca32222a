package com.b2w.americanas;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.accounts.IAccountManager;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAccountManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of AccountManager that Robolectric lacks. On Android the system binds the service an app
 * declares for android.accounts.AccountAuthenticator (with the account type in its meta-data), calls its
 * IAccountAuthenticator to add an account or get a token, starts the screen the authenticator hands back
 * (KEY_INTENT) and finishes the request when that screen answers through the response it was given.
 * Robolectric's AccountManager answers these two requests itself; this shadow does what the system does,
 * and nothing of the app's own part. Everything else stays Robolectric's (accounts, passwords, tokens).
 */
@Implements(AccountManager.class)
public class HostAccountManager extends ShadowAccountManager {

    @RealObject
    private AccountManager mRealManager;

    /**
     * The context and handler a framework AccountManager keeps (its tasks check the caller's thread against
     * the one and answer on the other).
     */
    @Implementation
    @Override
    protected void __constructor__(Context context, IAccountManager service) {
        super.__constructor__(context, service);
        ReflectionHelpers.setField(mRealManager, "mContext", context);
        ReflectionHelpers.setField(mRealManager, "mMainHandler", new Handler(context.getMainLooper()));
    }

    @Implementation
    @Override
    protected AccountManagerFuture<Bundle> addAccount(final String accountType, final String authTokenType,
                                                      final String[] requiredFeatures, final Bundle options, Activity activity,
                                                      AccountManagerCallback<Bundle> callback, Handler handler) {
        return new Request(accountType, activity, callback, handler) {
            @Override
            void ask(IAccountAuthenticator authenticator) throws RemoteException {
                authenticator.addAccount(this, accountType, authTokenType, requiredFeatures, options == null ? new Bundle() : options);
            }
        }.start();
    }

    @Implementation
    @Override
    protected AccountManagerFuture<Bundle> getAuthToken(final Account account, final String authTokenType, final Bundle options,
                                                        Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
        return new Request(account.type, activity, callback, handler) {
            @Override
            void ask(IAccountAuthenticator authenticator) throws RemoteException {
                authenticator.getAuthToken(this, account, authTokenType, options == null ? new Bundle() : options);
            }
        }.start();
    }

    /**
     * The system's own answer: the one account of the type (the app asks for no features), or none.
     */
    @Implementation
    protected AccountManagerFuture<Bundle> getAccountByTypeAndFeatures(String accountType, String[] features,
                                                                       AccountManagerCallback<Bundle> callback, Handler handler) {
        Request request = new Request(accountType, null, callback, handler) {
            @Override
            void ask(IAccountAuthenticator authenticator) {
            }
        };
        Bundle result = new Bundle();
        Account[] accounts = getAccountsByType(accountType);
        if (accounts.length == 1) {
            result.putString(AccountManager.KEY_ACCOUNT_NAME, accounts[0].name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, accounts[0].type);
        }
        request.finish(result, null);
        return request;
    }

    /**
     * One request to the authenticator: its response and the caller's future.
     */
    private abstract static class Request extends IAccountAuthenticatorResponse.Stub implements AccountManagerFuture<Bundle> {

        private final String mAccountType;
        private final Activity mActivity;
        private final AccountManagerCallback<Bundle> mCallback;
        private final Handler mHandler;
        private final CountDownLatch mDone = new CountDownLatch(1);
        private ServiceController<? extends Service> mService;
        private Bundle mResult;
        private Exception mError;

        Request(String accountType, Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
            mAccountType = accountType;
            mActivity = activity;
            mCallback = callback;
            mHandler = handler != null ? handler : new Handler(Looper.getMainLooper());
        }

        abstract void ask(IAccountAuthenticator authenticator) throws RemoteException;

        /**
         * Binds the app's authenticator service for the account type (as the system's registered-services
         * cache finds it) and asks it. The system holds ACCOUNT_MANAGER, which the authenticator checks.
         */
        Request start() {
            Context context = RuntimeEnvironment.getApplication();
            Intent intent = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(context.getPackageName());
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCOUNT_MANAGER");
            try {
                for (ResolveInfo info : context.getPackageManager().queryIntentServices(intent, PackageManager.GET_META_DATA)) {
                    XmlResourceParser xml = info.serviceInfo.loadXmlMetaData(context.getPackageManager(), AccountManager.AUTHENTICATOR_META_DATA_NAME);
                    while (xml.next() != XmlResourceParser.START_TAG) {
                        // to the account-authenticator element
                    }
                    if (mAccountType.equals(xml.getAttributeValue("http://schemas.android.com/apk/res/android", "accountType"))) {
                        @SuppressWarnings("unchecked")
                        Class<? extends Service> type = (Class<? extends Service>) Class.forName(info.serviceInfo.name);
                        Intent bind = new Intent(intent).setClassName(context, info.serviceInfo.name);
                        mService = Robolectric.buildService(type, bind).create();
                        ask(IAccountAuthenticator.Stub.asInterface(mService.get().onBind(bind)));
                        return this;
                    }
                }
                onError(AccountManager.ERROR_CODE_BAD_ARGUMENTS, "no authenticator for " + mAccountType);
            } catch (Exception e) {
                onError(AccountManager.ERROR_CODE_REMOTE_EXCEPTION, String.valueOf(e));
            }
            return this;
        }

        /**
         * A screen to show goes to the caller's activity and the request waits for that screen's answer;
         * anything else is the answer.
         */
        @Override
        public void onResult(Bundle result) {
            final Intent intent = result.getParcelable(AccountManager.KEY_INTENT);
            if (intent != null && mActivity != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mActivity.startActivity(intent);
                    }
                });
            } else {
                finish(result, null);
            }
        }

        @Override
        public void onRequestContinued() {
        }

        @Override
        public void onError(int code, String message) {
            finish(null, code == AccountManager.ERROR_CODE_CANCELED ? new OperationCanceledException(message) : new AuthenticatorException(message));
        }

        private void finish(Bundle result, Exception error) {
            if (mDone.getCount() == 0) {
                return;
            }
            mResult = result;
            mError = error;
            mDone.countDown();
            if (mService != null) {
                mService.destroy();
            }
            if (mCallback != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.run(Request.this);
                    }
                });
            }
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return false;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public boolean isDone() {
            return mDone.getCount() == 0;
        }

        @Override
        public Bundle getResult() throws OperationCanceledException, AuthenticatorException {
            return getResult(0, null);
        }

        /**
         * As on Android, waiting on the main thread for an unfinished request is refused.
         */
        @Override
        public Bundle getResult(long timeout, TimeUnit unit) throws OperationCanceledException, AuthenticatorException {
            if (!isDone() && Looper.myLooper() == Looper.getMainLooper()) {
                throw new IllegalStateException("calling this from your main thread can lead to deadlock");
            }
            try {
                if (unit == null) {
                    mDone.await();
                } else if (!mDone.await(timeout, unit)) {
                    throw new OperationCanceledException("timed out");
                }
            } catch (InterruptedException e) {
                throw new OperationCanceledException(e);
            }
            if (mError instanceof OperationCanceledException) {
                throw (OperationCanceledException) mError;
            } else if (mError != null) {
                throw (AuthenticatorException) mError;
            }
            return mResult;
        }
    }
}
