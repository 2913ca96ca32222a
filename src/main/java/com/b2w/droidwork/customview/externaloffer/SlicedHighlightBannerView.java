/*
 * Shows a highlight banner built from four image slices, each loaded from one external offer and
 * each clickable to open that offer. The layout is inflated and the four ImageViews are looked up
 * once at construction. setOfferList then maps list positions 0 to 3 onto the slices in order.
 * Clicks go to the hosting activity, so the view's Context must be a BaseActionBarActivity, or the
 * cast in the click listener throws.
 */
package com.b2w.droidwork.customview.externaloffer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.b2w.droidwork.R;
import com.b2w.droidwork.activity.BaseActionBarActivity;
import com.b2w.droidwork.model.marketoffer.ExternalOffer;
import com.b2w.droidwork.network.B2WPicasso;

import java.util.List;

public class SlicedHighlightBannerView extends LinearLayout {

    private ImageView firstBannerSliceImageView;

    private ImageView secondBannerSliceImageView;

    private ImageView thirdBannerSliceImageView;

    private ImageView fourthBannerSliceImageView;

    // needs sliced images to assembly the highlight
    public static final int NUMBER_OF_SLICES = 4;

    /**
     * Kept so the image loader and the click listener can use the constructor's Context, which is
     * cast to an activity on click.
     */
    private Context mContext;

    public SlicedHighlightBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void init() {
        LayoutInflater.from(mContext).inflate(R.layout.view_sliced_highlight_banner, this, true);

        firstBannerSliceImageView = (ImageView) findViewById(R.id.first_slice);
        secondBannerSliceImageView = (ImageView) findViewById(R.id.second_slice);
        thirdBannerSliceImageView = (ImageView) findViewById(R.id.third_slice);
        fourthBannerSliceImageView = (ImageView) findViewById(R.id.fourth_slice);
    }

    /**
     * A list of any other size, including an empty one, leaves every slice untouched, so images
     * and listeners from an earlier call stay in place; for example, five offers load nothing. A
     * null list throws on size().
     */
    public void setOfferList(List<ExternalOffer> offerList) {
        // has to be this size to assembly the sliced highlight banner correctly
        if (offerList.size() == NUMBER_OF_SLICES) {
            setupSliceImageView(offerList.get(0), firstBannerSliceImageView);

            setupSliceImageView(offerList.get(1), secondBannerSliceImageView);

            setupSliceImageView(offerList.get(2), thirdBannerSliceImageView);

            setupSliceImageView(offerList.get(3), fourthBannerSliceImageView);
        }
    }

    private void setupSliceImageView(final ExternalOffer externalOffer, ImageView imageView) {
        // The image URL is chosen for the screen density in dpi, and fit() scales the picture to
        // the ImageView's measured bounds.
        B2WPicasso
                .with(mContext)
                .load(externalOffer
                        .getImageOAS(getResources().getDisplayMetrics().densityDpi)
                        .getUrl())
                .fit()
                .into(imageView);

        // The listener captures this offer, so a later setOfferList call replaces it with a
        // listener for the new offer in the same slot.
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BaseActionBarActivity) mContext).onOffer(externalOffer);
            }
        });
    }
}
