/*
 * Supplies one AmericanasMyAccountAddressView per address in the inherited address list, built
 * with the inherited context, customer and token.
 */
package com.b2w.americanas.adapter.account.manager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.b2w.americanas.customview.account.manager.AmericanasMyAccountAddressView;
import com.b2w.droidwork.adapter.account.manager.BaseMyAccountAddressAdapter;
import com.b2w.droidwork.model.b2wapi.customer.Customer;

/**
 *  Item do card de endereço na tela Minha Conta
 */
public class MyAccountAddressAdapter extends BaseMyAccountAddressAdapter {

    public MyAccountAddressAdapter(Context context, Customer customer, String ssoToken) {
        super(context, customer, ssoToken);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AmericanasMyAccountAddressView itemView = (AmericanasMyAccountAddressView) convertView;

        // A recycled view is kept and only given new data; a new view is built only when
        // convertView is null.
        if(itemView == null) {
            itemView = new AmericanasMyAccountAddressView(mContext, mCustomer, mToken);
        }

        itemView.setData(mAddressList.get(position));
        return itemView;
    }
}
