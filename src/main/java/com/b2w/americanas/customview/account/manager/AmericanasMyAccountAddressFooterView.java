/*
 * Footer of the account address list that inflates its own vertical layout and builds the intent
 * for the add-address screen, carrying the inherited token and customer. The one- and two-argument
 * constructors both lead to the three-argument one with a default style of 0.
 */
package com.b2w.americanas.customview.account.manager;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.b2w.americanas.R;
import com.b2w.americanas.activity.account.manager.AmericanasAddAddressActivity;
import com.b2w.droidwork.customview.account.manager.MyAccountAddressFooterView;
import com.b2w.droidwork.model.b2wapi.customer.Customer;

public class AmericanasMyAccountAddressFooterView extends MyAccountAddressFooterView {

    public AmericanasMyAccountAddressFooterView(Context context) {
        this(context, null);
    }

    public AmericanasMyAccountAddressFooterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AmericanasMyAccountAddressFooterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AmericanasMyAccountAddressFooterView(Context context, Customer customer, String token) {
        super(context, customer, token);
    }

    @Override
    protected void init() {
        // With attachToRoot true, the inflated children become direct children of this
        // LinearLayout, so the vertical orientation set next applies to them.
        LayoutInflater.from(getContext()).inflate(R.layout.view_my_account_address_footer, this, true);
        setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    protected Intent getAddAddressActivityIntent() {
        Intent intent = new Intent(getContext(), AmericanasAddAddressActivity.class);
        // Only token and customer are sent, and no address, so the screen opens for a new address.
        intent.putExtra("token", mToken);
        intent.putExtra("customer", mCustomer);
        return intent;
    }
}
