/*
 * Shows one ListView row per offer, holding only the offer's description as its title.
 */
package com.b2w.americanas.lasa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.b2w.americanas.R;
import com.b2w.americanas.lasa.model.offer.LasaOffer;

import java.util.List;

public class LasaStoreOfferAdapter extends BaseAdapter {

  private Context mContext;
  private List<LasaOffer> mData;

  public LasaStoreOfferAdapter(Context context, List<LasaOffer> data) {
    mContext = context;
    mData = data;
  }

  @Override
  public int getCount() {
    // A null list gives zero rows, so getItem is not called.
    return (mData == null) ? 0 : mData.size();
  }

  @Override
  public LasaOffer getItem(int i) {
    return mData.get(i);
  }

  @Override
  public long getItemId(int i) {
    return 0;
  }

  @Override
  public View getView(int position, View view, ViewGroup parent) {
    // A new row is inflated on every call, so the convertView passed in is overwritten rather than
    // reused.
    view = LayoutInflater.from(mContext).inflate(R.layout.item_lasa_store_offer, parent, false);
    TextView title = (TextView) view.findViewById(R.id.lasa_store_offer_title);
    LasaOffer lasaOffer = getItem(position);

    title.setText(lasaOffer.getDescription());

    return view;
  }
}
