/*
 * Lists the product's main partner followed by its marketplace partners as selectable cells, with
 * a single selected position that starts at the first row. The constructor copies the marketplace
 * partners and inserts the main partner at index 0, so that partner is selected by default. A tap
 * in a view holder stores the tapped position, reports the cell to the handler and rebinds every
 * row, so only the new row gets the selected layout. Once setFreight supplies a map keyed by
 * partner id, each bound cell shows that partner's freight and is disabled when its freight time
 * is 0.
 */
package com.b2w.droidwork.adapter.product.marketplace;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.b2w.droidwork.activity.MarketplacePartnerInfoActivity;
import com.b2w.droidwork.customview.product.marketplace.MarketplaceCellView;
import com.b2w.droidwork.model.freight.FreightProduct;
import com.b2w.droidwork.model.product.Product;
import com.b2w.droidwork.model.product.marketplace.Partner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MarketplacePartnerOptionsListAdapter extends RecyclerView.Adapter<MarketplacePartnerOptionsListAdapter.MarketplaceCellViewHolder> {

    private Context mContext;
    private Boolean mShowProgressBar = false;
    /**
     * Index into mPartnerList of the selected row; 0 is the main partner because the constructor
     * places it first.
     */
    private Integer mSelectedPos = 0;
    private List<Partner> mPartnerList;
    private Product mProduct;
    private MarketplaceCellHandler mMarketplaceCellHandler;
    /**
     * Null until setFreight is called; while null, cells are bound without freight and stay
     * enabled.
     */
    private Map<String, FreightProduct> mFreightProductMap;

    public MarketplacePartnerOptionsListAdapter(final Context context, final Product product, MarketplaceCellHandler marketplaceCellHandler) {
        mPartnerList = new ArrayList<Partner>();
        mContext = context;
        mProduct = product;
        mPartnerList.addAll(mProduct.getMarketPlaceInfo().getPartnerList());
        // Inserting at 0 after addAll shifts each marketplace partner up by one, e.g. partners [A,
        // B] become [main, A, B].
        mPartnerList.add(0, mProduct.getMainPartner());
        mMarketplaceCellHandler = marketplaceCellHandler;
    }

    @Override
    public MarketplaceCellViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MarketplaceCellViewHolder(new MarketplaceCellView(mContext));
    }

    @Override
    public void onBindViewHolder(MarketplaceCellViewHolder holder, int position) {
        Partner partner = mPartnerList.get(position);
        MarketplaceCellView marketPlaceCellView = (MarketplaceCellView) holder.itemView;

        // Both branches run on every bind because a recycled cell may still carry the selected or
        // plain layout of the row it showed before.
        Boolean selected = (mSelectedPos == position);
        marketPlaceCellView.setSelected(selected);

        if (selected) {
            marketPlaceCellView.changeLayoutSelected();
        } else {
            marketPlaceCellView.resetLayout();
        }

        marketPlaceCellView.setPartner(partner);
        Intent it = new Intent(mContext, MarketplacePartnerInfoActivity.class);
        marketPlaceCellView.setPartnerInfoActivityIntent(it);

        // Reset on each bind so a recycled cell disabled for an earlier row with freight time 0
        // starts out enabled again.
        marketPlaceCellView.setEnabled(true);

        if (mFreightProductMap != null) {
            marketPlaceCellView.setFreight(mFreightProductMap.get(mPartnerList.get(position).getId()));
            if(mFreightProductMap.get(mPartnerList.get(position).getId()).getFreightTime() == 0) {
                marketPlaceCellView.setEnabled(false);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mPartnerList.size();
    }

    public void showProgressBar(Boolean show) {
        mShowProgressBar = show;
        notifyDataSetChanged();
    }

    public void setFreight(Map<String, FreightProduct> freightProductMap) {
        mFreightProductMap = freightProductMap;
        notifyDataSetChanged();
    }

    public Partner getSelectedPartner() {
        // Returns the partner at the stored selected position, which is 0 until a cell is tapped.
        return mPartnerList != null ? mPartnerList.get(mSelectedPos) : new Partner();
    }

    class MarketplaceCellViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public MarketplaceCellViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is stored before the handler runs, so a handler that calls
            // getSelectedPartner gets the tapped partner; the full rebind then clears the old
            // selected row.
            mSelectedPos = getPosition();
            mMarketplaceCellHandler.onPartnerCellSelected((MarketplaceCellView)itemView);
            notifyDataSetChanged();
        }
    }

    public interface MarketplaceCellHandler {
        void onPartnerCellSelected(MarketplaceCellView marketplaceCellView);
    }
}
