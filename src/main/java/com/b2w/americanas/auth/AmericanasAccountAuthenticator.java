/*
 * Plugs the store login screen into B2WAccountAuthenticator by returning an intent for
 * AmericanasAuthenticatorActivity, built with the context the base class holds.
 */
package com.b2w.americanas.auth;

import android.content.Context;
import android.content.Intent;

import com.b2w.americanas.activity.account.AmericanasAuthenticatorActivity;
import com.b2w.droidwork.auth.B2WAccountAuthenticator;

/**
 * Authenticator que autentica o usuário do Americanas
 */
public class AmericanasAccountAuthenticator extends B2WAccountAuthenticator {

    public AmericanasAccountAuthenticator(Context context) {
        super(context);
    }

    @Override
    public Intent getAuthenticatorActivityIntent() {
        return new Intent(mContext, AmericanasAuthenticatorActivity.class);
    }
}
