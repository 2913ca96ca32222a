package com.b2w.droidwork.adapter.cart.spinner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.b2w.droidwork.IdentifierUtils;

/**
 * Quantity spinner of a cart line. The position is the quantity: 0 removes the line, 1 to 5 are
 * quantities and the last one asks for more than 5. The labels come from the string array
 * cart_line_quantity_options, one per position.
 */
public class CartLineQuantityAdapter extends BaseAdapter {

    private Context mContext;
    private String[] mQuantityOptions;

    public CartLineQuantityAdapter(Context context) {
        mContext = context;
        mQuantityOptions = IdentifierUtils.getInstance(context).getStringArrayByIdentifier("cart_line_quantity_options");
    }

    @Override
    public int getCount() {
        return mQuantityOptions.length;
    }

    @Override
    public Object getItem(int position) {
        return mQuantityOptions[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getTextView(android.R.layout.simple_spinner_item, position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getTextView(android.R.layout.simple_spinner_dropdown_item, position, convertView, parent);
    }

    private View getTextView(int layout, int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(layout, parent, false);
        }
        ((TextView) convertView).setText(mQuantityOptions[position]);
        return convertView;
    }
}
