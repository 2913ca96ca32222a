/*
 * Hosts the customer support fragment under a toolbar with a back icon and the about-app title.
 */
package com.b2w.americanas.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.b2w.americanas.R;
import com.b2w.americanas.fragment.CustomerSupportFragment;
import com.b2w.droidwork.activity.BaseActionBarActivity;

public class FeedbackActivity extends BaseActionBarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initToolbar();
        // Adding the fragment only when there is no saved state avoids a second copy after
        // recreation, because the fragment manager restores the first one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new CustomerSupportFragment())
                    .commit();
        }
    }

    @Override
    public void initToolbar() {
        super.initToolbar();
        mToolbar.setNavigationIcon(R.drawable.ic_back);
        // The title is set here, after super.initToolbar, so that the action bar exists when it is
        // written.
        getSupportActionBar().setTitle(getString(R.string.new_drawer_about_app));
    }

    public static Intent newActivity(Context context) {
        return new Intent(context, FeedbackActivity.class);
    }
}
