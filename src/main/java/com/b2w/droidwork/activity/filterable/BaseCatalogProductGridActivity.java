/*
 * Base for catalog grids that show the products of one menu item in the order chosen on the sort
 * spinner. Subclasses supply the grid fragment through getProductListFragment. The menu id comes
 * either from the "menuItemId" extra or from a serialized MenuItem. The MenuItem path also sets
 * the title and sends a subdepartment analytics event. Each sort selection records the id as a
 * recent department and replaces the fragment in "result_grid_layout".
 */
package com.b2w.droidwork.activity.filterable;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.b2w.droidwork.analytics.AnalyticsHelper;
import com.b2w.droidwork.database.DatabaseHelper;
import com.b2w.droidwork.database.RecentDepartmentsDatabase;
import com.b2w.droidwork.model.department.MenuItem;
import com.b2w.droidwork.model.enums.sort.CatalogSortParams;
import com.b2w.droidwork.model.enums.sort.ISortParams;

public abstract class BaseCatalogProductGridActivity extends BaseFilterableActivity {
    protected MenuItem mMenuItem;
    protected String mMenuItemId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSortParamsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Every selection on the sort spinner stores this menu id in the recent
                // departments database before the grid reloads with the new sort.
                getRecentDepartmentsDatabase().addItem(mMenuItemId);
                load();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        if (getIntent().hasExtra("menuItemId")) {
            mMenuItemId = getIntent().getStringExtra("menuItemId");
        } else {
            mMenuItem = (MenuItem) getIntent().getSerializableExtra("menuItem");
            // The caller must pass either "menuItemId" or "menuItem"; this branch dereferences the
            // serialized MenuItem.
            mMenuItemId = mMenuItem.getMenuId();
            setTitle(mMenuItem.getName());

            AnalyticsHelper.getInstance(BaseCatalogProductGridActivity.this).trackADBMobileSubDepartmentProductGrid(
                    getIntent().getStringExtra("subDeptName"),
                    getSelectedSort().getSortTitle(),
                    mMenuItem
            );
        }

        // Only a fresh start loads the grid here; when the activity is recreated from saved state,
        // this call is skipped.
        if (savedInstanceState == null) {
            load();
        }
    }

    @Override
    protected ISortParams getSelectedSort() {
        // The spinner position indexes CatalogSortParams.values(), so the adapter's items must
        // follow the enum's declaration order.
        return CatalogSortParams.values()[super.mSortParamsSpinner.getSelectedItemPosition()];
    }

    private void load() {
        setFragment("result_grid_layout", getProductListFragment(mMenuItemId, getSelectedSort()));
    }

    protected DatabaseHelper getRecentDepartmentsDatabase() {
        return RecentDepartmentsDatabase.getInstance(BaseCatalogProductGridActivity.this);
    }

    protected abstract Fragment getProductListFragment(String menuItemId, ISortParams sortParams);
}
