/*
 * A base ImageView for a highlighted external offer. Its constructor sizes and loads the offer's
 * image for the screen density and makes a tap forward the offer to the hosting activity, all
 * before any subclass constructor body runs.
 */
package com.b2w.droidwork.customview.externaloffer;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.b2w.droidwork.IdentifierUtils;
import com.b2w.droidwork.activity.BaseActionBarActivity;
import com.b2w.droidwork.model.marketoffer.ExternalOffer;
import com.b2w.droidwork.network.B2WPicasso;

public abstract class BaseHighlightExternalOfferView extends ImageView {

    protected Context mContext;

    protected IdentifierUtils mIdentifierUtils;

    protected ExternalOffer mOffer;

    public BaseHighlightExternalOfferView(final Context context, final ExternalOffer offer) {
        super(context, null);

        mContext = context;
        mOffer = offer;

        init();
    }

    private void init() {
        setScaleType(ScaleType.FIT_XY);
        setAdjustViewBounds(true);
        setOnClickListener(getImageViewOnClickListener());

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Width in pixels. For example, widthPixels 1080 and density 3 give (1080 - 36) / 4 = 261,
        // and the image is resized to 261 by 522.
        int width = (int) ((metrics.widthPixels - (3*4*metrics.density))/4);

        String url = mOffer.getImageOAS(metrics.densityDpi).getUrl();

        B2WPicasso.with(mContext).load(url).centerInside().resize(width, width * 2).into(this);
    }

    /**
     * The context passed to the constructor must be a BaseActionBarActivity, or the tap throws
     * ClassCastException.
     */
    private View.OnClickListener getImageViewOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActionBarActivity)mContext).onOffer(mOffer);
            }
        };
    }
}
