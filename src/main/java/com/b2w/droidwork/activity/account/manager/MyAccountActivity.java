/*
 * Shows the whole account in one ListView: header views for personal data, the card, an address
 * title and the address loading state, then the adapter's address rows, then the address footer
 * and log-out views. onCreate reads the customer and token, has the subclass build the views in
 * init, assembles the list and starts the first address request. loadAddressList fills the adapter
 * and switches the loading header between its states; it runs again from onRestart and loadData.
 * onActivityResult reloads the card after the one-click flow and the personal data after a
 * successful edit.
 */
package com.b2w.droidwork.activity.account.manager;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import com.b2w.droidwork.activity.BaseActionBarActivity;
import com.b2w.droidwork.activity.account.BaseRegisterActivity;
import com.b2w.droidwork.adapter.account.manager.BaseMyAccountAddressAdapter;
import com.b2w.droidwork.customview.account.manager.MyAccountAddressFooterView;
import com.b2w.droidwork.customview.account.manager.MyAccountAddressHeaderView;
import com.b2w.droidwork.customview.account.manager.MyAccountAddressLoadingHeaderView;
import com.b2w.droidwork.customview.account.manager.MyAccountCreditCardView;
import com.b2w.droidwork.customview.account.manager.MyAccountDisconnectView;
import com.b2w.droidwork.customview.account.manager.MyAccountPersonalInfoView;
import com.b2w.droidwork.model.b2wapi.customer.Customer;
import com.b2w.droidwork.model.b2wapi.response.AddressListResponse;
import com.b2w.droidwork.network.service.AddressApiService;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * My account: personal data, one-click card, the customer's addresses and log out, in one list.
 * Started with the "customer" and "token" extras; subclasses create the section views and the
 * address adapter in init().
 */
public abstract class MyAccountActivity extends BaseActionBarActivity {

    /**
     * Read from the launch extras in onCreate; every address request is made with this customer's
     * id and token.
     */
    protected Customer mCustomer;
    protected String mToken;

    /**
     * These views and the adapter are created by the subclass in init(), and must be set before
     * onCreate adds them to the list.
     */
    protected MyAccountPersonalInfoView mPersonalInfoView;
    protected MyAccountCreditCardView mCreditCardView;
    protected MyAccountAddressLoadingHeaderView mAddressLoadingHeaderView;
    protected MyAccountAddressFooterView mAddressFooterView;
    protected MyAccountDisconnectView mDisconnectView;
    /**
     * Supplies the address rows, which sit between the headers and the footers.
     */
    protected BaseMyAccountAddressAdapter mAdapter;

    protected ListView mListView;
    protected AddressApiService mAddressApiService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is looked up by name and must hold a ListView with the id my_account_list.
        setContentView(mIdentifierUtils.getLayoutByIdentifier("activity_my_account"));
        initToolbar();

        mAddressApiService = new AddressApiService(this);
        mCustomer = (Customer) getIntent().getSerializableExtra("customer");
        mToken = getIntent().getStringExtra("token");

        // The sections take the customer and token, so they are read first.
        init();

        mListView = (ListView) findViewById(mIdentifierUtils.getItemIdByIdentifier("my_account_list"));
        // Headers and footers are added with isSelectable false, so only the adapter's rows can be
        // clicked; they are added before setAdapter, which older Android versions require.
        mListView.addHeaderView(mPersonalInfoView, null, false);
        mListView.addHeaderView(mCreditCardView, null, false);
        mListView.addHeaderView(new MyAccountAddressHeaderView(this), null, false);
        mListView.addHeaderView(mAddressLoadingHeaderView, null, false);
        mListView.addFooterView(mAddressFooterView, null, false);
        mListView.addFooterView(mDisconnectView, null, false);
        mListView.setAdapter(mAdapter);

        // First load; the loading header shows until the request ends.
        loadAddressList();
    }

    protected abstract void init();

    /**
     * Reloads everything that depends on the address list: the addresses and the address of the
     * one-click card.
     */
    public void loadData() {
        loadAddressList();
        // The card view shows an address, so it is reloaded together with the list.
        mCreditCardView.reload();
    }

    public void loadAddressList() {
        // Shown before each request; every outcome either hides it or switches it to the refresh
        // state.
        mAddressLoadingHeaderView.showLoading();
        // observeOn brings the callbacks onto the main thread, since they touch views;
        // bindToLifecycle ties the subscription to this activity's lifecycle.
        mAddressApiService.getAddressList(mCustomer.getId(), mToken)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<AddressListResponse>bindToLifecycle())
                .subscribe(new Action1<AddressListResponse>() {
                    @Override
                    public void call(AddressListResponse response) {
                        // An error response leaves the adapter's current list as it is and offers
                        // a refresh.
                        if (response.hasErrors()) {
                            mAddressLoadingHeaderView.showRefresh();
                        } else {
                            mAdapter.setAddressList(response.getAddressList());
                            mAddressLoadingHeaderView.hideLoading();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        // A failed request is handled like an error response: the refresh state is
                        // shown.
                        Log.e("GET address list", error.toString());
                        mAddressLoadingHeaderView.showRefresh();
                    }
                });
    }

    /**
     * An address edited from its row is opened without a result, so the list is read again
     * whenever this screen comes back.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        loadAddressList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The card view is reloaded for any result code from the one-click flow, cancel included.
        if (requestCode == BaseRegisterActivity.ADD_ONE_CLICK_REQUEST_CODE) {
            mCreditCardView.reload();
        } else if (requestCode == BaseRegisterActivity.ADD_PERSONAL_INFO_REQUEST_CODE && resultCode == RESULT_OK) {
            mPersonalInfoView.reloadCustomer();
        }
    }
}
