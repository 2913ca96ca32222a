/*
 * Plugs FavoriteProductCardView cards into the shared favorites adapter, reporting one view type
 * for every row and no offset before the first card.
 */
package com.b2w.americanas.adapter;

import android.content.Context;
import android.view.View;

import com.b2w.americanas.customview.card.product.FavoriteProductCardView;
import com.b2w.droidwork.adapter.BaseFavoriteListAdapter;
import com.b2w.droidwork.model.enums.sort.ISortParams;
import com.b2w.droidwork.model.freight.Freight;
import com.b2w.droidwork.model.product.favorite.FavoriteList;

import rx.subjects.BehaviorSubject;

public class FavoriteListAdapter extends BaseFavoriteListAdapter {

    public FavoriteListAdapter(Context context, FavoriteList database, ISortParams sortItem, BehaviorSubject<Freight> freightSubject) {
        super(context, database, sortItem, freightSubject);
    }

    @Override
    public View getFavoriteCardView() {
        return new FavoriteProductCardView(mContext);
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports type 1, so all rows are favorite cards.
        return 1;
    }

    @Override
    protected int getFavoriteCardOffset() {
        // Zero offset: favorite cards start at position 0, with no other rows before them.
        return 0;
    }

    @Override
    public int getItemCount() {
        // A null favorites list counts as empty.
        return mFavoriteList == null ? 0 : mFavoriteList.size();
    }
}
