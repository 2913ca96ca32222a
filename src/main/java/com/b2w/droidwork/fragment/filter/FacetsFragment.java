/*
 * Shows a list of filter facets handed in at creation: newInstance packs the list into the
 * fragment arguments and onViewCreated reads it back. loadData, which the list base class runs on
 * start, either binds the list to a FacetsAdapter or swaps in a no-filters message, and calls
 * onCompleted in both cases.
 */
package com.b2w.droidwork.fragment.filter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.b2w.droidwork.adapter.filter.FacetsAdapter;
import com.b2w.droidwork.fragment.list.BaseListFragment;
import com.b2w.droidwork.model.filter.Facet;

import java.io.Serializable;
import java.util.List;

public class FacetsFragment extends BaseListFragment {

    private List<Facet> mFacetList;

    public static Fragment newInstance(List<Facet> facetList) {
        FacetsFragment mFacetsFragment = new FacetsFragment();
        Bundle mArgs = new Bundle();
        // The cast means the list passed in must itself be Serializable, otherwise this throws a
        // ClassCastException.
        mArgs.putSerializable("facetsList", (Serializable) facetList);
        mFacetsFragment.setArguments(mArgs);
        return mFacetsFragment;
    }

    @Override
    public View getEmptyViewResource() {
        View emptyView = LayoutInflater.from(getActivity()).inflate(mIdentifierUtils.getLayoutByIdentifier("fragment_no_product"), mListView, false);
        ((TextView) emptyView.findViewById(mIdentifierUtils.getItemIdByIdentifier("textView"))).setText(mIdentifierUtils.getStringByIdentifier("message_no_filters"));
        return emptyView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The list is read before the superclass call, so mFacetList is already set by the time
        // onStart triggers loadData.
        mFacetList = (List<Facet>) getArguments().getSerializable("facetsList");
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void loadData() {
        // Ajusting the padding for this ListView to be properly displayed
        mListView.setPadding(0, 0, 0, 0);
        mListView.setBackgroundColor(mIdentifierUtils.getColorByIdentifier("background_filter_list"));
        mListView.setDividerHeight(4);
        if (mFacetList != null && !mFacetList.isEmpty()) {
            FacetsAdapter mAdapter = new FacetsAdapter(getActivity(), mFacetList);
            mListView.setAdapter(mAdapter);
        } else {
            // Both a null list and an empty list end here.
            setContentView(getEmptyViewResource());
        }
        onCompleted();
    }
}
