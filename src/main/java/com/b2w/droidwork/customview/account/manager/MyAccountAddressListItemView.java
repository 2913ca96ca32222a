/*
 * Row view that shows one address as a name line above its formatted text; init inflates the
 * layout and caches both text views, and setData fills them.
 */
package com.b2w.droidwork.customview.account.manager;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.b2w.droidwork.DimensionUtils;
import com.b2w.droidwork.R;
import com.b2w.droidwork.model.b2wapi.address.Address;

public class MyAccountAddressListItemView extends LinearLayout {

    private TextView mAddressIdentifier;
    private TextView mAddress;

    public MyAccountAddressListItemView(Context context) {
        super(context);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_address_dialog, this, true);
        setOrientation(LinearLayout.VERTICAL);
        // 8 dp is converted to pixels for the current screen, giving equal top and bottom padding
        // and none at the sides.
        int padding8dip = DimensionUtils.dimenInPixels(getContext(), 8);
        setPadding(0, padding8dip, 0, padding8dip);
        mAddressIdentifier = (TextView)findViewById(R.id.address_identifier);
        mAddress = (TextView)findViewById(R.id.address);
    }

    /**
     * Relies on init having found both text views; the address must be non-null.
     */
    public void setData(Address address) {
        mAddressIdentifier.setText(address.getName());
        mAddress.setText(address.formatted());
    }

}
