/*
 * Lists filter facets, each as a FacetView filled with FacetItemView children. The child views for
 * a position are made once and cached in a map by position. Later binds of that position hand the
 * same child views back to the facet view. The facets are copied at construction and there is no
 * reload.
 */
package com.b2w.droidwork.adapter.filter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.b2w.droidwork.customview.filter.FacetItemView;
import com.b2w.droidwork.customview.filter.FacetView;
import com.b2w.droidwork.model.filter.Facet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FacetsAdapter extends BaseAdapter {

    private Context mContext;

    private List<Facet> mFacetList = new ArrayList<>();
    /**
     * The key is the row position; the value holds one item view per facet item, sized when the
     * position is first bound.
     */
    private Map<Integer, List<FacetItemView>> mFacetItemViewMap = new HashMap<>();

    public FacetsAdapter(final Context context, final List<Facet> facetList) {
        mContext = context;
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
        FacetView facetView = (FacetView) view;
        final Facet facet = (Facet) getItem(pos);
        if (facetView == null) {
            // The department flag is applied only when a new FacetView is made; a recycled view
            // keeps the flag it was built with.
            facetView = new FacetView(mContext, facet.isFacetDepto());
        }
        // On the first bind of a position, one item view is built per facet item, so a facet with
        // 3 items gets 3 views; later binds reuse them without rebuilding.
        if (mFacetItemViewMap.get(pos) == null) {
            List<FacetItemView> facetItemViewList = new ArrayList<>();
            for (int i = 0; i < facet.getFacetItemList().size(); i++) {
                facetItemViewList.add(new FacetItemView(mContext, facet.isFacetDepto()));
            }
            mFacetItemViewMap.put(pos, facetItemViewList);
        }
        facetView.setFacet(facet);
        facetView.setFacetItemViewList(mFacetItemViewMap.get(pos));
        return facetView;
    }
}
