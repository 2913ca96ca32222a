/*
 * Shows the child menu entries of one department in a vertical list and opens a product grid when
 * an entry is tapped. The department id and display name come from the hosting activity's intent,
 * or from the saved state after recreation, and `onCreateView` resolves them before `loadData` can
 * use `mMenuId`. `loadData` fetches the department from the catalog service and delivers it to
 * `onNext` on the main thread. The first result builds the adapter and attaches it to the
 * RecyclerView, and later results only reload it. Opening a department also records its id in the
 * recent-departments database.
 */
package com.b2w.americanas.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.b2w.americanas.R;
import com.b2w.americanas.activity.CatalogProductGridActivity;
import com.b2w.americanas.adapter.SubDepartmentListAdapter;
import com.b2w.droidwork.analytics.AnalyticsHelper;
import com.b2w.droidwork.database.DatabaseHelper;
import com.b2w.droidwork.database.RecentDepartmentsDatabase;
import com.b2w.droidwork.fragment.list.BaseListFragment;
import com.b2w.droidwork.model.department.DepartmentList;
import com.b2w.droidwork.model.department.MenuItem;

import rx.android.schedulers.AndroidSchedulers;

public class SubDepartmentFragment extends BaseListFragment<DepartmentList> implements AdapterView.OnItemClickListener {

    /**
     * List view found inside `mView`; `onNext` attaches the adapter to it, so it must be set
     * before any data arrives.
     */
    private RecyclerView mRecyclerView;

    /**
     * Null until the first result arrives; `onNext` uses that null to choose between creating the
     * adapter and reloading it.
     */
    private SubDepartmentListAdapter mSubDepartmentListAdapter;
    /**
     * Id of the department whose children are listed, resolved in `onCreateView` and passed to the
     * catalog request in `loadData`.
     */
    private String mMenuId;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The stored values are copied from the activity intent rather than from `mMenuId`, so a
        // restored fragment gets back the same id and title the intent held.
        super.onSaveInstanceState(outState);

        outState.putString("menuItemId", getActivity().getIntent().getStringExtra("menuItemId"));
        outState.putString("subDeptName", getActivity().getIntent().getStringExtra(("subDeptName")));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Sends the department name and id to analytics before the base class finishes setting up
        // the view.
        AnalyticsHelper.getInstance(getActivity()).trackADBMobileSubDepartment(getActivity().getIntent().getStringExtra("subDeptName"), getActivity().getIntent().getStringExtra("menuItemId") );

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The list layout is kept in `mView` for the base class, while the view returned at the
        // end is a separate progress layout.
        mView = inflater.inflate(getListLayoutResource(), container, false);

        mRecyclerView = (RecyclerView)mView.findViewById(getListIdResource());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // Clears any padding the layout gave the list.
        mRecyclerView.setPadding(0,0,0,0);

        // On a fresh start the id and title come from the intent; after recreation they come from
        // the keys written in `onSaveInstanceState`.
        if (savedInstanceState == null) {
            mMenuId    = getActivity().getIntent().getExtras().getString("menuItemId");
            getActivity().setTitle(getActivity().getIntent().getStringExtra("subDeptName"));
        } else {
            mMenuId    = savedInstanceState.getString("menuItemId");
            getActivity().setTitle(savedInstanceState.getString(("subDeptName")));
        }

        // Runs on every view creation, including after recreation, so the database receives the id
        // each time.
        getRecentDepartmentsDatabase().addItem(mMenuId);

        return inflater.inflate(R.layout.fragment_progress, container, false);
    }

    @Override
    public void onItemClick(final AdapterView<?> adapter, final View parent, final int position, final long id) {
        MenuItem menuItem = (MenuItem) adapter.getItemAtPosition(position);
        // Passes the entry, the parent department name and the entry's own id as `menuParentId` to
        // the product grid screen.
        if (menuItem instanceof MenuItem) {
            Intent i = new Intent(getActivity(), CatalogProductGridActivity.class);
            i.putExtra("menuItem", menuItem);
            i.putExtra("subDeptName", getActivity().getIntent().getStringExtra("subDeptName"));
            i.putExtra("menuParentId", menuItem.getMenuId());
            startActivity(i);
        }
    }

    @Override
    public void loadData() {
        // `observeOn` moves results to the main thread because `onNext` touches views, and
        // `bindToLifecycle` ties the subscription to the fragment's lifecycle.
        mCatalogApiService.getDepartmentById(mMenuId)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<DepartmentList>bindToLifecycle())
                .subscribe(this);
    }

    @Override
    public void onNext(DepartmentList departmentList) {
        // If first time
        if (mSubDepartmentListAdapter == null) {
            mSubDepartmentListAdapter = new SubDepartmentListAdapter(getActivity(),
                                                                     departmentList,
                                                                     new SubDepartmentListAdapter.MenuItemClickHandler() {
                    @Override
                    public void onMenuItemClicked(MenuItem menuItem) {
                        Intent i = new Intent(getActivity(), CatalogProductGridActivity.class);
                        String subDepartmentName = getActivity().getIntent().getStringExtra("subDeptName");
                        i.putExtra("menuItem", menuItem);
                        i.putExtra("subDeptName", subDepartmentName);
                        AnalyticsHelper.getInstance(getContext()).trackADBMobileBreadcrumb(subDepartmentName, getActivity().getIntent().getStringExtra("menuParentId"), menuItem.getMenuId(), null);
                        startActivity(i);
                    }
                });

            // Set adapter
            mRecyclerView.setAdapter(mSubDepartmentListAdapter);
        } else {
            mSubDepartmentListAdapter.reload(departmentList);
        }

        // Called directly after each result so the base class ends its loading state once the list
        // is filled.
        onCompleted();
    }

    /**
     * Returns the shared recent-departments store for this activity; subclasses can override it to
     * supply a different helper.
     */
    protected DatabaseHelper getRecentDepartmentsDatabase() {
        return RecentDepartmentsDatabase.getInstance(getActivity());
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        // Hides the search action on this screen; the menu must contain `action_search`.
        menu.findItem(R.id.action_search).setVisible(false);
    }

    @Override
    protected int getListLayoutResource() {
        return R.layout.fragment_department;
    }

    @Override
    protected int getListIdResource() {
        return R.id.recycler_view;
    }
}
