/*
 * Shows products as MediumProductCardView cards through BucketListBaseAdapter, which asks for the
 * element count and for each element by position. The adapter keeps its own copy of the products;
 * reload replaces it and append extends it, and both then redraw. The searching flag given at
 * construction is copied onto every card as it is bound.
 */
package com.b2w.americanas.adapter.product;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.b2w.americanas.R;
import com.b2w.americanas.customview.card.product.MediumProductCardView;
import com.b2w.droidwork.adapter.base.BucketListBaseAdapter;
import com.b2w.droidwork.model.product.Product;

import java.util.ArrayList;
import java.util.List;

/**
 * Exibe os cards MediumProductCardView em grade
 */
public class MediumProductCardGridAdapter extends BucketListBaseAdapter {

    private Context mContext;
    /**
     * This list is filled with addAll, so later changes to the caller's list show only after
     * reload or append.
     */
    private List<Product> mProductList = new ArrayList<>();
    private Boolean mIsSearching = false;

    public MediumProductCardGridAdapter(Context context, List<Product> productList, Boolean isSearching) {
        super(context, 2);
        mContext = context;
        mIsSearching = isSearching;
        mProductList.addAll(productList);
        setDivider(mContext.getResources().getDrawable(R.drawable.divider_medium));
        setShowDivider(mContext.getResources().getInteger(R.integer.show_divider_middle));
    }

    @Override
    protected View getBucketElement(int position, View conv, ViewGroup parent) {
        MediumProductCardView cardView = (MediumProductCardView) conv;
        Product product = (Product) getItem(position);

        // A recycled card is reused; a new card is created only when conv is null.
        if(cardView == null) {
            cardView = new MediumProductCardView(mContext);
        }
        cardView.mIsSearching = mIsSearching;
        cardView.setProduct(product);
        return cardView;
    }


    @Override
    public int getCountElements() {
        return mProductList.size();
    }

    @Override
    public Object getItem(int pos) {
        return mProductList.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // The id is the position, so an item's id changes when reload changes the order.
        return pos;
    }

    public void reload(List<Product> productList) {
        mProductList.clear();
        mProductList.addAll(productList);
        notifyDataSetChanged();
    }

    public void append(List<Product> productList) {
        mProductList.addAll(productList);
        notifyDataSetChanged();
    }
}
