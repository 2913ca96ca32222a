/*
 * Abstract base for the registration screens that share these request codes, services, a register
 * fragment provided by the subclass, and a progress dialog helper.
 */
package com.b2w.droidwork.activity.account;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;

import com.b2w.droidwork.AnswersUtils;
import com.b2w.droidwork.activity.BaseActionBarActivity;
import com.b2w.droidwork.fragment.account.BaseRegisterFragment;
import com.b2w.droidwork.model.b2wapi.customer.Customer;
import com.b2w.droidwork.network.service.AccountApiService;
import com.b2w.droidwork.network.service.CustomerApiService;

public abstract class BaseRegisterActivity extends BaseActionBarActivity {

    /**
     * Request codes used with startActivityForResult across the account screens;
     * BaseAuthenticatorActivity matches REGISTER_PERSONAL_INFO_REQUEST_CODE to sign in a newly
     * registered customer.
     */
    public static final int REGISTER_PERSONAL_INFO_REQUEST_CODE = 1;
    public static final int REGISTER_ADDRESS_REQUEST_CODE = 2;
    public static final int FINISH_REGISTER_REQUEST_CODE = 3;
    public static final int REGISTER_CREDIT_CARD_REQUEST_CODE = 4;
    public static final int ADD_ONE_CLICK_REQUEST_CODE = 5;
    public static final int ADD_ADDRESS_REQUEST_CODE = 6;
    public static final int ADD_CREDIT_CARD_REQUEST_CODE = 7;
    public static final int ADD_PERSONAL_INFO_REQUEST_CODE = 8;


    protected BaseRegisterFragment mFragment;
    protected Customer mCustomer;
    protected CustomerApiService mCustomerApiService;
    protected AccountApiService mAccountApiService;
    protected AnswersUtils mAnswers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The subclass supplies the fragment; this class does not add it to a container.
        mFragment = getRegisterFragment();
        mAnswers = new AnswersUtils();
        mCustomerApiService = new CustomerApiService(this);
        mAccountApiService = new AccountApiService(this);
    }

    @Override
    public void showLoading() {
        super.showLoading();
    }

    @Override
    public void hideLoading() {
        super.hideLoading();
    }

    protected abstract int getContainerId();

    protected abstract BaseRegisterFragment getRegisterFragment();

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar home button acts like Back before the normal menu handling runs.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a modal processing dialog and returns it; the caller must keep it and dismiss it.
     */
    protected ProgressDialog showDialog() {
        return ProgressDialog.show(BaseRegisterActivity.this, null, mIdentifierUtils.getStringByIdentifier("account_register_processing"));
    }
}
