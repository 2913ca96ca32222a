/*
 * Feeds a horizontal RecyclerView of products. setProductList appends products to an internal list
 * and refreshes it. Each position is bound to a SmallProductCardView created in
 * onCreateViewHolder. The holder casts its item view back to SmallProductCardView, which holds
 * because that is the only view type ever created.
 */
package com.b2w.americanas.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.b2w.americanas.customview.card.product.SmallProductCardView;
import com.b2w.droidwork.model.product.Product;

import java.util.ArrayList;
import java.util.List;

public class HorizontalProductListAdapter extends RecyclerView.Adapter<HorizontalProductListAdapter.SmallProductCardViewHolder> {
    private List<Product> mProductList;
    private Context mContext;

    public HorizontalProductListAdapter(Context context) {
        mProductList = new ArrayList<>();
        mContext = context;
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves.
        return position;
    }

    /**
     * Appends rather than replaces: two calls with three products each give six rows. The argument
     * must not be null, since addAll reads it.
     */
    public void setProductList(List<Product> productList) {
        mProductList.addAll(productList);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mProductList.size();
    }

    @Override
    public SmallProductCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SmallProductCardViewHolder(new SmallProductCardView(mContext));
    }

    @Override
    public void onBindViewHolder(SmallProductCardViewHolder holder, int position) {
        holder.setProduct(mProductList.get(position));
    }

    class SmallProductCardViewHolder extends RecyclerView.ViewHolder {

        SmallProductCardViewHolder(View itemView) {
            super(itemView);
        }

        public void setProduct(Product product) {
            SmallProductCardView smallProductCardView = (SmallProductCardView) itemView;
            smallProductCardView.setProduct(product);
        }
    }
}
