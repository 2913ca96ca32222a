/*
 * Shows filter facets as text chips. Tapping a chip asks the hosting search activity to reload its
 * results with that facet's params. Rows reuse recycled TextViews. reload replaces the list
 * contents in place and redraws.
 */
package com.b2w.droidwork.adapter.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.b2w.droidwork.IdentifierUtils;
import com.b2w.droidwork.activity.filterable.BaseSearchResultGridActivity;
import com.b2w.droidwork.model.filter.IFacet;

import java.util.ArrayList;
import java.util.List;

public class FacetChipAdapter extends BaseAdapter {

    private Context mContext;
    private IdentifierUtils mIdentifierUtils;

    /**
     * This is the adapter's own copy, so changes to the caller's list appear only after reload.
     */
    private List<IFacet> mFacetList = new ArrayList<>();

    public FacetChipAdapter(final Context context, final List<IFacet> facetList) {
        mContext = context;
        mIdentifierUtils = IdentifierUtils.getInstance(context);
        mFacetList.addAll(facetList);
    }

    @Override
    public int getCount() {
        return mFacetList.size();
    }

    @Override
    public Object getItem(int i) {
        return mFacetList.get(i);
    }

    @Override
    public long getItemId(int pos) { return pos; }

    @Override
    public View getView(final int pos, final View view, ViewGroup viewGroup) {
        // A recycled chip is reused as is; a chip is inflated only when the list passes null.
        TextView textView = (TextView) view;
        final IFacet facet = (IFacet) getItem(pos);
        if (textView == null) {
            textView = (TextView) LayoutInflater.from(mContext)
                    .inflate(mIdentifierUtils.getLayoutByIdentifier("item_filter_chip"), viewGroup, false);
        }
        textView.setText(facet.getTitle());
        // Each bind sets a new listener that captures this row's facet, replacing the one left on
        // a recycled chip, so a tap matches the shown title. The context must be a
        // BaseSearchResultGridActivity or the cast throws on click.
        textView.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                ((BaseSearchResultGridActivity)mContext).loadFiltered(facet.getParams());
            }
        });
        return textView;
    }

    public void reload(final List<IFacet> facetList) {
        // Clearing and refilling keeps the same list instance instead of assigning the caller's
        // list.
        mFacetList.clear();
        mFacetList.addAll(facetList);
        notifyDataSetChanged();
    }
}
