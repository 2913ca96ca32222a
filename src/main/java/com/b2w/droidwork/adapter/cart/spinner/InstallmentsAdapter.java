/*
 * Backs a spinner of installment options. The closed spinner and its drop-down list each inflate
 * their own layout, found by identifier name. Both show the option's prettyPrint text. The options
 * are copied once in the constructor and there is no way to replace them later.
 */
package com.b2w.droidwork.adapter.cart.spinner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.b2w.droidwork.IdentifierUtils;
import com.b2w.droidwork.model.b2wapi.cart.installment.InstallmentOption;
import com.b2w.droidwork.model.b2wapi.cart.installment.Installments;

import java.util.ArrayList;
import java.util.List;

public class InstallmentsAdapter extends BaseAdapter {

    /**
     * This holds a copy of the options at construction, so later changes to the Installments
     * object do not reach the spinner.
     */
    protected List<InstallmentOption> mInstallmentOptions = new ArrayList<>();

    private IdentifierUtils mIdentifierUtils;

    protected Context mContext;

    public InstallmentsAdapter(final Context context, final Installments installments) {
        mContext = context;
        mIdentifierUtils = IdentifierUtils.getInstance(context);
        mInstallmentOptions.addAll(installments.getInstallmentOptions());
    }

    @Override
    public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
        View activeView = convertView;
        // A recycled view is reused and a layout is inflated only when none is given; the layout's
        // root must be a TextView for the cast below.
        if (activeView == null) {
            activeView = LayoutInflater.from(mContext).inflate(mIdentifierUtils.getLayoutByIdentifier("item_installments"),
                    parent, false);
        }

        TextView text = (TextView) activeView;
        text.setText(((InstallmentOption)getItem(position)).prettyPrint());
        return activeView;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View activeView = convertView;
        if (activeView == null) {
            // The closed spinner uses the default layout, while the drop-down rows use
            // item_installments; both cast the root to TextView.
            activeView = LayoutInflater.from(mContext).inflate(mIdentifierUtils.getLayoutByIdentifier("item_installments_default"),
                    parent, false);
        }
        TextView text = (TextView) activeView;
        text.setText(((InstallmentOption)getItem(position)).prettyPrint());
        return activeView;
    }

    @Override
    public int getCount() {
        return mInstallmentOptions.size();
    }

    @Override
    public Object getItem(int i) {
        // The position indexes straight into the copied list, so a position at or past getCount
        // throws IndexOutOfBoundsException.
        return mInstallmentOptions.get(i);
    }

    @Override
    public long getItemId(int pos) { return pos; }
}
