/*
 * Banner view for a single offer: it loads the offer's media image into an ImageView and, when the
 * image is tapped, opens LasaOfferActivity with the offer's item list. Only the two-argument
 * constructor inflates the layout and wires the click listener.
 */
package com.b2w.americanas.lasa.customview;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.b2w.americanas.R;
import com.b2w.americanas.lasa.activity.LasaOfferActivity;
import com.b2w.americanas.lasa.model.offer.LasaOffer;
import com.b2w.americanas.lasa.model.offer.LasaProduct;
import com.b2w.droidwork.network.B2WPicasso;

import java.io.Serializable;
import java.util.List;

public class LasaHeaderOfferView extends LinearLayout implements View.OnClickListener {
    private LasaOffer mLasaOffer;
    private ImageView mImageView;
    private Context mContext;
    private List<LasaProduct> mContent;

    /**
     * Builds an empty view with no layout; init is not run here, so mImageView stays null.
     */
    public LasaHeaderOfferView(Context context) {
        super(context);
        this.mContext = context;
    }

    public LasaHeaderOfferView(Context context, LasaOffer lasaOffer) {
        this(context);
        this.mLasaOffer = lasaOffer;
        init();
    }

    private void init() {
        LayoutInflater.from(mContext).inflate(R.layout.view_lasa_header_offer, this, true);
        mImageView = (ImageView) findViewById(R.id.lasa_offer_image);
        mContent = mLasaOffer.getItems();
        B2WPicasso.with(getContext())
                .load(mLasaOffer.getMedia().getUrl())
                .placeholder(R.drawable.image_view_placeholder)
                .into(mImageView);
        mImageView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.equals(mImageView)) {
            Intent intent = new Intent(mContext, LasaOfferActivity.class);
            // The item list goes out as a Serializable extra under "offers", so the list object
            // returned by getItems must be Serializable or this cast throws at click time.
            intent.putExtra("offers", (Serializable) mContent);
            mContext.startActivity(intent);
        }
    }
}
