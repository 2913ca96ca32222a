/*
 * Renders each Address held by the base adapter as an AddressItemView, reusing the recycled view
 * when one is passed.
 */
package com.b2w.americanas.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.b2w.americanas.customview.address.AddressItemView;
import com.b2w.droidwork.adapter.base.BaseAddressListAdapter;
import com.b2w.droidwork.model.b2wapi.address.Address;

import java.util.List;

public class AddressListAdapter extends BaseAddressListAdapter {

    public AddressListAdapter(Context pContext, List<Address> addresses) {
        super(pContext, addresses);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // The cast assumes any recycled view is an AddressItemView from this adapter; a null view
        // means a new one is built below.
        AddressItemView addressItemView = (AddressItemView) view;

        if (addressItemView == null) {
            addressItemView = new AddressItemView(mContext);
        }
        addressItemView.setAddress((Address) getItem(position));
        return addressItemView;
    }
}
