/*
 * Card row for a sub-department menu entry: it inflates its layout through the base card, drops
 * the corner radius, paints the card white and shows the entry's name through setMenuItemName.
 */
package com.b2w.droidwork.customview.department;

import android.content.Context;
import android.widget.TextView;

import com.b2w.droidwork.customview.card.BaseCompatCardView;
import com.b2w.droidwork.model.department.MenuItem;

public class SubDepartmentMenuItemView extends BaseCompatCardView {

    private TextView mMenuItemTextView;

    public SubDepartmentMenuItemView(Context context) {
        super(context, null, "item_sub_department_item");

        setRadius(0);
        setCardBackgroundColor(mIdentifierUtils.getColorByIdentifier("white"));

        mMenuItemTextView = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("sub_department_name"));

        setNoBorder(false);
    }

    public void setMenuItemName(MenuItem menuItem) {
        mMenuItemTextView.setText(menuItem.getName());
    }
}
