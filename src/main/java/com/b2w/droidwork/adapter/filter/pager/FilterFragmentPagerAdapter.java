/*
 * Supplies the filter screen's pager with one FacetsFragment per facet list. Titles come from a
 * fixed two-entry array. FragmentStatePagerAdapter calls getItem to build each page.
 */
package com.b2w.droidwork.adapter.filter.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.b2w.droidwork.fragment.filter.FacetsFragment;
import com.b2w.droidwork.model.filter.Facet;

import java.util.ArrayList;
import java.util.List;

public class FilterFragmentPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * getPageTitle reads this array by position, so titles exist only for positions 0 and 1.
     */
    private String[] mTitles = { "FILTROS", "CATEGORIAS" };
    private List<List<Facet>> mFacetsList = new ArrayList<>();

    public FilterFragmentPagerAdapter(final FragmentManager fm, final List<List<Facet>> facetsList) {
        super(fm);
        mFacetsList.addAll(facetsList);
    }

    @Override
    public Fragment getItem(final int position) {
        // With two facet lists, the first page shows the second list
        if (this.getCount() > 1) {
            // For example, with lists [A, B], page 0 "FILTROS" shows B and page 1 "CATEGORIAS"
            // shows A.
            return position == 0 ? FacetsFragment.newInstance(mFacetsList.get(1)) :
                    FacetsFragment.newInstance(mFacetsList.get(0));
        }
        // With a single list, only position 0 exists and it shows that list; with no lists the
        // count is zero and this is never reached.
        return FacetsFragment.newInstance(mFacetsList.get(0));
    }

    @Override
    public int getCount() {
        return mFacetsList.size();
    }

    @Override
    public CharSequence getPageTitle(final int position) {
        return mTitles[position];
    }
}
