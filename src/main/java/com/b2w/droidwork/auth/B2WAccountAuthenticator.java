package com.b2w.droidwork.auth;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.b2w.droidwork.application.B2WApplication;

import org.apache.commons.lang3.StringUtils;

/**
 * Account authenticator of the brand's accounts. Adding an account, or asking for a token no one
 * has stored yet, hands AccountManager the brand's login screen, which finishes the request
 * through the response it receives.
 */
public abstract class B2WAccountAuthenticator extends AbstractAccountAuthenticator {

    /**
     * The extra the login screen reads the account type from.
     */
    public static final String ACCOUNT_TYPE = "ACCOUNT_TYPE";

    protected Context mContext;

    public B2WAccountAuthenticator(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * The brand's login screen.
     */
    public abstract Intent getAuthenticatorActivityIntent();

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) {
        return getLoginBundle(response, accountType);
    }

    /**
     * Hands back the token AccountManager keeps for the account, else the one saved at the last
     * login; with neither, the login screen.
     */
    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                               Bundle options) {
        String authToken = AccountManager.get(mContext).peekAuthToken(account, authTokenType);

        if (StringUtils.isBlank(authToken)) {
            authToken = B2WApplication.getSSOManager().getCustomerToken();
        }

        if (StringUtils.isBlank(authToken)) {
            return getLoginBundle(response, account.type);
        }

        Bundle result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        result.putString(AccountManager.KEY_AUTHTOKEN, authToken);
        return result;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return authTokenType;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                    Bundle options) {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        Bundle result = new Bundle();
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }

    private Bundle getLoginBundle(AccountAuthenticatorResponse response, String accountType) {
        Intent intent = getAuthenticatorActivityIntent();
        intent.putExtra(ACCOUNT_TYPE, accountType);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);

        Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }
}
