/*
 * A RelativeLayout that inflates "view_product_favorite_status" into itself and shows a status
 * line for a favorite whose state has changed. setProductStateChanged picks the text, icon and
 * tint by resource name. It shows a price-drop message when the favorite reports a price cut and
 * the product is in stock, and a back-in-stock message otherwise. For an unchanged favorite
 * nothing is touched, so the container and divider keep the visibility the layout gives them.
 */
package com.b2w.droidwork.customview.product;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.b2w.droidwork.IdentifierUtils;
import com.b2w.droidwork.model.product.favorite.Favorite;

public class BaseFavoriteStatusView extends RelativeLayout{
    private Context mContext;
    private IdentifierUtils mIdentifierUtils;
    protected TextView mProductStateChanged;
    protected ImageView mImageStatusChanged;

    public BaseFavoriteStatusView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        mContext = context;
        mIdentifierUtils = IdentifierUtils.getInstance(context);

        init();
    }

    private void init() {
        // The layout is attached to this view, so the findViewById calls here and in
        // setProductStateChanged search it.
        LayoutInflater.from(mContext).inflate(mIdentifierUtils.getLayoutByIdentifier("view_product_favorite_status"), this, true);

        mProductStateChanged = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("state_changed"));
        mImageStatusChanged = (ImageView) findViewById(mIdentifierUtils.getItemIdByIdentifier("image_state_changed"));
    }

    public void setProductStateChanged(Favorite favorite) {
        View stateChangedContainer = findViewById(mIdentifierUtils.getItemIdByIdentifier("state_changed_container"));
        View divider = findViewById(mIdentifierUtils.getItemIdByIdentifier("product_state_changed_divider"));

        if (favorite.hasChanged()) {
            // A price cut on a product whose getStock is false falls to the back-in-stock branch.
            if (favorite.hasPriceOff() && favorite.getProduct().getStock()) {
                mProductStateChanged.setText(mIdentifierUtils.getStringByIdentifier("label_price_off"));
                mImageStatusChanged.setImageDrawable(mIdentifierUtils.getDrawableByIdentifier("ic_lower_price"));
                mImageStatusChanged.setColorFilter(mIdentifierUtils.getColorByIdentifier("favorite_lower_price"));
                mImageStatusChanged.setVisibility(VISIBLE);
            } else {
                mProductStateChanged.setText(mIdentifierUtils.getStringByIdentifier("label_back_to_stock"));
                mImageStatusChanged.setImageDrawable(mIdentifierUtils.getDrawableByIdentifier("ic_back_to_stock"));
                mImageStatusChanged.setColorFilter(mIdentifierUtils.getColorByIdentifier("favorite_back_to_stock"));
                mImageStatusChanged.setVisibility(VISIBLE);
            }

            // Divider and container are only ever made visible here; a later call with an
            // unchanged favorite does not hide them again.
            divider.setVisibility(VISIBLE);
            stateChangedContainer.setVisibility(VISIBLE);
        }
    }
}
