package com.b2w.droidwork.activity.account;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

/**
 * Hosts the one-click credit card form. The launching intent carries the "customer", "token" and
 * "address" (address id) extras the form reads. Subclasses give the fragment, its container and
 * the save and cancel actions.
 */
public abstract class CreditCardRegisterActivity extends BaseRegisterActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate runs, so the base setup already has this flag.
        setHasProgressBar(true);
        super.onCreate(savedInstanceState);

        getSupportFragmentManager().beginTransaction().replace(getContainerId(), mFragment).setTransition(FragmentTransaction.TRANSIT_NONE).commit();
    }
}
