/*
 * Feeds a ListView with two rows per offer: a banner row showing the offer description and a row
 * showing its horizontal product list. getCount doubles the offer count, getItemViewType picks the
 * row kind from the position's parity, and getView halves the position to find the offer.
 * Declaring two view types makes the list recycle each kind separately, so a view handed back for
 * reuse has the class the create method casts it to. Banner rows are reported as disabled, so only
 * product-list rows respond to clicks.
 */
package com.b2w.americanas.lasa.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.b2w.americanas.R;
import com.b2w.americanas.lasa.customview.LasaHighlightBannerView;
import com.b2w.americanas.lasa.customview.LasaHorizontalProductListView;
import com.b2w.americanas.lasa.model.offer.LasaOffer;

import java.util.List;

public class LasaAdapter extends ArrayAdapter<View> {

  private static final int SECTION = 0;
  private static final int ITEM_PAGER = 1;
  private static final int MAX_VIEW_TYPE_COUNT = 2;

  private List<LasaOffer> mData;
  /**
   * Field initializers run after the ArrayAdapter constructor, so getContext() already returns the
   * context passed in; the cast truncates the dimension to whole pixels.
   */
  private final int PADDING_MEDIUM = (int) getContext().getResources().getDimension(R.dimen.padding_medium);
  private Context mContext;

  public LasaAdapter(Context context, List<LasaOffer> data) {
    // The layout resource only satisfies the ArrayAdapter constructor; getView is overridden and
    // builds its own views.
    super(context, android.R.layout.simple_list_item_1);
    mData = data;
    mContext = context;
  }

  @Override
  public boolean areAllItemsEnabled() {
    return false;
  }

  @Override
  public boolean isEnabled(int position) {
    // Example: position 4 is a banner and is disabled, position 5 is a product list and is
    // enabled.
    return (getItemViewType(position) != SECTION);
  }

  // Each offer takes two rows: its title at the even position, its product list at the odd one.
  @Override
  public int getItemViewType(int position) {
    return (position % 2 == 0) ? SECTION : ITEM_PAGER;
  }

  @Override
  public int getViewTypeCount() {
    return MAX_VIEW_TYPE_COUNT;
  }

  @Override
  public int getCount() {
    // A null list gives zero rows; three offers give six rows, positions 0 to 5.
    return (mData == null) ? 0 : mData.size() * 2;
  }

  @Override
  public long getItemId(int pos) {
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    int curType = getItemViewType(position);

    if (curType == SECTION) {
      // Integer division maps both rows of a pair to one offer: positions 6 and 7 both read offer
      // 3.
      convertView = createOfferTitle(convertView, mData.get(position / 2));
    } else if (curType == ITEM_PAGER) {
      convertView = createHorizontalProductList(convertView, mData.get(position / 2));
    }

    return convertView;
  }

  private View createHorizontalProductList(View convertView, LasaOffer lasaOffer) {

    // The cast relies on the list recycling views per view type, so a non-null view here was built
    // by this method.
    LasaHorizontalProductListView lasaProductCardView = (LasaHorizontalProductListView) convertView;

    // A recycled view gets the product list of the offer it now shows.
    if(lasaProductCardView == null){
      lasaProductCardView = new LasaHorizontalProductListView(mContext);
    }
    lasaProductCardView.setProductList(lasaOffer.getItems());

    return lasaProductCardView;
  }

  private View createOfferTitle(View convertView, LasaOffer lasaOffer) {

    LasaHighlightBannerView lasaHighlightBannerView = (LasaHighlightBannerView) convertView;

    // Padding is applied only when the banner is created; a recycled banner keeps the padding it
    // was built with.
    if(lasaHighlightBannerView == null){
      lasaHighlightBannerView = new LasaHighlightBannerView(mContext);
      lasaHighlightBannerView.setPadding(PADDING_MEDIUM, PADDING_MEDIUM, PADDING_MEDIUM,
          PADDING_MEDIUM);
    }

    lasaHighlightBannerView.setTitle(lasaOffer.getDescription());

    return lasaHighlightBannerView;
  }

}
