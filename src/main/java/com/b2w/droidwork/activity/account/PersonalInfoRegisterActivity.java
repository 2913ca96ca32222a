package com.b2w.droidwork.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.Spinner;

/**
 * First step of the sign-up (personal or corporate data), also used to edit the data of a
 * customer. Subclasses give the form fragment and its container, and may offer the person type
 * selector in mCustomerTypeSpinner.
 */
public abstract class PersonalInfoRegisterActivity extends BaseRegisterActivity {

    protected Spinner mCustomerTypeSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate runs, so the base setup already has this flag.
        setHasProgressBar(true);
        super.onCreate(savedInstanceState);

        getSupportFragmentManager().beginTransaction().replace(getContainerId(), mFragment).setTransition(FragmentTransaction.TRANSIT_NONE).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2 is the address step. Its success (the account was created) goes back to this
        // activity's caller; any other result leaves this screen open to go on editing.
        if (requestCode == REGISTER_ADDRESS_REQUEST_CODE && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
