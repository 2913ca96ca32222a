/*
 * Base for a clickable footer row in the account address list; a tap anywhere on it opens the
 * add-address screen for a result. Subclasses build the content in init and supply the intent.
 */
package com.b2w.droidwork.customview.account.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.b2w.droidwork.activity.account.BaseRegisterActivity;
import com.b2w.droidwork.model.b2wapi.customer.Customer;

public abstract class MyAccountAddressFooterView extends LinearLayout implements View.OnClickListener {

    protected Customer mCustomer;
    protected String mToken;

    public MyAccountAddressFooterView(Context context) {
        this(context, null);
    }

    public MyAccountAddressFooterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyAccountAddressFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // init runs here, before the customer constructor assigns mCustomer and mToken, so init
        // must not read them.
        init();
        setOnClickListener(this);
    }

    public MyAccountAddressFooterView(Context context, Customer customer, String token) {
        this(context);
        mCustomer = customer;
        mToken = token;
    }

    /**
     * The context is cast to Activity, so the view must be hosted in one; ADD_ADDRESS_REQUEST_CODE
     * lets that activity recognise the result.
     */
    @Override
    public void onClick(View v) {
        ((Activity) getContext()).startActivityForResult(getAddAddressActivityIntent(), BaseRegisterActivity.ADD_ADDRESS_REQUEST_CODE);
    }

    protected abstract void init();

    protected abstract Intent getAddAddressActivityIntent();

}
