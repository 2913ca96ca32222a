/*
 * Base RecyclerView adapter for favorites. The constructor hands the list to a new FavoriteRealm
 * through initFavoriteItemList and then sorts it by the given parameters. Subclasses can re-sort
 * it later with sort.
 */
package com.b2w.droidwork.adapter.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.b2w.droidwork.database.FavoriteRealm;
import com.b2w.droidwork.model.enums.sort.ISortParams;
import com.b2w.droidwork.model.product.favorite.FavoriteList;

abstract public class BaseFavoriteRecyclerAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

    protected FavoriteList mFavoriteList;
    protected ISortParams mSortParams;
    protected Context mContext;
    protected FavoriteRealm mFavoriteDatabase;

    public BaseFavoriteRecyclerAdapter(Context context, final FavoriteList items, ISortParams sortParams) {
        mContext = context;
        mFavoriteList = items;
        mSortParams = sortParams;
        mFavoriteDatabase = new FavoriteRealm();
        mFavoriteDatabase.initFavoriteItemList(mFavoriteList);
        mFavoriteList.sort(sortParams);
    }

    @Override
    public int getItemCount() {
        return mFavoriteList == null ? 0 : mFavoriteList.getFavoriteList().size();
    }

    /**
     * Reorders the list without calling any notify method, so refreshing the view is left to the
     * caller.
     */
    protected void sort(ISortParams sortParams) {
        mFavoriteList.sort(sortParams);
    }
}
