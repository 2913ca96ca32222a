/*
 * Credit-card section of the account screen: the saved card, a one-click switch with its
 * disclaimer and info block, a card-brand icon, and a refresh text with a progress bar. init
 * inflates a vertical layout, stores each child in an inherited field and connects the inherited
 * one-click listener to the switch. Adding a card goes through the address list first. The
 * card-entry intent is passed into the address list activity together with token and customer.
 */
package com.b2w.americanas.customview.account.manager;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.b2w.americanas.R;
import com.b2w.americanas.activity.account.manager.AmericanasAddCreditCardActivity;
import com.b2w.americanas.activity.account.manager.AmericanasAddressListActivity;
import com.b2w.droidwork.customview.account.manager.MyAccountCreditCardView;
import com.b2w.droidwork.model.b2wapi.customer.Customer;

public class AmericanasMyAccountCreditCardView extends MyAccountCreditCardView {

    public AmericanasMyAccountCreditCardView(Context context, Customer customer, String token) {
        super(context, customer, token);
    }

    @Override
    protected void init() {
        this.setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.view_my_account_credit_card, this, true);
        mCardView = (LinearLayout) findViewById(R.id.my_account_cc_card);
        mCCSwitch = (Switch) findViewById(R.id.my_account_cc_switch);
        mAddressTextView = (TextView) findViewById(R.id.my_account_address);
        mName = (TextView) findViewById(R.id.my_account_cc_name);
        mNumber = (TextView) findViewById(R.id.my_account_cc_number);
        mOneClickDisclaimerTextView = (TextView) findViewById(R.id.one_click_disclaimer);
        mOneClickInfoView = (LinearLayout) findViewById(R.id.my_account_one_click_info);
        mRefreshTextView = (TextView) findViewById(R.id.refresh_textview);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mCardBrand = (ImageView) findViewById(R.id.card_brand);
        // The listener is registered only after inflation, so mCCSwitch is non-null here.
        mCCSwitch.setOnCheckedChangeListener(onOneClickCheckChanged());
    }

    @Override
    protected int getBackgroundResource() {
        // The base class asks for this drawable instead of init setting the background directly.
        return R.drawable.bg_account;
    }

    @Override
    protected Intent getAddCreditCardActivityIntent(){
        // Rather than starting AmericanasAddCreditCardActivity directly, this wraps its intent in
        // the launch intent from AmericanasAddressListActivity.newActivity. The address list opens
        // first and carries the card intent with it.
        return AmericanasAddressListActivity.newActivity(getContext(), mToken, mCustomer, new Intent(getContext(), AmericanasAddCreditCardActivity.class));
    }
}
