/*
 * Spinner adapter over an array of ISortParams that shows each entry's sort title in a single
 * TextView. The closed spinner uses the item_sorting_params_default layout, and the open list uses
 * item_sort_params.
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

public class ParamsSortAdapter extends BaseAdapter {
    protected Context mContext;
    protected ISortParams[] mSortParams;
    protected IdentifierUtils miIdentifierUtils;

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

    public ParamsSortAdapter(Context context, ISortParams[] filterParams) {
        miIdentifierUtils = IdentifierUtils.getInstance(context);
        mContext = context;
        // The array is stored as given, not copied, so later changes to the caller's array show up
        // in the spinner.
        mSortParams = filterParams;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // A null convertView means there is no recycled row, so a new one is inflated; otherwise
        // the row is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext)
                    .inflate(miIdentifierUtils.getLayoutByIdentifier("item_sort_params"), parent, false);
        }

        // The root of the inflated layout must be a TextView, or this cast fails.
        TextView textViewItem = (TextView) convertView;
        textViewItem.setText(((ISortParams) getItem(position)).getSortTitle());

        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext)
                    .inflate(miIdentifierUtils.getLayoutByIdentifier("item_sorting_params_default"), parent, false);
        }

        // Same binding as the drop-down rows, but a reused convertView here comes from the closed
        // spinner's own layout.
        TextView textViewItem = (TextView) convertView;
        textViewItem.setText(((ISortParams) getItem(position)).getSortTitle());

        return convertView;
    }
}
