/*
 * Lists stores under section headers in a ListView. The constructor builds a fixed mixed list of
 * header Strings and LasaStore objects, and every later call reads from it. getItemViewType tells
 * rows apart by the element's class, isEnabled makes only store rows clickable, and getView sends
 * each position to createItem or createSection. Declaring two view types keeps recycled store rows
 * apart from header rows.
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
import com.b2w.americanas.lasa.model.store.LasaStore;

import java.util.ArrayList;
import java.util.List;

public class StoreListAdapter extends BaseAdapter {

  private static final int SECTION = 0;
  private static final int ITEM = 1;
  private static final int MAX_VIEW_TYPE_COUNT = 2;

  private Context mContext;
  /**
   * Holds header Strings and LasaStore objects in display order; the class of each element decides
   * its row kind.
   */
  private List<Object> mContents = new ArrayList<>();

  class ViewHolder {
    ImageView storeIc;
    TextView storeTitle;
    TextView storeDistrict;
  }

  public StoreListAdapter(Context context, List<LasaStore> lasaStoreList) {
    mContext = context;
    createContentToShow(lasaStoreList);
  }

  // Builds the rows: section titles (String) followed by their stores, new stores first.
  private void createContentToShow(List<LasaStore> stores) {
    List<Object> newStore = new ArrayList<>();
    List<Object> otherStore = new ArrayList<>();

    for (LasaStore lasaStore : stores) {
      if (lasaStore.isNewStore()) {
        newStore.add(lasaStore);
      } else {
        otherStore.add(lasaStore);
      }
    }

    // The new-store header is added only when a new store exists, while the near-store header is
    // always added, even with no other stores. Example: stores A (new), B and C give five rows:
    // new header, A, near header, B, C; with no new store the rows are near header, B, C.
    if (!newStore.isEmpty()) {
      mContents.add(mContext.getString(R.string.lasa_new_store));
      mContents.addAll(newStore);
    }

    mContents.add(mContext.getString(R.string.lasa_near_store));
    mContents.addAll(otherStore);
  }

  @Override
  public int getCount() {
    return mContents.size();
  }

  @Override
  public LasaStore getItem(int i) {
    // Only positions holding a store can be read this way; header positions hold a String.
    return (LasaStore) mContents.get(i);
  }

  @Override
  public int getItemViewType(int position) {
    return (mContents.get(position) instanceof LasaStore) ? ITEM : SECTION;
  }

  @Override
  public boolean areAllItemsEnabled() {
    return false;
  }

  @Override
  public boolean isEnabled(int position) {
    // Header rows hold a String, so they report as disabled and cannot be clicked.
    return (getItemViewType(position) == ITEM);
  }

  @Override
  public int getViewTypeCount() {
    return MAX_VIEW_TYPE_COUNT;
  }

  @Override
  public long getItemId(int i) {
    return i;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    return (getItemViewType(position) == ITEM) ? createItem(position, convertView, parent)
        : createSection(position, convertView, parent);
  }

  private View createItem(int position, View convertView, ViewGroup parent) {
    ViewHolder holder;

    // A non-null convertView here comes from a store row, because recycling is per view type, so
    // its tag holds a ViewHolder.
    if (convertView == null) {
      holder = new ViewHolder();
      convertView = LayoutInflater.from(mContext).inflate(R.layout.item_store_info, parent, false);
      holder.storeTitle = (TextView) convertView.findViewById(R.id.store_title);
      holder.storeDistrict = (TextView) convertView.findViewById(R.id.store_district);
      holder.storeIc = (ImageView) convertView.findViewById(R.id.ic_store_type);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    LasaStore lasaStore = (LasaStore) mContents.get(position);

    holder.storeTitle.setText(lasaStore.getName());
    holder.storeDistrict.setText(lasaStore.getSnippetInfo());
    // The icon is a resource id from the store, applied as the background rather than the image
    // source.
    holder.storeIc.setBackgroundResource(lasaStore.getListIcon());

    return convertView;
  }

  private View createSection(int position, View convertView, ViewGroup parent) {
    // Header rows are inflated anew on every call and ignore convertView.
    View retval = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
    TextView textView = (TextView) retval.findViewById(android.R.id.text1);

    textView.setText((CharSequence) mContents.get(position));

    return retval;
  }

}
