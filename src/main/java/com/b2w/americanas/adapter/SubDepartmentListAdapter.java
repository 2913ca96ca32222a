/*
 * Feeds a RecyclerView with one row per department from a DepartmentList. Each row shows the
 * department's parent name as a header, followed by a freshly built view for each of its menu
 * items. The adapter holds the list and a click handler: binding reads the department at the row's
 * position, and a tap on any menu item passes that item back to the handler. reload swaps the list
 * and redraws every row.
 */
package com.b2w.americanas.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.b2w.americanas.R;
import com.b2w.droidwork.customview.department.SubDepartmentMenuItemView;
import com.b2w.droidwork.model.department.Department;
import com.b2w.droidwork.model.department.DepartmentList;
import com.b2w.droidwork.model.department.MenuItem;

/**
 * Adapter para exibir a SubDepartmentList
 */
public class SubDepartmentListAdapter extends RecyclerView.Adapter<SubDepartmentListAdapter.SubDepartmentViewHolder> {

    private static final int SUB_DEPARTMENT_TYPE = 0;

    /**
     * May be null or hold a null inner list; in either case getItemCount reports 0, so nothing is
     * ever bound.
     */
    private DepartmentList mDepartmentList;
    private Context mContext;
    private MenuItemClickHandler mMenuItemClickHandler;

    public SubDepartmentListAdapter(Context context, DepartmentList deptList,  MenuItemClickHandler menuItemClickHandler) {
        super();
        mContext = context;
        mMenuItemClickHandler = menuItemClickHandler;
        initDepartmentList(deptList);
    }

    private void initDepartmentList(DepartmentList deptList) {
        mDepartmentList = deptList;
    }

    @Override
    public SubDepartmentViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Every row inflates the same layout; the view type is passed on only so the holder can
        // store it.
        return new SubDepartmentItemViewHolder(LayoutInflater
                .from(mContext)
                .inflate(R.layout.item_sub_department, parent, false), viewType);
    }

    /**
     * Associa o departamento da posição ao ViewHolder
     */
    @Override
    public void onBindViewHolder(SubDepartmentViewHolder holder, int position) {
        // This cast always holds because onCreateViewHolder only ever creates
        // SubDepartmentItemViewHolder.
        SubDepartmentItemViewHolder tmpHolder = (SubDepartmentItemViewHolder) holder;
        // Elements of the inner list are cast to Department; the position is within getItemCount,
        // so the list is non-null here.
        tmpHolder.setDepartment((Department) mDepartmentList.getDepartmentList().get(position));
    }


    /**
     * Sempre retorna 0, essa lista não é dinamica e podemos associar tudo ao mesmo tipo
     */
    @Override
    public int getItemViewType(int position) {
        return SUB_DEPARTMENT_TYPE;
    }

    @Override
    public int getItemCount() {
        // A missing DepartmentList or a missing inner list yields 0 instead of throwing.
        return (mDepartmentList != null && mDepartmentList.getDepartmentList() != null)
                ? mDepartmentList.getDepartmentList().size()
                : 0;
    }

    public void reload(DepartmentList deptList) {
        initDepartmentList(deptList);
        // The whole list is notified because no per-item difference is computed, so every visible
        // row is rebound.
        notifyDataSetChanged();
    }

    /**
     * Classe base para o ViewHolder do RecyclerAdapter
     */
    class SubDepartmentViewHolder extends RecyclerView.ViewHolder {

        int mViewType = -1;

        SubDepartmentViewHolder(View view, int viewType) {
            super(view);
            // Replaces the default -1 with the type RecyclerView passed to onCreateViewHolder,
            // which here is always SUB_DEPARTMENT_TYPE.
            mViewType = viewType;
        }

    }

    /**
     * ViewHolder de um departamento e seus itens de menu
     */
    private class SubDepartmentItemViewHolder extends SubDepartmentViewHolder {

        TextView mDeptName;
        LinearLayout mMenuItemLayout;

        SubDepartmentItemViewHolder(View view, int viewType) {
            super(view, viewType);

            mDeptName = (TextView) view.findViewById(R.id.dept_header_name);
            mMenuItemLayout = (LinearLayout) view.findViewById(R.id.dept_menu_item_layout);
        }

        void setDepartment(Department department){
            mDeptName.setText(department.getParentName());
            // A reused holder still contains the menu views of the department it showed before;
            // clearing first stops items from piling up across binds.
            mMenuItemLayout.removeAllViews(); //recycling!
            // A department with a null menu list shows only its header.
            if (department.getMenuItemList() != null) {
                for(final MenuItem menuItem : department.getMenuItemList()) {
                    SubDepartmentMenuItemView subDepartmentItemView = new SubDepartmentMenuItemView(mContext);
                    subDepartmentItemView.setMenuItemName(menuItem);
                    // Each loop pass captures its own final menuItem, so the third view built
                    // reports the third MenuItem when tapped.
                    subDepartmentItemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mMenuItemClickHandler.onMenuItemClicked(menuItem);
                        }
                    });
                    mMenuItemLayout.addView(subDepartmentItemView);
                }
            }
        }
    }

    /**
     * Implemented by the owner of the list and called from each menu item's click listener with
     * the tapped item.
     */
    public interface MenuItemClickHandler {
        void onMenuItemClicked(MenuItem menuItem);
    }
}
