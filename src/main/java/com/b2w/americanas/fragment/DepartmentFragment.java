/*
 * Loads the department list from the catalog API and shows it in a vertical RecyclerView.
 * onCreateView inflates the department layout into mView and sets up its recycler, but it returns
 * a separate progress layout to the framework. loadData subscribes this fragment to the department
 * request on the main thread, bound to the fragment lifecycle. onNext then sets the adapter and
 * calls onCompleted itself.
 */
package com.b2w.americanas.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.b2w.americanas.R;
import com.b2w.americanas.adapter.DepartmentListAdapter;
import com.b2w.droidwork.fragment.list.BaseListFragment;
import com.b2w.droidwork.model.department.DepartmentList;

import rx.android.schedulers.AndroidSchedulers;

public class DepartmentFragment extends BaseListFragment<DepartmentList> {

    private static final String SCREEN_NAME = "Departamentos";

    private RecyclerView mRecyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(getListLayoutResource(), container, false);
        mRecyclerView = (RecyclerView) mView.findViewById(getListIdResource());
        // A vertical, non-reversed linear layout gives a plain top-to-bottom list of departments.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // The offsets are in pixels: 2 at the top and 2 at the bottom of each row, so
                // adjacent rows end up 4 pixels apart.
                outRect.set(0, 2, 0, 2);
            }
        });
        return inflater.inflate(R.layout.fragment_progress, container, false);
    }

    @Override
    public void loadData() {
        // Which department is requested comes from the departments_id string resource.
        mCatalogApiService.getDepartmentById(getString(R.string.departments_id))
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<DepartmentList>bindToLifecycle())
                .subscribe(this);
    }

    @Override
    public void onNext(DepartmentList departmentList) {
        mRecyclerView.setAdapter(new DepartmentListAdapter(getActivity(), departmentList));
        // onCompleted runs right after the first emission sets the adapter, so the base class's
        // finishing steps do not wait for the stream to complete.
        onCompleted();
    }

    @Override
    public String getScreenName() {
        return SCREEN_NAME;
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
