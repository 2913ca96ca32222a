/*
 * Spinner adapter for rating sort options that shows each ISortParams entry's sort title in a
 * single TextView. The closed spinner uses the item_product_rating_sort_default layout, and the
 * drop-down list uses item_product_rating_sort.
 */
package com.b2w.droidwork.adapter.spinner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.b2w.droidwork.IdentifierUtils;
import com.b2w.droidwork.model.enums.sort.ISortParams;

/**
 * A spinner adapter that binds and handles layouts and values on a spinner.
 */
public class RatingSortAdapter extends BaseAdapter {
    protected Context mContext;
    protected ISortParams[] mSortParams;
    protected IdentifierUtils mIdentifierUtils;


    public RatingSortAdapter(Context context, ISortParams[] filterParams) {
        mIdentifierUtils = IdentifierUtils.getInstance(context);
        mContext = context;
        // The array is stored as given, not copied, so getCount and getItem always reflect the
        // caller's current array.
        mSortParams = filterParams;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Inflates a new row only when none is offered for reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext)
                    .inflate(mIdentifierUtils.getLayoutByIdentifier("item_product_rating_sort"), parent, false);
        }

        // The layout's root view must be a TextView, or this cast fails.
        TextView textViewItem = (TextView) convertView;
        textViewItem.setText(((ISortParams) getItem(position)).getSortTitle());

        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext)
                    .inflate(mIdentifierUtils.getLayoutByIdentifier("item_product_rating_sort_default"), parent, false);
        }

        // Binding is the same as in getDropDownView; only the layout differs.
        TextView textViewItem = (TextView) convertView;
        textViewItem.setText(((ISortParams) getItem(position)).getSortTitle());

        return convertView;
    }

    @Override
    public int getCount() {
        return mSortParams.length;
    }

    @Override
    public Object getItem(int i) {
        return mSortParams[i];
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }
}
