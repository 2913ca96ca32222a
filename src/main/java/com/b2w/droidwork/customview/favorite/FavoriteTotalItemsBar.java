/*
 * Shows one line of text giving how many products a favorite list holds. The layout and the
 * TextView are looked up by name through IdentifierUtils at construction, so setFavoriteList must
 * be called afterwards to fill in the text.
 */
package com.b2w.droidwork.customview.favorite;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.b2w.droidwork.IdentifierUtils;
import com.b2w.droidwork.model.product.favorite.FavoriteList;

public class FavoriteTotalItemsBar extends RelativeLayout {

    private TextView mTotalTextView;

    private IdentifierUtils mIdentifierUtils;

    public FavoriteTotalItemsBar(Context context) {
        this(context, null);
    }

    /**
     * Constructor associated to Layout
     *
     * @param context {@link Context}
     * @param attrs   {@link AttributeSet}
     */
    public FavoriteTotalItemsBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mIdentifierUtils = IdentifierUtils.getInstance(getContext());
        LayoutInflater
                .from(getContext())
                .inflate(mIdentifierUtils.getLayoutByIdentifier("view_total_favorite_items"), this, true);
        mTotalTextView = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("favorite_total_text_view"));
    }

    public void setFavoriteList(FavoriteList favoriteList) {
        // The size is passed twice: once to pick the plural form and once as the format argument,
        // so one item and five items get different wording.
        mTotalTextView.setText(mIdentifierUtils.getQuantityStringIdByIdentifier("favorite_total_products", favoriteList.size(), favoriteList.size()));
    }
}
