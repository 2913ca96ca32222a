/*
 * Hosts the notification preferences screen: onCreate sets the layout, gives the toolbar a back
 * icon and title, and adds NotificationPreferencesFragment to the container.
 */
package com.b2w.americanas.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.b2w.americanas.R;
import com.b2w.droidwork.activity.BaseActionBarActivity;
import com.b2w.droidwork.fragment.settings.NotificationPreferencesFragment;

public class NotificationActivity extends BaseActionBarActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        initToolbar();
        // Adds the fragment only on first creation. After recreation the fragment manager restores
        // the existing one, and adding again would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, new NotificationPreferencesFragment())
                    .commit();
        }
    }

    @Override
    public void initToolbar() {
        super.initToolbar();
        mToolbar.setNavigationIcon(R.drawable.ic_back);
        getSupportActionBar().setTitle(getString(R.string.notification_preferences));
    }

    public static Intent newActivity(Context context) {
        return new Intent(context, NotificationActivity.class);
    }
}
