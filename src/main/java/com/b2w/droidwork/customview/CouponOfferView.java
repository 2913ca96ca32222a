/*
 * A card view that shows an external coupon offer as a single image and forwards clicks on it to
 * the hosting activity. The base class inflates the view_coupon_offer layout; setCouponOffer loads
 * the image for the screen density and installs the click handler.
 */
package com.b2w.droidwork.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.b2w.droidwork.activity.BaseActionBarActivity;
import com.b2w.droidwork.customview.card.BaseCompatCardView;
import com.b2w.droidwork.model.marketoffer.ExternalOffer;
import com.b2w.droidwork.network.B2WPicasso;

public class CouponOfferView extends BaseCompatCardView {

    private Context mContext;

    private ImageView mImageOffer;

    private ExternalOffer mCouponOffer;

    public CouponOfferView(Context context, AttributeSet attrs) {
        super(context, attrs, "view_coupon_offer");

        mContext = context;
        setRadius(0.0f);

        // The image id is resolved by name through the inherited mIdentifierUtils.
        mImageOffer = (ImageView) findViewById(mIdentifierUtils.getItemIdByIdentifier("image_offer"));
    }

    public void setCouponOffer(final ExternalOffer couponOffer) {
        mCouponOffer = couponOffer;
        // Picks the offer image that matches the display density and bypasses the memory cache
        // when reading.
        B2WPicasso.with(mContext).load(mCouponOffer.getImageOAS(getResources()
                .getDisplayMetrics().densityDpi).getUrl()).skipMemoryCache().into(mImageOffer);

        // The context must be a BaseActionBarActivity, or the cast in this handler throws
        // ClassCastException on click.
        mImageOffer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActionBarActivity) mContext).onOffer(mCouponOffer);
            }
        });
    }
}
