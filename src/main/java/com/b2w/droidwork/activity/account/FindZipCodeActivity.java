package com.b2w.droidwork.activity.account;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

/**
 * Hosts the zip code search by street and city. The fragment sets the result (the chosen address)
 * and finishes this activity.
 */
public abstract class FindZipCodeActivity extends BaseRegisterActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportFragmentManager().beginTransaction().replace(getContainerId(), mFragment).setTransition(FragmentTransaction.TRANSIT_NONE).commit();
    }
}
