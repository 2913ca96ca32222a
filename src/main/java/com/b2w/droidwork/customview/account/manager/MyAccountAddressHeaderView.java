/*
 * Vertical header for the account address list that inflates into itself the layout
 * IdentifierUtils returns for the identifier view_my_account_address_header; it has no behaviour
 * beyond building that content.
 */
package com.b2w.droidwork.customview.account.manager;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.b2w.droidwork.IdentifierUtils;

public class MyAccountAddressHeaderView extends LinearLayout {

    private IdentifierUtils mIdentifierUtils;

    public MyAccountAddressHeaderView(Context context) {
        super(context);
        mIdentifierUtils = IdentifierUtils.getInstance(context);

        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context).inflate(mIdentifierUtils.getLayoutByIdentifier("view_my_account_address_header"), this, true);
    }

}
