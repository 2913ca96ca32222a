package com.b2w.droidwork.fragment.filter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.b2w.droidwork.IdentifierUtils;
import com.b2w.droidwork.adapter.filter.pager.FilterFragmentPagerAdapter;
import com.b2w.droidwork.customview.SlidingTabLayout;
import com.b2w.droidwork.model.filter.Facet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Content of the filter drawer: one page of facets per facet group (FILTROS, CATEGORIAS), with tabs
 * to switch between them. A single group shows no tabs.
 */
public class FilterFragment extends Fragment {

    private IdentifierUtils mIdentifierUtils;
    private List<List<Facet>> mFacetsList;

    public static Fragment newInstance(List<List<Facet>> facetsList) {
        FilterFragment filterFragment = new FilterFragment();
        Bundle args = new Bundle();
        // Copied into an ArrayList so the bundle holds a Serializable list whatever list the caller
        // gave.
        args.putSerializable("facetsList", new ArrayList<>(facetsList));
        filterFragment.setArguments(args);
        return filterFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIdentifierUtils = IdentifierUtils.getInstance(getActivity());
        mFacetsList = (List<List<Facet>>) getArguments().getSerializable("facetsList");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(mIdentifierUtils.getLayoutByIdentifier("fragment_filter"), container, false);

        ViewPager viewPager = (ViewPager) view.findViewById(mIdentifierUtils.getItemIdByIdentifier("filter_pager"));
        // Child fragments, since the pages live inside this fragment.
        viewPager.setAdapter(new FilterFragmentPagerAdapter(getChildFragmentManager(), mFacetsList));

        SlidingTabLayout slidingTabLayout = (SlidingTabLayout) view.findViewById(mIdentifierUtils.getItemIdByIdentifier("filter_tabs"));
        slidingTabLayout.setDistributeEvenly(true);
        slidingTabLayout.setViewPager(viewPager);
        slidingTabLayout.setVisibility(mFacetsList.size() > 1 ? View.VISIBLE : View.GONE);

        return view;
    }
}
