/*
 * Lists the sellers of a product together with their freight, with the main partner first. Freight
 * arrives in two steps. setShowProgressBar clears any freight map and sets the spinner flag.
 * setFreight then installs a map keyed by partner id and turns the spinner off. Each of these
 * calls triggers a redraw, and getView shows freight for a partner only when the map holds that
 * partner's id.
 */
package com.b2w.droidwork.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.b2w.droidwork.DimensionUtils;
import com.b2w.droidwork.activity.MarketplacePartnerInfoActivity;
import com.b2w.droidwork.customview.product.marketplace.MarketplaceCellView;
import com.b2w.droidwork.model.freight.FreightProduct;
import com.b2w.droidwork.model.product.Product;
import com.b2w.droidwork.model.product.marketplace.Partner;

import java.util.HashMap;
import java.util.List;

public class ProductMarketplaceListAdapter extends BaseAdapter {

    private Context mContext;
    private Product mProduct;
    private List<Partner> mPartnerList;
    private HashMap<String, FreightProduct> mFreightResponseHashMap;
    private int mPadding;
    private boolean mShowProgressBar;

    public ProductMarketplaceListAdapter(Context context, Product product) {
        // The padding for all four sides of every cell is computed once from 16 by DimensionUtils.
        mPadding = DimensionUtils.dimenInPixels(context, 16);
        mContext = context;
        mProduct = product;
        mPartnerList = product.getMarketPlaceInfo().getPartnerList();
        // Inserts the main partner at index 0 of the list obtained from the product, so positions
        // after 0 hold the other partners.
        mPartnerList.add(0, mProduct.getMainPartner());
    }

    @Override
    public int getCount() {
        return mPartnerList.size();
    }

    @Override
    public Object getItem(int position) {
        return mPartnerList.get(position);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = new MarketplaceCellView(mContext);
            convertView.setPadding(mPadding, mPadding, mPadding, mPadding);
        }
        MarketplaceCellView marketplaceCellView = (MarketplaceCellView) convertView;
        Partner partner = (Partner) getItem(position);

        // Row 0 always shows the product's main partner, read again each time the row is bound.
        if(position == 0)
            partner = mProduct.getMainPartner();


        marketplaceCellView.setPartner(partner);

        if (mFreightResponseHashMap != null && mFreightResponseHashMap.containsKey(partner.getId()))
            marketplaceCellView.setFreight(mFreightResponseHashMap.get(partner.getId()));

        // Once a freight map is set, this step is skipped and the spinner flag is not applied to
        // the cell.
        if (mFreightResponseHashMap == null)
            marketplaceCellView.showProgressBar(mShowProgressBar);

        marketplaceCellView.setPartnerInfoActivityIntent(new Intent(mContext, MarketplacePartnerInfoActivity.class));

        return convertView;
    }

    public void setShowProgressBar(boolean showProgressBar) {
        mShowProgressBar = showProgressBar;
        mFreightResponseHashMap = null;
        notifyDataSetChanged();
    }


    public void setFreight(HashMap<String, FreightProduct> freight){
        mShowProgressBar = false;
        mFreightResponseHashMap = freight;
        notifyDataSetChanged();
    }
}
