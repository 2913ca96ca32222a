/*
 * Shows a sortable product grid for one catalog menu entry by plugging catalog pieces into the
 * shared filterable-grid base. newActivity stores the menu id under the "menuItemId" extra. The
 * base asks getProductListFragment for the list, passing a menu id and sort order. The sort
 * choices come from getSortAdapter, and init binds the layout views the base works with.
 */
package com.b2w.americanas.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.b2w.americanas.R;
import com.b2w.droidwork.adapter.spinner.ParamsSortAdapter;
import com.b2w.americanas.fragment.list.CatalogProductListFragment;
import com.b2w.droidwork.activity.filterable.BaseCatalogProductGridActivity;
import com.b2w.droidwork.customview.FilterDrawerLayout;
import com.b2w.droidwork.model.enums.sort.CatalogSortParams;
import com.b2w.droidwork.model.enums.sort.ISortParams;

public class CatalogProductGridActivity extends BaseCatalogProductGridActivity {

    public static Intent newActivity(Context context, String menuId) {
        Intent intent = new Intent(context, CatalogProductGridActivity.class);
        Bundle params = new Bundle();
        params.putString("menuItemId", menuId);
        intent.putExtras(params);

        return intent;
    }

    @Override
    protected Fragment getProductListFragment(String menuId, ISortParams sortParams) {
        return CatalogProductListFragment.newInstance(menuId, sortParams);
    }

    /**
     * Filtering does nothing on catalog grids, which matches init hiding the filter action.
     */
    @Override
    public void loadFiltered(String filterParameters) {}

    @Override
    protected void init() {
        // Fills the inherited view fields from the shared filterable layout. The filter label is
        // hidden because this screen offers sorting only.
        setContentView(R.layout.activity_filterable);
        initToolbar();
        mFilterFrameLayout = (FrameLayout) findViewById(R.id.filter_layout);
        mSortParamsSpinner = (Spinner) findViewById(R.id.sort_params_spinner);
        mFilterDrawerLayout = (FilterDrawerLayout) findViewById(R.id.fragment_sliding_pane);
        mFilter = (TextView) findViewById(R.id.filter_action);
        mFilter.setVisibility(View.GONE);
    }

    @Override
    protected SpinnerAdapter getSortAdapter() {
        // The sort choices are every CatalogSortParams constant, in declaration order.
        return new ParamsSortAdapter(this, CatalogSortParams.values());
    }
}
