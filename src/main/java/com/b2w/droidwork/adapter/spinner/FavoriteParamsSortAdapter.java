package com.b2w.droidwork.adapter.spinner;

import android.content.Context;

import com.b2w.droidwork.model.enums.sort.FavoriteListSortParams;

/**
 * Sort spinner of the favorites list: the sort adapter over the favorite sort options.
 */
public class FavoriteParamsSortAdapter extends ParamsSortAdapter {

    public FavoriteParamsSortAdapter(Context context, FavoriteListSortParams[] sortParams) {
        super(context, sortParams);
    }
}
