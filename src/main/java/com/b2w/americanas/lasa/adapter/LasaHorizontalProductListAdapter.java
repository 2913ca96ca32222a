/*
 * Binds products to card views in a RecyclerView, using a wide horizontal card when the list holds
 * exactly one product and regular cards otherwise. getItemViewType picks the kind,
 * onCreateViewHolder builds the matching card class, and onBindViewHolder passes the product at
 * the position to the holder. The holder's setProduct casts its item view to LasaProductCardView
 * for both kinds of card.
 */
package com.b2w.americanas.lasa.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.b2w.americanas.lasa.customview.LasaHorizontalProductCardView;
import com.b2w.americanas.lasa.customview.LasaProductCardView;
import com.b2w.americanas.lasa.model.offer.LasaProduct;

import java.util.ArrayList;
import java.util.List;

public class LasaHorizontalProductListAdapter
    extends RecyclerView.Adapter<LasaHorizontalProductListAdapter.LasaHorizontalProductCardViewHolder> {

  private static final int LASA_HORIZONTAL_CARD_VIEW = 0;
  private static final int LASA_CARD_VIEW = 1;

  private Context mContext;
  /**
   * The empty list is replaced by the constructor argument, and that list is held rather than
   * copied.
   */
  private List<LasaProduct> mProductList = new ArrayList<>();

  public LasaHorizontalProductListAdapter(Context context, List<LasaProduct> productList) {
    mContext = context;
    mProductList = productList;
  }

  /**
   * Keeps no references beyond the item view; binding goes through setProduct.
   */
  class LasaHorizontalProductCardViewHolder extends RecyclerView.ViewHolder {

    LasaHorizontalProductCardViewHolder(View itemView) {
      super(itemView);
    }

    public void setProduct(LasaProduct lasaProduct) {
      ((LasaProductCardView)itemView).setProduct(lasaProduct);
    }
  }

  @Override
  public LasaHorizontalProductCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return(viewType == LASA_HORIZONTAL_CARD_VIEW) ?
        new LasaHorizontalProductCardViewHolder(
            new LasaHorizontalProductCardView(mContext))
        :
        new LasaHorizontalProductCardViewHolder(
            new LasaProductCardView(mContext));
  }

  @Override
  public void onBindViewHolder(LasaHorizontalProductCardViewHolder holder, int position) {
    holder.setProduct(mProductList.get(position));
  }

  @Override
  public long getItemId(int position) {
    // Ids equal positions, so an id identifies a product only while the list order stays the same.
    return position;
  }

  @Override
  public int getItemCount() {
    return mProductList.size();
  }

  // A single product is shown as a wide horizontal card, several as regular cards.
  @Override
  public int getItemViewType(int position) {
    // The type depends on the list size, not the position: with 1 product, position 0 gets type 0;
    // with 3 products, every position gets type 1.
    return (getItemCount() == 1) ? LASA_HORIZONTAL_CARD_VIEW : LASA_CARD_VIEW;
  }
}
