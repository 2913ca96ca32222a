/*
 * Card for one saved address in the account screen. init inflates it as a padded vertical list
 * with small dividers between children, binds the identifier, street, star and edit views into
 * inherited fields, and wires the star and edit icons to inherited handlers. The overrides build
 * the edit intent with token, customer and this address, and pick the star icon from the
 * main-address flag. They also hand reloads to the hosting account activity.
 */
package com.b2w.americanas.customview.account.manager;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.b2w.americanas.R;
import com.b2w.americanas.activity.account.manager.AmericanasAddAddressActivity;
import com.b2w.americanas.activity.account.manager.AmericanasMyAccountActivity;
import com.b2w.droidwork.DimensionUtils;
import com.b2w.droidwork.customview.account.manager.MyAccountAddressView;
import com.b2w.droidwork.model.b2wapi.customer.Customer;

public class AmericanasMyAccountAddressView extends MyAccountAddressView {

    public AmericanasMyAccountAddressView(Context context, Customer customer, String token) {
        super(context, customer, token);
    }

    @Override
    protected void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_my_address, this, true);
        this.setBackgroundResource(R.drawable.bg_account_new_middle);
        int padding = DimensionUtils.dimenInPixels(getContext(), 16);
        setPadding(padding, padding, padding, padding);
        this.setOrientation(LinearLayout.VERTICAL);
        this.setDividerDrawable(getContext().getResources().getDrawable(R.drawable.divider_small));
        // SHOW_DIVIDER_MIDDLE draws the divider only between children, not before the first or
        // after the last.
        this.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        mAddressIdentifier = (TextView) findViewById(R.id.my_account_address_identifier);
        mAddressTextView = (TextView) findViewById(R.id.my_account_address_street);
        mMainAddress = (ImageView) findViewById(R.id.my_account_choose_address);
        mEditAddress = (ImageView) findViewById(R.id.my_account_edit_address);
        // The listeners are attached only after both ImageViews are found; setting them earlier
        // would dereference null fields.
        mMainAddress.setOnClickListener(onPrimaryAddressClick());
        mEditAddress.setOnClickListener(onEditAddressClick());
    }

    @Override
    protected Intent getAddAddressActivityIntent() {
        Intent intent = new Intent(getContext(), AmericanasAddAddressActivity.class);
        intent.putExtra("token", mToken);
        intent.putExtra("customer", mCustomer);
        // Adding mAddress is what sets this intent apart from the footer's, which opens the same
        // activity with only token and customer.
        intent.putExtra("address", mAddress);
        return intent;
    }

    @Override
    protected void setAddressIndicator(Boolean isMain) {
        // isMain is a boxed Boolean, so a null value throws NullPointerException when unboxed;
        // true shows ic_star_on and false shows ic_star_off.
        if (isMain) {
            mMainAddress.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_star_on));
        } else {
            mMainAddress.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_star_off));
        }
    }

    @Override
    protected void loadData() {
        ((AmericanasMyAccountActivity) getContext()).loadData();
    }
}
