/*
 * Binds a list of cross-sell items into recycled card rows, each with a name, an image, a
 * struck-through old price, a price, a rating and a checkbox. Each row's holder keeps one checkbox
 * listener that writes the checked state into the item currently bound and then notifies the
 * callback, so the item objects carry the selection. Tapping a row opens a product screen through
 * the intent given at construction.
 */
package com.b2w.droidwork.customview.crosssell;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.b2w.droidwork.IdentifierUtils;
import com.b2w.droidwork.model.product.crosssell.CrossSellItem;
import com.b2w.droidwork.network.B2WPicasso;

import java.util.List;

public class CrossSellListAdapter extends BaseAdapter {

    protected Context mContext;
    protected List<CrossSellItem> mCrossSellItemList;
    protected IdentifierUtils mIdentifierUtils;
    protected CrossSellItemSelectCallback mCallback;
    protected Intent mProductActivityIntent;

    public CrossSellListAdapter(Context context, List<CrossSellItem> crossSellItemList, CrossSellItemSelectCallback callback, Intent productActivityIntent) {
        mContext = context;
        mCrossSellItemList = crossSellItemList;
        mIdentifierUtils = IdentifierUtils.getInstance(context);
        mCallback = callback;
        mProductActivityIntent = productActivityIntent;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return mCrossSellItemList == null ? 0 : mCrossSellItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return mCrossSellItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id does not follow an item if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CrossSellItem crossSellItem = (CrossSellItem) getItem(position);

        CrossSellItemViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(mIdentifierUtils.getLayoutByIdentifier("item_cross_sell_card_view"), parent, false);
            // The holder is built only on inflation; its item is updated on every bind.
            viewHolder = new CrossSellItemViewHolder(convertView, crossSellItem);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CrossSellItemViewHolder) convertView.getTag();
        }

        viewHolder.mProductName.setText(crossSellItem.getName());

        B2WPicasso.with(mContext)
                .load(crossSellItem.getImage()).fit().into(viewHolder.mImageView);

        // The prices are cleared when the item lacks them.
        if (crossSellItem.hasPriceFrom()) {
            viewHolder.mPriceFrom.setText(crossSellItem.getPriceFrom().prettyPrint());
        } else {
            viewHolder.mPriceFrom.setText("");
        }
        if (crossSellItem.hasPrice()) {
            viewHolder.mPrice.setText(crossSellItem.getPrice().prettyPrint());
        } else {
            viewHolder.mPrice.setText("");
        }

        // Must be set before the listener is reattached, so a later tap updates the item now
        // bound, not the one the recycled row first showed.
        viewHolder.mCrossSellItem = crossSellItem;
        // Detaching first keeps setChecked from firing the listener while a recycled row is
        // restored, which would otherwise write the state into an item and call the callback
        // without any user tap.
        viewHolder.mSelectedCheckBox.setOnCheckedChangeListener(null);
        viewHolder.mSelectedCheckBox.setChecked(crossSellItem.isSelected());
        viewHolder.mSelectedCheckBox.setOnCheckedChangeListener(viewHolder.mOnCheckedChangeListener);

        viewHolder.mRatingBar.setRating(crossSellItem.getRating().floatValue());

        // A fresh listener on each bind captures this position's item, replacing any listener left
        // by a recycled row.
        convertView.setOnClickListener(onCrossSellItemClick(crossSellItem));

        return convertView;
    }

    /**
     * Reuses the single intent passed in, so each tap overwrites its productId extra with this
     * item's id before starting the activity.
     */
    private View.OnClickListener onCrossSellItemClick(final CrossSellItem crossSellItem) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("productId", crossSellItem.getId());
                mProductActivityIntent.putExtras(bundle);
                mContext.startActivity(mProductActivityIntent);
            }
        };
    }

    /**
     * Non-static so it can use the adapter's identifier lookup and callback; built once per
     * inflated row and stored as the row's tag.
     */
    class CrossSellItemViewHolder {

        TextView mProductName;
        ImageView mImageView;
        TextView mPriceFrom;
        TextView mPrice;
        RatingBar mRatingBar;
        CheckBox mSelectedCheckBox;
        CrossSellItem mCrossSellItem;
        CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener;

        public CrossSellItemViewHolder(View convertView, final CrossSellItem crossSellItem) {
            mProductName = (TextView) convertView.findViewById(mIdentifierUtils.getItemIdByIdentifier("cross_sell_product_name"));
            mImageView = (ImageView) convertView.findViewById(mIdentifierUtils.getItemIdByIdentifier("cross_sell_product_image"));
            mPriceFrom = (TextView) convertView.findViewById(mIdentifierUtils.getItemIdByIdentifier("cross_sell_product_price_from"));
            mPrice = (TextView) convertView.findViewById(mIdentifierUtils.getItemIdByIdentifier("cross_sell_product_price"));
            mRatingBar = (RatingBar) convertView.findViewById(mIdentifierUtils.getItemIdByIdentifier("cross_sell_product_rating"));
            mSelectedCheckBox = (CheckBox) convertView.findViewById(mIdentifierUtils.getItemIdByIdentifier("cross_sell_product_selected"));

            // Set once at inflation because the flag stays on the reused view; it draws the old
            // price struck through.
            mPriceFrom.setPaintFlags(mPriceFrom.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            mCrossSellItem = crossSellItem;
            // Reads mCrossSellItem when it fires rather than capturing the constructor argument,
            // so rebinding only needs to swap that field.
            mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    mCrossSellItem.setSelected(isChecked);
                    mCallback.onItemCheckedChanged();
                }
            };
            mSelectedCheckBox.setOnCheckedChangeListener(mOnCheckedChangeListener);

        }
    }

}
