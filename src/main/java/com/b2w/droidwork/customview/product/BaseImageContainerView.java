/*
 * A RelativeLayout that inflates "view_product_image_container" and exposes its image carousel and
 * badge. setupGalleryRecyclerView gives the carousel a horizontal layout manager, and
 * setImageGalleryAdapter attaches a gallery adapter. A RecyclerView lays out no items until it has
 * a layout manager, so the setup call is needed for the adapter's images to show.
 */
package com.b2w.droidwork.customview.product;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.b2w.droidwork.IdentifierUtils;
import com.b2w.droidwork.adapter.product.image.ProductImageGalleryAdapter;

public class BaseImageContainerView extends RelativeLayout {
    private Context mContext;
    private IdentifierUtils mIdentifierUtils;
    protected ImageView mBadge;
    protected RecyclerView mImageGalleryRecyclerView;

    public BaseImageContainerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        mContext = context;
        mIdentifierUtils = IdentifierUtils.getInstance(context);

        init();
    }

    private void init() {
        LayoutInflater.from(mContext).inflate(mIdentifierUtils.getLayoutByIdentifier("view_product_image_container"), this, true);
        mImageGalleryRecyclerView = (RecyclerView) findViewById(mIdentifierUtils.getItemIdByIdentifier("product_image_carousel"));
        mBadge = (ImageView) findViewById(mIdentifierUtils.getItemIdByIdentifier("badge"));
    }

    public void setupGalleryRecyclerView() {
        // findViewById returns null when the layout has no carousel id, and the setup is then
        // skipped.
        if (mImageGalleryRecyclerView != null) {
            // Tells the RecyclerView that adapter content changes do not change its own size, so
            // it can skip relayout of itself.
            mImageGalleryRecyclerView.setHasFixedSize(true);
            mImageGalleryRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        }
    }

    public void setImageGalleryAdapter(ProductImageGalleryAdapter adapter) {
        mImageGalleryRecyclerView.setAdapter(adapter);
    }
}
