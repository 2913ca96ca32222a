/*
 * Flattens groups of product specifications into one list of key/value rows for an Android list.
 * The constructor walks each group, skips any group whose title matches one of three string
 * resources, and copies the specs of the remaining groups in order into mContinuousList. getView
 * then reads rows from that list by position. The last row hides its divider so no line trails the
 * list.
 */
package com.b2w.droidwork.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.b2w.droidwork.IdentifierUtils;
import com.b2w.droidwork.model.product.SpecTec;
import com.b2w.droidwork.model.product.SpecTecs;

import java.util.ArrayList;
import java.util.List;

public class ProductInfoAdapter extends BaseAdapter {
    private IdentifierUtils mIdentifierUtils;

    private LayoutInflater mInflater;
    private List<SpecTecs> mSpecTecs;
    /**
     * Holds only SpecTec entries taken from all kept groups, so each list position maps straight
     * to one spec.
     */
    private List<Object> mContinuousList;

    public ProductInfoAdapter(Context context, List<SpecTecs> pSpecTecs) {
        mIdentifierUtils = IdentifierUtils.getInstance(context);
        mSpecTecs = pSpecTecs;
        mInflater = LayoutInflater.from(context);

        mContinuousList = new ArrayList<>();

        if (mSpecTecs != null && !mSpecTecs.isEmpty()) {
            for (SpecTecs specTecs : mSpecTecs) {

                // Titles are matched with equals against the localized strings, so only an exact
                // match causes a group to be skipped.
                if (!specTecs.getTitle().equals(mIdentifierUtils.getStringByIdentifier("product_info_grupo_sku")) &&
                    !specTecs.getTitle().equals(mIdentifierUtils.getStringByIdentifier("product_info_description")) &&
                    !specTecs.getTitle().equals(mIdentifierUtils.getStringByIdentifier("product_info_description_alternate"))) {


                    List<SpecTec> specTecList = specTecs.getSpecTecList();

                    // A group with a null or empty spec list adds no rows.
                    if (specTecList != null && !specTecList.isEmpty()) {
                        for (SpecTec specTec : specTecList)
                            mContinuousList.add(specTec);
                    }
                }
            }
        }
    }

    @Override
    public int getCount() {
        return mContinuousList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null for every position; createItem reads rows from mContinuousList directly
        // instead.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createItem(convertView, position, parent);
    }

    private View createItem(View convertView, int position, ViewGroup parent) {

        if (convertView == null) convertView = mInflater.inflate(mIdentifierUtils.getLayoutByIdentifier("item_product_info"), parent, false);

        TextView value = (TextView) convertView.findViewById(mIdentifierUtils.getItemIdByIdentifier("item_product_info_value"));
        TextView key = (TextView) convertView.findViewById(mIdentifierUtils.getItemIdByIdentifier("item_product_info_key"));
        View divider = convertView.findViewById(mIdentifierUtils.getItemIdByIdentifier("item_product_info_divider"));

        SpecTec specTec = (SpecTec) mContinuousList.get(position);

        key.setText(specTec.getKey());
        value.setText(specTec.getValue());

        // Example: with 5 specs, positions 0 to 3 show the divider and position 4 hides it.
        // Visibility is set in both branches because a recycled view keeps whatever visibility it
        // had before.
        if (position == mContinuousList.size() - 1)
            divider.setVisibility(View.GONE);
        else
            divider.setVisibility(View.VISIBLE);

        return convertView;
    }
}
