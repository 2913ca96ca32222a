/*
 * My-account screen for the Americanas app on the shared my-account base. Its init override fills
 * the base's view and adapter fields with Americanas personal-info, credit-card, address header,
 * address footer and disconnect views, plus an address adapter. The customer and token are passed
 * into four of these, so mCustomer and mToken must hold values before init runs.
 */
package com.b2w.americanas.activity.account.manager;

import android.content.Context;
import android.content.Intent;

import com.b2w.americanas.adapter.account.manager.MyAccountAddressAdapter;
import com.b2w.americanas.customview.account.manager.AmericanasMyAccountAddressFooterView;
import com.b2w.americanas.customview.account.manager.AmericanasMyAccountAddressLoadingHeaderView;
import com.b2w.americanas.customview.account.manager.AmericanasMyAccountCreditCardView;
import com.b2w.americanas.customview.account.manager.AmericanasMyAccountDisconnectView;
import com.b2w.americanas.customview.account.manager.AmericanasMyAccountPersonalInfoView;
import com.b2w.droidwork.activity.account.manager.MyAccountActivity;

public class AmericanasMyAccountActivity extends MyAccountActivity {

    /**
     * Builds an explicit intent for this screen with no extras.
     */
    public static Intent newActivity(Context context) {
        return new Intent(context, AmericanasMyAccountActivity.class);
    }

    @Override
    protected void init() {
        mPersonalInfoView = new AmericanasMyAccountPersonalInfoView(this, mCustomer, mToken);
        mCreditCardView = new AmericanasMyAccountCreditCardView(this, mCustomer, mToken);
        mAddressLoadingHeaderView = new AmericanasMyAccountAddressLoadingHeaderView(this);
        mAddressFooterView = new AmericanasMyAccountAddressFooterView(this, mCustomer, mToken);
        mDisconnectView = new AmericanasMyAccountDisconnectView(this);
        mAdapter = new MyAccountAddressAdapter(this, mCustomer, mToken);
    }

}
