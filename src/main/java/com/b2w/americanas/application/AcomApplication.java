/*
 * Supplies the store-specific settings that B2WApplication asks for through overridden hooks: the
 * analytics config resource, the client credentials, the SSO manager, the debug flag, the push
 * sender id, the config and BI version strings, and the shared cart manager instance. It also
 * installs MultiDex when the base context is attached.
 */
package com.b2w.americanas.application;

import android.content.Context;
import android.support.multidex.MultiDex;

import com.b2w.americanas.BuildConfiguration;
import com.b2w.americanas.R;
import com.b2w.droidwork.CartManager;
import com.b2w.droidwork.NewCktCartmanager;
import com.b2w.droidwork.application.B2WApplication;
import com.b2w.droidwork.auth.NewCktSSOManager;
import com.b2w.droidwork.auth.SSOManager;

public class AcomApplication extends B2WApplication {

    @Override
    public int getAnalyticsId() {
        return R.xml.analytics;
    }

    /**
     * O Package name é sempre utilizado como client_id.
     *
     * @return String[] com CLIENT_ID no index 0, e CLIENT_SECRET no index 1
     */
    @Override
    protected String[] setupCredentials() {
        return new String[]{getPackageName(), "Full access"};
    }

    @Override
    protected SSOManager setupSSOManager() {
        return new NewCktSSOManager(this);
    }

    @Override
    protected Boolean isDebug() {
        return BuildConfiguration.IS_DEBUG;
    }

    @Override
    protected String getPushSenderId() {
        return getString(R.string.push_sender_id);
    }

    @Override
    protected String getAppConfigVersion() {
        return getString(R.string.app_config_version);
    }

    @Override
    protected String getAppBiVersion() {
        return "2.26.0";
    }

    @Override
    protected CartManager setupCartManager() {
        return NewCktCartmanager.getInstance();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install needs the base context already attached, so it must come after
        // super.attachBaseContext and before any code from secondary dex files runs.
        MultiDex.install(this);
    }
}
