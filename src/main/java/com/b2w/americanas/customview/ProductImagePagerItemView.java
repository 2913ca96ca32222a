/*
 * Shows one product image in a pager, loaded from a URL through the shared Picasso wrapper with a
 * placeholder until it arrives. When the product is out of stock, the bitmap is turned to
 * grayscale before it is set on this view.
 */
package com.b2w.americanas.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.b2w.americanas.R;
import com.b2w.droidwork.DrawingUtils;
import com.b2w.droidwork.network.B2WPicasso;
import com.squareup.picasso.Transformation;

public class ProductImagePagerItemView extends ImageView {
    public ProductImagePagerItemView(Context context) {
        this(context, null);
    }

    public ProductImagePagerItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUrl(final String productUrl, final boolean stockAvailable) {
        B2WPicasso.with(getContext())
                .load(productUrl)
                .skipMemoryCache()
                .placeholder(R.drawable.image_view_placeholder)
                .transform(new Transformation() {
                    @Override
                    public Bitmap transform(Bitmap source) {
                        // Out-of-stock products get a grayscale copy from DrawingUtils, and
                        // in-stock products get the source bitmap back unchanged.
                        return !stockAvailable ?
                                DrawingUtils
                                        .getInstance(getContext())
                                        .drawGrayScaleImage(source) :
                                source;
                    }

                    @Override
                    public String key() {
                        return "noSaturImg";
                    }
                })
                .into(this);
    }

}
