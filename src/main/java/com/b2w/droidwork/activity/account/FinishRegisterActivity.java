package com.b2w.droidwork.activity.account;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.b2w.droidwork.activity.BaseActionBarActivity;
import com.b2w.droidwork.model.b2wapi.customer.Customer;
import com.b2w.droidwork.model.b2wapi.response.AddressListResponse;
import com.b2w.droidwork.network.service.AddressApiService;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Last step of the sign-up: the account exists. The user may register a one-click credit card for
 * the new account or skip it; either way the result goes back with the "customer" and "token"
 * extras, so the login screen can sign in with the new account.
 */
public abstract class FinishRegisterActivity extends BaseActionBarActivity {

    protected TextView mCancel;
    protected TextView mCreateOneClick;
    protected Customer mCustomer;
    protected String mToken;
    protected AddressApiService mAddressApiService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAddressApiService = new AddressApiService(this);
        mCustomer = (Customer) getIntent().getSerializableExtra("customer");
        mToken = getIntent().getStringExtra("token");

        initViews();

        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishRegister();
            }
        });
        mCreateOneClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCreditCardRegister();
            }
        });
    }

    /**
     * The card is tied to an address: the id of the address registered with the account is read
     * back from the server, since the create response carries only the customer id.
     */
    private void startCreditCardRegister() {
        final ProgressDialog progressDialog = ProgressDialog.show(this, null, mIdentifierUtils.getStringByIdentifier("account_register_processing"));
        mAddressApiService.getAddressList(mCustomer.getId(), mToken)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<AddressListResponse>bindToLifecycle())
                .subscribe(new Action1<AddressListResponse>() {
                    @Override
                    public void call(AddressListResponse response) {
                        progressDialog.dismiss();
                        Intent intent = getCreditCardRegisterActivityIntent();
                        intent.putExtras(getIntent().getExtras());
                        if (!response.hasErrors() && !response.getAddressList().isEmpty()) {
                            // The list is sorted main first.
                            intent.putExtra("address", response.getAddressList().get(0).getId());
                        }
                        startActivityForResult(intent, BaseRegisterActivity.REGISTER_CREDIT_CARD_REQUEST_CODE);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        progressDialog.dismiss();
                        showAlert(mIdentifierUtils.getStringByIdentifier("account_register_one_click_error"));
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Once the card is saved the sign-up is over. Leaving the card form without saving brings
        // back this screen, where the card can still be skipped.
        if (requestCode == BaseRegisterActivity.REGISTER_CREDIT_CARD_REQUEST_CODE && resultCode == RESULT_OK) {
            finishRegister();
        }
    }

    @Override
    public void onBackPressed() {
        finishRegister();
    }

    protected void finishRegister() {
        Intent result = new Intent();
        result.putExtras(getIntent().getExtras());
        setResult(RESULT_OK, result);
        finish();
    }

    protected abstract void initViews();

    protected abstract Intent getCreditCardRegisterActivityIntent();

    public abstract int getAnalyticsKey();
}
