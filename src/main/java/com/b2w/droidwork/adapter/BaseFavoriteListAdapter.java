/*
 * Drives a RecyclerView of favorites in which position 0 is a summary bar and every later position
 * is a product card. getItemViewType picks the row type, which then decides both the holder that
 * onCreateViewHolder builds and the branch that onBindViewHolder runs. Card rows map back to the
 * favorite list by subtracting getFavoriteCardOffset. Subclasses supply the card view. reload
 * swaps the list and the sort, then redraws every row.
 */
package com.b2w.droidwork.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.b2w.droidwork.adapter.base.BaseFavoriteRecyclerAdapter;
import com.b2w.droidwork.customview.card.product.FavoriteProductView;
import com.b2w.droidwork.customview.favorite.FavoriteTotalItemsBar;
import com.b2w.droidwork.model.enums.sort.ISortParams;
import com.b2w.droidwork.model.freight.Freight;
import com.b2w.droidwork.model.product.favorite.Favorite;
import com.b2w.droidwork.model.product.favorite.FavoriteList;

import rx.subjects.BehaviorSubject;

public abstract class BaseFavoriteListAdapter extends BaseFavoriteRecyclerAdapter<BaseFavoriteListAdapter.FavoriteListViewHolder> {

    protected static final int FAVORITE_TOP_BAR_TYPE = 0;
    protected static final int FAVORITE_CARD_TYPE = 1;

    protected Context mContext;
    private BehaviorSubject<Freight> mFreightSubject;

    public BaseFavoriteListAdapter( Context context, FavoriteList favoritelist,
                                    ISortParams sortParams, BehaviorSubject<Freight> freightSubject){

        super( context, favoritelist, sortParams );

        mFreightSubject = freightSubject;
        mFavoriteList = favoritelist;
        mContext = context;
    }

    abstract public class FavoriteListViewHolder extends RecyclerView.ViewHolder {
        public FavoriteListViewHolder(View itemView) {
            super(itemView);
        }
    }

    class FavoriteTotalItemsViewHolder extends FavoriteListViewHolder {
        public FavoriteTotalItemsViewHolder(View itemView) {
            super(itemView);
        }
    }

    class FavoriteCardViewHolder extends FavoriteListViewHolder {
        public FavoriteCardViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public FavoriteListViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Type 0 gets a total-items bar; any other view type falls through to the card view
        // supplied by the subclass.
        if (viewType == FAVORITE_TOP_BAR_TYPE) {
            return new FavoriteTotalItemsViewHolder(new FavoriteTotalItemsBar(mContext));
        }

        return new FavoriteCardViewHolder(getFavoriteCardView());
    }

    @Override
    public void onBindViewHolder(FavoriteListViewHolder holder, int position) {

        if (getItemViewType( position ) == FAVORITE_TOP_BAR_TYPE ) {

            ((FavoriteTotalItemsBar)holder.itemView).setFavoriteList( mFavoriteList );
        }

        if (FAVORITE_CARD_TYPE == getItemViewType( position ) ) {

            // Example: adapter position 3 with the default offset of 1 reads favorite index 2,
            // because adapter position 0 is taken by the top bar. resetView runs before the
            // markers because each marker is set only conditionally, so a recycled card would
            // otherwise keep the marks of the favorite it showed before.
            Favorite favorite = mFavoriteList.getFavoriteList().get( position - getFavoriteCardOffset() );

            ((FavoriteProductView)holder.itemView).resetView();
            ((FavoriteProductView)holder.itemView).setFavorite(favorite);

            // The lower-price marker needs both a price drop and a product in stock. Back-to-stock
            // is checked separately, so one card can get both markers.
            if (favorite.hasPriceOff() && favorite.getProduct().getStock())
                ((FavoriteProductView)holder.itemView).setLowerPrice();

            if ( favorite.hasBackToStock() )
                ((FavoriteProductView)holder.itemView).setBackToStock();

        }
    }

    /**
     * This offset must stay in step with getItemViewType and getItemCount, which both assume
     * exactly one header row.
     */
    protected int getFavoriteCardOffset() {
        return 1;
    }

    abstract public View getFavoriteCardView();

    @Override
    public int getItemViewType(int position)
    {
        if( position == 0 )
            return FAVORITE_TOP_BAR_TYPE;

        return FAVORITE_CARD_TYPE;
    }

    @Override
    public int getItemCount() {
        // Adds one row for the top bar, so an empty favorite list still shows the bar; a null list
        // shows no rows at all.
        return mFavoriteList == null ? 0 : mFavoriteList.size() + 1;
    }

    public void reload( FavoriteList favoriteList, ISortParams selectedSort ) {

        mFavoriteList = favoriteList;
        mSortParams = selectedSort;

        // A full refresh is used because both the card rows and the totals shown in the header bar
        // may change.
        notifyDataSetChanged();
    }

}
