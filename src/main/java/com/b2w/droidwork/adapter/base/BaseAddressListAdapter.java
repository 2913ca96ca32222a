package com.b2w.droidwork.adapter.base;

import android.content.Context;
import android.widget.BaseAdapter;

import com.b2w.droidwork.model.b2wapi.address.Address;

import java.util.List;

/**
 * List adapter over a list of addresses; subclasses build the row view of each Address.
 */
public abstract class BaseAddressListAdapter extends BaseAdapter {

    protected Context mContext;
    protected List<Address> mAddressList;

    public BaseAddressListAdapter(Context context, List<Address> addressList) {
        mContext = context;
        mAddressList = addressList;
    }

    /**
     * A null list counts as empty.
     */
    @Override
    public int getCount() {
        return mAddressList == null ? 0 : mAddressList.size();
    }

    @Override
    public Object getItem(int position) {
        return mAddressList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
