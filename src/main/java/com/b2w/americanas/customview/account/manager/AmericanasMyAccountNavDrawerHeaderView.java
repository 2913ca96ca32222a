/*
 * Navigation drawer header with a store logo, login and user text, a settings entry, a disclaimer
 * and a progress bar. init inflates the layout, binds the views into inherited fields and reads
 * the customer token and id from the application's SSO manager. The overrides build the intent
 * that opens the account screen with customer and token, and close the drawer through the hosting
 * MainActivity. They also hide the logo while loading so the progress bar can take its place.
 */
package com.b2w.americanas.customview.account.manager;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.b2w.americanas.R;
import com.b2w.americanas.activity.MainActivity;
import com.b2w.americanas.activity.account.manager.AmericanasMyAccountActivity;
import com.b2w.droidwork.application.B2WApplication;
import com.b2w.droidwork.customview.account.manager.MyAccountNavDrawerHeaderView;

public class AmericanasMyAccountNavDrawerHeaderView extends MyAccountNavDrawerHeaderView {

    /**
     * Kept here because the base class has no field for the logo, and only this subclass toggles
     * it around loading.
     */
    private ImageView mNavDrawerLogo;

    public AmericanasMyAccountNavDrawerHeaderView(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.header_drawer, this, true);

        mNavDrawerLogo = (ImageView) findViewById(R.id.icon_acom);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mTitleSettings = (TextView) findViewById(R.id.title_settings);
        mIconSettings = (ImageView) findViewById(R.id.icon_settings);
        mLogin = (TextView) findViewById(R.id.nav_drawer_login);
        mUser = (TextView) findViewById(R.id.user_login);
        mDisclaimer = (TextView) findViewById(R.id.nav_drawer_disclaimer);

        // Token and id are read during init, so they match the SSO manager's state at the moment
        // this header is built.
        mToken = B2WApplication.getSSOManager().getCustomerToken();
        mCustomerId = B2WApplication.getSSOManager().getCustomerId();
    }

    @Override
    protected Intent getShowAccountActivityIntent(){
        Intent i =new Intent(getContext(), AmericanasMyAccountActivity.class);
        i.putExtra("customer", mCustomer);
        i.putExtra("token", mToken);
        return i;
    }

    @Override
    protected void closeDrawer(){
        ((MainActivity)getContext()).closeDrawers();
    }

    @Override
    protected void hideLoading() {
        // Reverses showLoading, restoring the logo before the inherited hiding runs.
        mNavDrawerLogo.setVisibility(VISIBLE);
        super.hideLoading();
    }

    @Override
    protected void showLoading() {
        // GONE rather than INVISIBLE drops the logo's space from the layout while the progress bar
        // shows.
        mNavDrawerLogo.setVisibility(GONE);
        super.showLoading();
    }
}
