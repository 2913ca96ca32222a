/*
 * Adapts a list of SKUs for a spinner-style widget, with each row a ProductSkuView showing the
 * SKU's name and image. Drop-down rows are always built in drop-down mode. The closed view uses
 * drop-down mode only when the adapter was created with the dialog flag.
 */
package com.b2w.droidwork.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.b2w.droidwork.customview.product.sku.ProductSkuView;
import com.b2w.droidwork.model.product.Sku;

import java.util.List;

public class ProductSkuListAdapter extends BaseAdapter {
    protected Context mContext;
    protected List<Sku> mSkuList;
    /**
     * Stays false unless it is set by the three-argument constructor.
     */
    protected boolean mIsDialog;

    public ProductSkuListAdapter(Context pContext, List<Sku> pSkuList) {
        mContext = pContext;
        mSkuList = pSkuList;
    }

    public ProductSkuListAdapter(Context pContext, List<Sku> pSkuList, boolean pIsDialog) {
        this(pContext, pSkuList);
        mIsDialog = pIsDialog;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return mSkuList == null ? 0 : mSkuList.size();
    }

    @Override
    public Object getItem(int position) {
        return mSkuList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createView(position, convertView, true);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createView(position, convertView, mIsDialog);
    }

    private View createView(int position, View convertView, boolean isDropDown) {
        // The mode passed here matters only when a new view is built; a recycled view keeps the
        // mode it was created with.
        if (convertView == null)
            convertView = new ProductSkuView(mContext, isDropDown);

        Sku sku = (Sku) getItem(position);
        String skuName = sku.getName();
        String skuImage = sku.getImage();

        ((ProductSkuView) convertView).setSku(skuName, skuImage);
        return convertView;
    }
}
