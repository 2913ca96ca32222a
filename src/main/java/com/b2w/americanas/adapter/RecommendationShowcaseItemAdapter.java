/*
 * RecyclerView adapter for a recommendation showcase. setShowcase appends the result's products to
 * an internal ProductList and refreshes it. Each row is a ShowcaseProductCardView bound with its
 * product and the showcase name given at construction.
 */
package com.b2w.americanas.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.b2w.americanas.customview.recommendation.ShowcaseProductCardView;
import com.b2w.droidwork.model.product.Product;
import com.b2w.droidwork.model.product.ProductList;
import com.b2w.droidwork.model.recommendation.ShowcaseResult;

public class RecommendationShowcaseItemAdapter extends RecyclerView.Adapter<RecommendationShowcaseItemAdapter.RecommendationShowcaseItemViewHolder>  {
    /**
     * Starts empty, so the adapter shows no rows until setShowcase is called.
     */
    private ProductList mProductList = new ProductList();
    protected Context mContext;
    /**
     * Same name for every card this adapter binds.
     */
    private String mShowCaseName;

    public RecommendationShowcaseItemAdapter(Context context, String showCaseName) {
        this.mContext = context;
        mShowCaseName = showCaseName;
    }

    @Override
    public RecommendationShowcaseItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecommendationShowcaseItemViewHolder(new ShowcaseProductCardView(mContext));
    }

    @Override
    public void onBindViewHolder(RecommendationShowcaseItemViewHolder holder, int position) {
        holder.setShowcaseProduct(mProductList.get(position));
    }

    @Override
    public int getItemCount() {
        return mProductList.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves.
        return position;
    }

    public void setShowcase(ShowcaseResult showcaseResult){
        // Appends: a second call adds to the rows already shown instead of replacing them.
        mProductList.addAll(showcaseResult.getProductList());
        this.notifyDataSetChanged();
    }

    class RecommendationShowcaseItemViewHolder extends RecyclerView.ViewHolder{

        RecommendationShowcaseItemViewHolder(View itemView) {
            super(itemView);
        }

        void setShowcaseProduct(Product product){
            // The cast holds because onCreateViewHolder only ever builds ShowcaseProductCardView
            // items.
            ShowcaseProductCardView showcaseProductCardView = (ShowcaseProductCardView)itemView;
            showcaseProductCardView.setShowcaseProductResult(product, mShowCaseName);
        }
    }
}
