/*
 * Header above the search results that shows the total result count and a grid of chips for the
 * facets currently applied. The chip adapter is created once with an empty list and reloaded on
 * each setSearchResult call, which also sets whether the count and the chip grid are visible.
 */
package com.b2w.droidwork.customview.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.b2w.droidwork.IdentifierUtils;
import com.b2w.droidwork.adapter.filter.FacetChipAdapter;
import com.b2w.droidwork.customview.ExpandableHeightGridView;
import com.b2w.droidwork.model.filter.IFacet;
import com.b2w.droidwork.model.search.SearchResultList;

import java.util.ArrayList;
import java.util.List;

public class SearchResultsHeaderView extends LinearLayout {

    private TextView mSearchResultsCount;

    private ExpandableHeightGridView mChipContainer;

    private LinearLayout mSearchResultsContainer;

    private FacetChipAdapter mChipAdapter;

    private IdentifierUtils mIdentifierUtils;

    public SearchResultsHeaderView(Context context) {
        super(context);

        mIdentifierUtils = IdentifierUtils.getInstance(context);

        LayoutInflater.from(context).inflate(mIdentifierUtils.getLayoutByIdentifier("view_search_results_header"), this, true);

        mSearchResultsCount = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("search_results_count"));
        mChipContainer = (ExpandableHeightGridView) findViewById(mIdentifierUtils.getItemIdByIdentifier("chip_container"));
        mSearchResultsContainer = (LinearLayout) findViewById(mIdentifierUtils.getItemIdByIdentifier("search_results_container"));
        mChipContainer.setExpanded(true);
        // Starts empty; chips appear only once setSearchResult reloads it.
        mChipAdapter = new FacetChipAdapter(context, new ArrayList<IFacet>());
        mChipContainer.setAdapter(mChipAdapter);
    }

    public void setSearchResult(SearchResultList searchResultList) {

        // The container is only ever made visible here, never hidden. The count is hidden on
        // calls that have no results.
        if (searchResultList.hasResults()) {
            mSearchResultsContainer.setVisibility(View.VISIBLE);
            mSearchResultsCount.setVisibility(VISIBLE);
            // The total is passed twice: once to pick the plural form and once as the format
            // argument.
            mSearchResultsCount.setText(mIdentifierUtils.getQuantityStringIdByIdentifier("search_results_count", searchResultList.getTotalResultCount(), searchResultList.getTotalResultCount()));

        } else {
            mSearchResultsCount.setVisibility(View.GONE);
        }

        // Used without a null check, so the result list must return a list, which may be empty.
        List<IFacet> selectedFacets = searchResultList.getSelectedFacets();
        // An empty selection hides the grid without reloading, so the adapter keeps its old chips
        // while hidden.
        if (!selectedFacets.isEmpty()) {
            mChipAdapter.reload(selectedFacets);
            mChipContainer.setVisibility(VISIBLE);
        } else {
            mChipContainer.setVisibility(View.GONE);
        }
    }


}
