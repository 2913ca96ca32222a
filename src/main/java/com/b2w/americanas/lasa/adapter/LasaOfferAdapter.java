/*
 * Shows one ListView row per product with its name, current price, an optional original price and
 * its first image. getView inflates item_lasa_offer only for new rows and keeps their child views
 * in a ViewHolder stored as the view's tag, so recycled rows skip the lookups. Each bind sets
 * visibility in both directions, because a recycled row still carries the state of the product it
 * showed before.
 */
package com.b2w.americanas.lasa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.b2w.americanas.R;
import com.b2w.americanas.lasa.model.offer.LasaMedia;
import com.b2w.americanas.lasa.model.offer.LasaProduct;
import com.b2w.droidwork.network.B2WPicasso;

import java.util.List;

public class LasaOfferAdapter extends BaseAdapter {

  private Context mContext;
  private List<LasaProduct> mData;

  /**
   * Filled once when a row is inflated and read back through the view's tag.
   */
  class ViewHolder {
    ImageView imageView;
    TextView title;
    TextView price;
    TextView priceFrom;
    TextView placeHolderImageNotFound;
  }

  public LasaOfferAdapter(Context context, List<LasaProduct> data) {
    mContext = context;
    mData = data;
  }

  @Override
  public int getCount() {
    // A null list gives zero rows, so getItem is not called.
    return (mData == null) ? 0 : mData.size();
  }

  @Override
  public LasaProduct getItem(int i) {
    return mData.get(i);
  }

  @Override
  public long getItemId(int i) {
    return 0;
  }

  @Override
  public View getView(int position, View view, ViewGroup parent) {
    ViewHolder holder;

    if (view == null) {
      holder = new ViewHolder();
      // Passing the parent with attachToRoot false gives the row the parent's layout params while
      // leaving attachment to the list.
      view = LayoutInflater.from(mContext).inflate(R.layout.item_lasa_offer, parent, false);
      holder.imageView = (ImageView) view.findViewById(R.id.lasa_offer_icon);
      holder.placeHolderImageNotFound = (TextView) view.findViewById(R.id.lasa_offer_icon_not_found);
      holder.priceFrom = (TextView) view.findViewById(R.id.lasa_offer_price_from);
      holder.title = (TextView) view.findViewById(R.id.lasa_offer_title);
      holder.price = (TextView) view.findViewById(R.id.lasa_offer_price);
      view.setTag(holder);
    } else {
      holder = (ViewHolder) view.getTag();
    }

    LasaProduct lasaProduct = getItem(position);

    holder.title.setText(lasaProduct.getName());

    // The GONE branch matters for recycled rows: a row that last showed a product with an original
    // price would otherwise keep showing it.
    if (lasaProduct.hasOriginalPrice()) {
      holder.priceFrom.setText(lasaProduct.getOriginalPrice().prettyPrint());
      holder.priceFrom.setVisibility(View.VISIBLE);
    } else {
      holder.priceFrom.setVisibility(View.GONE);
    }
    holder.price.setText(lasaProduct.getCurrentPrice().prettyPrint());

    if (lasaProduct.hasImage()) {
      // Only the first media entry is loaded, cast to LasaMedia; the placeholder drawable shows
      // until the image arrives.
      B2WPicasso.with(mContext).load(((LasaMedia) lasaProduct.getMedias().get(0)).getUrl())
          .placeholder(R.drawable.image_view_placeholder)
          .into(holder.imageView);
      holder.imageView.setVisibility(View.VISIBLE);
      holder.placeHolderImageNotFound.setVisibility(View.GONE);
    } else {
      // INVISIBLE keeps the image's space in the layout while the not-found text is shown.
      holder.imageView.setVisibility(View.INVISIBLE);
      holder.placeHolderImageNotFound.setVisibility(View.VISIBLE);
    }

    return view;
  }
}
