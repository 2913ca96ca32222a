/*
 * Address picker that sits between a caller and a credit-card screen. It reads a token, a customer
 * and the caller's follow-up intent from its extras, then fetches the customer's addresses on an
 * IO thread and lists them under a header that cannot be selected. Picking an address fills the
 * stored intent with the token, the customer and the address id and launches it for a result; the
 * add link opens the address register screen instead. Results from either child decide whether the
 * list is reloaded or this screen closes and passes the result back.
 */
package com.b2w.americanas.activity.account.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.b2w.americanas.R;
import com.b2w.droidwork.activity.BaseActionBarActivity;
import com.b2w.droidwork.activity.account.BaseRegisterActivity;
import com.b2w.droidwork.adapter.account.AddressListAdapter;
import com.b2w.droidwork.model.b2wapi.address.Address;
import com.b2w.droidwork.model.b2wapi.customer.Customer;
import com.b2w.droidwork.model.b2wapi.response.AddressListResponse;
import com.b2w.droidwork.network.service.AddressApiService;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class AmericanasAddressListActivity extends BaseActionBarActivity {

    /**
     * Extra key for the intent to launch once an address is picked; newActivity writes it and
     * getData reads it back.
     */
    private static final String PREVIOUS_INTENT = "previousIntent";

    private Intent mAddCreditCardIntent;
    private AddressListAdapter mAddressListAdapter;
    private AddressApiService mAddressApiService;
    private String mToken;
    private Customer mCustomer;
    private List<Address> mAddressList;
    private ListView mListView;
    private TextView mAddressListTitleTextView;
    private TextView mAddAddressTextView;
    private ProgressBar mProgressBar;

    public static Intent newActivity(Context context, String token, Customer customer, Intent previousIntent) {

        Intent intent = new Intent(context, AmericanasAddressListActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("token", token);
        bundle.putSerializable("customer", customer);
        bundle.putParcelable(PREVIOUS_INTENT, previousIntent);
        intent.putExtras(bundle);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.view_address_dialog);

        init();
        requestAddressList();
    }

    private void init() {
        mAddressApiService = new AddressApiService(this);
        mAddressListTitleTextView = (TextView)
                LayoutInflater.from(this).
                        inflate(R.layout.view_address_dialog_header, mListView);
        mAddAddressTextView = (TextView) findViewById(R.id.add_new_address);
        mProgressBar = (ProgressBar) findViewById(R.id.loading_address_progress_bar);
        mListView = (ListView) findViewById(R.id.dialog_address_list);
        // The header is added with isSelectable false, so it takes list position 0 and shifts
        // every address down by one.
        mListView.addHeaderView(mAddressListTitleTextView, null, false);
        mAddAddressTextView.setOnClickListener(addAddressListener());
    }

    private void getData() {

        Bundle extras = getIntent().getExtras();
        mToken = extras.getString("token");
        mCustomer = (Customer) extras.getSerializable("customer");
        mAddCreditCardIntent = extras.getParcelable(PREVIOUS_INTENT);
    }

    private View.OnClickListener addAddressListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(AmericanasAddressListActivity.this, AmericanasAddAddressActivity.class);
                intent.putExtra("token", mToken);
                intent.putExtra("customer", mCustomer);

                // request code for adding an address
                startActivityForResult(intent, BaseRegisterActivity.ADD_ADDRESS_REQUEST_CODE);
            }
        };
    }

    private AdapterView.OnItemClickListener addressSelectedListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {

                mAddCreditCardIntent.putExtra("token", mToken);
                mAddCreditCardIntent.putExtra("customer", mCustomer);
                // Position is offset by the header: tapping the first address gives pos 1, which
                // reads index 0 of mAddressList.
                mAddCreditCardIntent.putExtra("address", mAddressList.get(pos - 1).getId());

                // request code for adding a credit card
                startActivityForResult(mAddCreditCardIntent, BaseRegisterActivity.ADD_CREDIT_CARD_REQUEST_CODE);
            }
        };
    }

    private void requestAddressList() {
        // Extras are re-read on every request, including reloads after an address is added, so the
        // same token and customer are used each time.
        getData();
        // subscribeOn moves the network call onto the IO scheduler, while observeOn delivers every
        // callback below on the main thread, where the views can be touched.
        mAddressApiService.getAddressList(mCustomer.getId(), mToken)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        Log.e("GET address list", error.toString());
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        mAddressListAdapter = new AddressListAdapter(AmericanasAddressListActivity.this, mAddressList);
                        mListView.setAdapter(mAddressListAdapter);
                        mListView.setOnItemClickListener(addressSelectedListener());
                        mProgressBar.setVisibility(View.GONE);
                    }
                }).subscribe(new Action1<AddressListResponse>() {
            @Override
            public void call(AddressListResponse response) {
                // A response flagged with errors or holding no addresses leaves mAddressList as an
                // empty list rather than null, so the adapter built on completion gets a list.
                mProgressBar.setVisibility(View.VISIBLE);
                // Check list
                if (!response.hasErrors() && !response.getAddressList().isEmpty()) {
                    // Get address list
                    mAddressList = response.getAddressList();
                } else {
                    mAddressList = new ArrayList<>();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable error) {
                // On a failed request the same empty-list setup is done here, because
                // doOnCompleted does not run after an error.
                mAddressList = new ArrayList<>();
                mAddressListAdapter = new AddressListAdapter(AmericanasAddressListActivity.this, mAddressList);
                mListView.setAdapter(mAddressListAdapter);
                mListView.setOnItemClickListener(addressSelectedListener());
                mProgressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any result other than RESULT_OK, from either child screen, cancels and closes this
        // screen too.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {

                case BaseRegisterActivity.ADD_ADDRESS_REQUEST_CODE:

                    // A new address sets RESULT_OK with its data and reloads the list so the new
                    // address can be picked; the screen stays open.
                    setResult(RESULT_OK, data);
                    requestAddressList();
                    break;

                case BaseRegisterActivity.ADD_CREDIT_CARD_REQUEST_CODE:

                    // A registered card ends the flow: its result data is forwarded and this
                    // screen closes.
                    setResult(RESULT_OK, data);
                    finish();
                    break;
            }

        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is treated as a cancel, so the caller receives RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        finish();
    }

}
