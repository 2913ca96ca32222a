/*
 * Shows one address as a vertical stack of four text lines inflated from item_address_result:
 * street, neighborhood, formatted zip code and "city / state". init builds the children and
 * padding once, in the constructor, and setAddress must be called afterwards to fill them. A blank
 * street or neighborhood line is hidden with GONE instead of being shown empty.
 */
package com.b2w.americanas.customview.address;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.b2w.americanas.R;
import com.b2w.droidwork.DimensionUtils;
import com.b2w.droidwork.model.b2wapi.address.Address;

import org.apache.commons.lang3.StringUtils;

public class AddressItemView extends LinearLayout {

    /**
     * Holds the address from the last setAddress call; only that method reads it.
     */
    private Address mAddress;

    private TextView mItemAddress;
    private TextView mItemNeighborhood;
    private TextView mItemZipCode;
    private TextView mItemCityState;

    public AddressItemView(Context context) {
        this(context, null);
    }

    public AddressItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_address_result, this, true);

        mItemAddress = (TextView) findViewById(R.id.item_address);
        mItemNeighborhood = (TextView) findViewById(R.id.item_neighborhood);
        mItemZipCode = (TextView) findViewById(R.id.item_zip_code);
        mItemCityState = (TextView) findViewById(R.id.item_city_state);

        // Uses the same medium padding on all four sides and stacks the inflated children
        // vertically.
        int padding = DimensionUtils.getMediumPadding(getContext());
        setPadding(padding, padding, padding, padding);
        setOrientation(VERTICAL);
    }

    public void setAddress(Address address) {
        this.mAddress = address;

        if (StringUtils.isNotBlank(mAddress.getAddress())) {
            mItemAddress.setText(mAddress.getAddress());
        } else {
            mItemAddress.setVisibility(GONE);
        }

        if (StringUtils.isNotBlank(mAddress.getNeighborhood())) {
            mItemNeighborhood.setText(mAddress.getNeighborhood());
        } else {
            mItemNeighborhood.setVisibility(GONE);
        }

        // Splits the zip code into five characters, a hyphen and the rest, e.g. "01310100"
        // becomes "01310-100"; it must have at least five characters.
        mItemZipCode.setText(mAddress.getZipCode().substring(0, 5) + "-" + mAddress.getZipCode().substring(5));
        // Joins city and state with " / ", so "São Paulo" and "SP" give "São Paulo / SP"; a null
        // part prints as the text "null" through string concatenation.
        mItemCityState.setText(mAddress.getCity() + " / " + mAddress.getState());
    }
}
