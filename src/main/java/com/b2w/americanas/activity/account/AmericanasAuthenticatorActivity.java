/*
 * Login screen for the Americanas app, built on the shared authenticator base. It adds a factory
 * for its launch intent, sends the sign-up path to the Americanas personal-info register screen,
 * and reports the login analytics key.
 */
package com.b2w.americanas.activity.account;

import android.content.Context;
import android.content.Intent;

import com.b2w.americanas.R;
import com.b2w.americanas.activity.account.register.AmericanasPersonalInfoRegisterActivity;
import com.b2w.droidwork.activity.account.BaseAuthenticatorActivity;

public class AmericanasAuthenticatorActivity extends BaseAuthenticatorActivity {

    public static Intent newActivity(Context context) {
        return new Intent(context, AmericanasAuthenticatorActivity.class);
    }

    @Override
    public Intent getPersonalInfoRegisterActivityIntent() {
        return AmericanasPersonalInfoRegisterActivity.newActivity(this);
    }

    @Override
    public int getAnalyticsKey() {
        return R.string.analytics_key_login;
    }

}
