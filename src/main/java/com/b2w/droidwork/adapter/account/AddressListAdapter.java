/*
 * Shows each address of the list as a MyAccountAddressListItemView; the count, item and id lookups
 * come from BaseAddressListAdapter.
 */
package com.b2w.droidwork.adapter.account;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.b2w.droidwork.adapter.base.BaseAddressListAdapter;
import com.b2w.droidwork.customview.account.manager.MyAccountAddressListItemView;
import com.b2w.droidwork.model.b2wapi.address.Address;

import java.util.List;

/**
 * The customer's addresses, each row with its name and formatted address.
 */
public class AddressListAdapter extends BaseAddressListAdapter {

    public AddressListAdapter(Context context, List<Address> addressList) {
        super(context, addressList);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // The cast relies on the list handing back only rows this adapter built.
        MyAccountAddressListItemView itemView = (MyAccountAddressListItemView) view;

        if (itemView == null) {
            itemView = new MyAccountAddressListItemView(mContext);
        }
        // Rebinds on every call, so a recycled row shows the address at its new position.
        itemView.setData((Address) getItem(position));
        return itemView;
    }
}
