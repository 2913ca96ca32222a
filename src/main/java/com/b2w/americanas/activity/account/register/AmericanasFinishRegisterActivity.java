/*
 * Sets up the site's last registration screen. initViews swaps in the site layout, binds the
 * cancel and one-click views, removes the dialog padding, shows the disclaimer string as HTML and
 * tracks the screen view. The credit card step it leads to is the site's own credit card register
 * activity.
 */
package com.b2w.americanas.activity.account.register;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.widget.TextView;

import com.b2w.americanas.R;
import com.b2w.droidwork.activity.account.FinishRegisterActivity;
import com.b2w.droidwork.analytics.AnalyticsHelper;

/**
 * Extend this activity to configure the register flow for
 * your site in an individual manner
 */
public class AmericanasFinishRegisterActivity extends FinishRegisterActivity {

    public static Intent newActivity(Context context) {
        return new Intent(context, AmericanasFinishRegisterActivity.class);
    }

    @Override
    protected void initViews() {
        // Use site layout:
        setContentView(R.layout.activity_finish_register);

        mCancel = (TextView) findViewById(R.id.one_click_cancel);
        mCreateOneClick = (TextView) findViewById(R.id.one_click_create);

        // Change padding as required by the site:
        findViewById(R.id.finish_dialog).setPadding(0, 0, 0, 0);

        // Set html enabled disclaimer:
        TextView finishRegisterDisclaimer = (TextView) findViewById(R.id.finish_register_disclaimer);
        finishRegisterDisclaimer.setText(Html.fromHtml(getString(R.string.account_register_finished_disclaimer)));

        // getAnalyticsKey returns a string resource id, which getString turns into the tracked
        // screen name, so overriding that method changes what is recorded.
        AnalyticsHelper.getInstance(this).trackScreen(getString(getAnalyticsKey()));
    }

    @Override
    protected Intent getCreditCardRegisterActivityIntent() {
        return AmericanasCreditCardRegisterActivity.newActivity(this);
    }

    public int getAnalyticsKey() {
        return R.string.analytics_key_done;
    }

}
