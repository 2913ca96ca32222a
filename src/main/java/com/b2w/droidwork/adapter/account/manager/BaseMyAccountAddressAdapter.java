/*
 * Base list adapter for a customer's addresses that keeps the customer, a token and the address
 * list for subclasses, which supply the row views. setAddressList replaces the whole list and
 * refreshes the view.
 */
package com.b2w.droidwork.adapter.account.manager;

import android.content.Context;
import android.widget.BaseAdapter;

import com.b2w.droidwork.model.b2wapi.address.Address;
import com.b2w.droidwork.model.b2wapi.customer.Customer;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseMyAccountAddressAdapter extends BaseAdapter {

    protected Context mContext;
    protected List<Address> mAddressList;
    protected Customer mCustomer;
    protected String mToken;

    public BaseMyAccountAddressAdapter(Context context, Customer customer, String token) {
        super();
        this.mContext = context;
        this.mAddressList = new ArrayList<>();
        this.mCustomer = customer;
        this.mToken = token;
    }

    @Override
    public int getCount() {
        // At most 8 rows are shown: a list of 10 addresses gives 8, and a null list gives 0.
        return mAddressList == null? 0 : Math.min(8, mAddressList.size());
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void setAddressList(List<Address> addressList) {
        this.mAddressList = addressList;
        notifyDataSetChanged();
    }
}
