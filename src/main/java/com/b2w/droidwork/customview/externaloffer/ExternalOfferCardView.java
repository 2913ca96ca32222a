/*
 * A campaign card in the expandable card stack that shows one external offer's image, chosen for
 * the screen density, and forwards taps on that image to the hosting activity. Everything except
 * the layout and the position is set up in setOffer. setOffer must be called before the image
 * shows or responds to taps.
 */
package com.b2w.droidwork.customview.externaloffer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.b2w.droidwork.R;
import com.b2w.droidwork.activity.BaseActionBarActivity;
import com.b2w.droidwork.customview.card.BaseExpandableCardView;
import com.b2w.droidwork.model.marketoffer.ExternalOffer;
import com.b2w.droidwork.network.B2WPicasso;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class ExternalOfferCardView extends BaseExpandableCardView {

    protected ImageView mImageView;
    /**
     * Held in a field because Picasso keeps only a weak reference to a Target. A local target
     * could be collected before the bitmap arrives.
     */
    private Target mTarget;

    public ExternalOfferCardView(final Context context, final Integer position) {
        super(context, null, R.layout.view_card_campaign);
        setOrientation(VERTICAL);
        setPadding(0, 0, 0, 0);

        mCardPosition = position;

        mImageView = (ImageView)findViewById(R.id.campaign_image);
        // Cleared so the card starts blank until the loaded bitmap is delivered to the target.
        mImageView.setImageDrawable(null);
    }

    @Override
    public void setOffer(final ExternalOffer offer) {
        super.setOffer(offer);

        mTarget = new Target() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap, final Picasso.LoadedFrom loadedFrom) {
                mImageView.setImageBitmap(bitmap);
            }

            @Override
            public void onBitmapFailed(final Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(final Drawable placeHolderDrawable) {

            }
        };

        Integer density = (int)getResources().getDisplayMetrics().densityDpi;
        String url = offer.getImageOAS(density).getUrl();

        B2WPicasso.with(mContext).load(url).into(mTarget);

        // The listener reads mExternalOffer from the superclass instead of the offer argument. The
        // cast requires the context to be a BaseActionBarActivity.
        mImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                ((BaseActionBarActivity)mContext).onOffer(mExternalOffer);
            }
        });
    }

    @Override
    public int getBackgroundResourceId() {
        return 0;
    }

    @Override
    public int getPaddingMedium() {
        return 8;
    }
}
