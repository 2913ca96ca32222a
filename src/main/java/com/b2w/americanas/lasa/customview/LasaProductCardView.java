/*
 * Clickable product card that shows a LasaProduct's name, price and first image, and opens
 * LasaProductActivity with that product when tapped. The constructor hands a layout resource to
 * BaseCardView and then looks up child views by id, so any layout passed in, as by the horizontal
 * subclass, must contain the same ids. The card does nothing on tap until setProduct supplies a
 * product.
 */
package com.b2w.americanas.lasa.customview;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.b2w.americanas.R;
import com.b2w.americanas.customview.card.BaseCardView;
import com.b2w.americanas.lasa.activity.LasaProductActivity;
import com.b2w.americanas.lasa.model.offer.LasaMedia;
import com.b2w.americanas.lasa.model.offer.LasaProduct;
import com.b2w.droidwork.network.B2WPicasso;

public class LasaProductCardView extends BaseCardView {
    private TextView mName;
    private TextView mPrice;
    private TextView mInstallment;
    private ImageView mImageView;
    private TextView mPlaceHolderImageNotFound;

    private LasaProduct mProduct;

    public LasaProductCardView(Context context) {
        this(context, null, R.layout.view_card_lasa);
    }

    public LasaProductCardView(Context context, AttributeSet attrs, int layoutResource) {
        super(context, attrs, layoutResource);
        init();
    }

    private void init() {
        mName = (TextView) findViewById(R.id.lasa_card_product_name);
        mPrice = (TextView) findViewById(R.id.lasa_card_product_price);
        mImageView = (ImageView) findViewById(R.id.lasa_card_product_image);
        mPlaceHolderImageNotFound = (TextView) findViewById(R.id.lasa_offer_icon_not_found);
        mInstallment = (TextView) findViewById(R.id.lasa_card_product_installments);

        setOnClickListener(onProductCardClicked());
    }

    private OnClickListener onProductCardClicked() {
        return new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps before setProduct is called are ignored because mProduct is still null.
                if (mProduct != null) {
                    Intent intent = new Intent(getContext(), LasaProductActivity.class);
                    intent.putExtra("product", mProduct);
                    getContext().startActivity(intent);
                }
            }
        };
    }

    /**
     * product must not be null. With an image, the first media entry, cast to LasaMedia, is loaded
     * with a placeholder. Without one, the ImageView is collapsed with GONE and the not-found
     * label is made visible in its place.
     */
    public void setProduct(LasaProduct product) {
        this.mProduct = product;

        if (product.hasImage()) {
            B2WPicasso.with(getContext())
                    .load(((LasaMedia) mProduct.getMedias().get(0)).getUrl())
                    .placeholder(R.drawable.image_view_placeholder)
                    .into(mImageView);
        } else {
            mPlaceHolderImageNotFound.setVisibility(View.VISIBLE);
            mImageView.setVisibility(View.GONE);
        }

        mName.setText(mProduct.getName());
        // prettyPrint formats the current price for display; getCurrentPrice must not return null.
        mPrice.setText(mProduct.getCurrentPrice().prettyPrint());
    }

    @Override
    public Drawable getForegroundDrawableSelector() {
        return getResources().getDrawable(R.drawable.pressed_background_basetheme);
    }

    @Override
    public int getBackgroundResourceId() {
        return R.drawable.bg_card;
    }
}
