/*
 * Lists the menu items of a department in a RecyclerView. The constructor copies the menu items of
 * the first department into its own list. Each row's holder shows an item's name with an icon
 * looked up by menu id. Tapping a row starts SubDepartmentActivity with that item's menu id and
 * name.
 */
package com.b2w.americanas.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.b2w.americanas.R;
import com.b2w.americanas.activity.SubDepartmentActivity;
import com.b2w.droidwork.IdentifierUtils;
import com.b2w.droidwork.model.department.Department;
import com.b2w.droidwork.model.department.DepartmentList;
import com.b2w.droidwork.model.department.MenuItem;

import java.util.ArrayList;
import java.util.List;

public class DepartmentListAdapter extends RecyclerView.Adapter<DepartmentListAdapter.DepartmentViewHolder> {
    /**
     * Own copy of the items, filled once in the constructor; it stays empty when the department
     * has no menu items.
     */
    private List<MenuItem> mMenuItemList;
    private Context mContext;
    private IdentifierUtils mIdentifierUtils;

    public DepartmentListAdapter(Context context, DepartmentList departmentList) {
        mMenuItemList = new ArrayList<>();
        mContext = context;
        mIdentifierUtils = IdentifierUtils.getInstance(mContext);
        // Only the first department is read, so the list must hold at least one entry, and that
        // entry is cast to Department.
        Department department = (Department) departmentList.getDepartmentList().get(0);
        if (department.getMenuItemList() != null) {
            mMenuItemList.addAll(department.getMenuItemList());
        }
    }

    @Override
    public DepartmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DepartmentViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_dept_item,parent,false));
    }

    @Override
    public void onBindViewHolder(DepartmentViewHolder holder, int position) {
        holder.setMenuItem(mMenuItemList.get(position));
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves.
        return position;
    }

    @Override
    public int getItemCount() {
        return mMenuItemList.size();
    }

    class DepartmentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView mTextView;
        MenuItem mMenuItem;
        Drawable mNewDeptIcon;

        DepartmentViewHolder(View itemView) {
            super(itemView);
            mTextView = (TextView) itemView.findViewById(R.id.text);
            // Fallback icon, loaded once per holder and shown when no drawable matches the menu
            // id.
            mNewDeptIcon = mContext.getResources().getDrawable(R.drawable.ic_new_department);
        }

        void setMenuItem(MenuItem item){
            mMenuItem = item;
            mTextView.setText(mMenuItem.getName());

            // Looks up a drawable named "ic_" plus the menu id; for example, menu id 123 gives
            // "ic_123". A result of 0 is treated as no match, so the fallback icon goes on the
            // left instead.
            int drawableId = mIdentifierUtils.getDrawableIdByIdentifier("ic_" + item.getMenuId());
            if (drawableId != 0) {
                mTextView.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(drawableId), null, null, null);
            } else {
                mTextView.setCompoundDrawablesWithIntrinsicBounds(mNewDeptIcon, null, null, null);
            }
            // The listener is set again on every bind, and onClick reads mMenuItem, so a tap
            // always uses the item bound last.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            Intent i = new Intent(mContext, SubDepartmentActivity.class);
            i.putExtra("menuItemId", mMenuItem.getMenuId());
            i.putExtra("subDeptName", mMenuItem.getName());
            mContext.startActivity(i);
        }
    }
}
