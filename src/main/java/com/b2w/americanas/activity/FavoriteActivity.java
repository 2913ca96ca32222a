/*
 * Hosts the favorites fragment under a toolbar with a back icon, the up affordance enabled and the
 * favorites title.
 */
package com.b2w.americanas.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.b2w.americanas.R;
import com.b2w.americanas.fragment.FavoriteFragment;
import com.b2w.droidwork.activity.BaseActionBarActivity;

public class FavoriteActivity extends BaseActionBarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initToolbar();
        // Up navigation and the title are set right after initToolbar, once the toolbar has been
        // installed as the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.menu_favorite_title));

        // The fragment is added on first creation only; on recreation it is restored.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new FavoriteFragment())
                    .commit();
        }
    }

    @Override
    public void initToolbar() {
        super.initToolbar();
        // Replaces the base navigation icon with the back arrow once the base setup has run.
        mToolbar.setNavigationIcon(R.drawable.ic_back);
    }

    /**
     * Takes no extras; the fragment loads favorites on its own.
     */
    public static Intent newActivity(Context context) {
        return new Intent(context, FavoriteActivity.class);
    }
}
