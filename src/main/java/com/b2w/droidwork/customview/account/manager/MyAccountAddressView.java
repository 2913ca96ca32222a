/*
 * Base for one address card on the account screen: it shows an address, lets the user make it the
 * main address through the API, and opens an edit screen. The constructor stores the customer and
 * token and creates the API service before calling the subclass's init, so init may use them; init
 * must also assign the text views that setData fills. After a successful make-primary call,
 * loadData lets the subclass refresh its data.
 */
package com.b2w.droidwork.customview.account.manager;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.b2w.droidwork.IdentifierUtils;
import com.b2w.droidwork.model.b2wapi.address.Address;
import com.b2w.droidwork.model.b2wapi.customer.Customer;
import com.b2w.droidwork.model.b2wapi.response.AddressListResponse;
import com.b2w.droidwork.network.service.AddressApiService;

import rx.Observer;

public abstract class MyAccountAddressView extends LinearLayout {

    protected Address mAddress;
    protected Customer mCustomer;
    protected String mToken;
    
    protected TextView mAddressIdentifier;
    protected TextView mAddressTextView;
    protected ImageView mMainAddress; 
    protected ImageView mEditAddress;

    protected AddressApiService mAddressApiService;
    protected IdentifierUtils mIdentifierUtils;

    public MyAccountAddressView(Context context, Customer customer, String token) {
        super(context);

        mCustomer = customer;
        mToken = token;
        mAddressApiService = new AddressApiService(context);
        mIdentifierUtils = IdentifierUtils.getInstance(context);
        init();
    }

    /**
     * Returns a listener for the make-primary control; it does nothing when the current address is
     * already main, and setData must have run first so that mAddress is set.
     */
    protected View.OnClickListener onPrimaryAddressClick(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mAddress.isMain()){
                    final ProgressDialog dialog = ProgressDialog.show(getContext(), null, getContext().getString(mIdentifierUtils.getStringIdByIdentifier("account_register_processing")));                    
                    // The progress dialog stays up while the request runs; onError routes to
                    // onCompleted so it is dismissed on failure as well as on success.
                    mAddressApiService.makePrimary(mCustomer.getId(), mAddress.getId(), mToken, new Observer<AddressListResponse>() {
                        @Override
                        public void onCompleted() {
                            dialog.dismiss();
                        }

                        @Override
                        public void onError(Throwable error) {
                            error.printStackTrace();
                            onCompleted();
                        }

                        @Override
                        public void onNext(AddressListResponse addressListResponse) {
                            loadData();
                        }
                    });
                }
            }
        };
    }

    public void setData(Address address) {
        mAddress = address;
        mAddressIdentifier.setText(mAddress.getName());
        mAddressTextView.setText(mAddress.formatted());
        setAddressIndicator(address.isMain());
    }

    /**
     * Starts the subclass's edit intent without asking for a result, unlike the footer's add flow.
     */
    public View.OnClickListener onEditAddressClick(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(getAddAddressActivityIntent());
            }
        };
    }

    protected abstract void init();

    protected abstract Intent getAddAddressActivityIntent();

    /**
     * Receives the address's main flag so the subclass can show whether it is the main address.
     */
    protected abstract void setAddressIndicator(Boolean isMain);

    protected abstract void loadData();
    
}
