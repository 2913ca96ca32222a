/*
 * Hosts the departments fragment in the feedback layout's container, under a toolbar with a back
 * icon and the departments title.
 */
package com.b2w.americanas.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.b2w.americanas.R;
import com.b2w.americanas.fragment.DepartmentFragment;
import com.b2w.droidwork.activity.BaseActionBarActivity;

public class DepartmentActivity extends BaseActionBarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initToolbar();
        // The fragment is added on first creation; on recreation the manager restores it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new DepartmentFragment())
                    .commit();
        }
    }

    @Override
    public void initToolbar() {
        // The base setup runs first so that mToolbar and the support action bar exist before they
        // are customised.
        super.initToolbar();
        mToolbar.setNavigationIcon(R.drawable.ic_back);
        getSupportActionBar().setTitle(getString(R.string.new_drawer_departamentos));
    }

    /**
     * Takes no extras; the screen needs no input.
     */
    public static Intent newActivity(Context context) {
        return new Intent(context, DepartmentActivity.class);
    }
}
