/*
 * Shows a fixed list of products in a bucket-list grid, each product as a MediumProductCardView.
 * The list reference is kept as passed, not copied, and the divider drawable and its visibility
 * come from resources.
 */
package com.b2w.americanas.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.b2w.americanas.R;
import com.b2w.americanas.customview.card.product.MediumProductCardView;
import com.b2w.droidwork.adapter.base.BucketListBaseAdapter;
import com.b2w.droidwork.model.product.Product;

import java.util.List;

public class LocalProductGridListAdapter extends BucketListBaseAdapter {

    private List<Product> mProductList;
    private Context mCtx;

    public LocalProductGridListAdapter(Context context, List<Product> parsedProducts) {
        super(context, 2);

        this.mCtx = context;
        this.mProductList = parsedProducts;

        setDivider(context.getResources().getDrawable(R.drawable.divider_medium));
        // Whether dividers show is read from an integer resource, so it can differ between
        // resource configurations.
        setShowDivider(context.getResources().getInteger(R.integer.show_divider_middle));
    }

    @Override
    public Object getItem(int position) {
        return mProductList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    protected View getBucketElement(int position, View view, ViewGroup viewGroup) {

        Product prod = (Product) getItem(position);

        if (view == null) {
            view = new MediumProductCardView(mCtx);
        }

        // A recycled view is assumed to be a MediumProductCardView created by this adapter.
        MediumProductCardView mediumProductCardView = (MediumProductCardView)view;
        mediumProductCardView.setProduct(prod);

        return view;
    }

    @Override
    public int getCountElements() {
        // A null list counts as empty; getItem has no such check and must only be called with a
        // valid position.
        return mProductList == null ? 0 : mProductList.size();
    }

}
