/*
 * Shows one product gallery page, picking its layout by page position and whether the product has
 * a video, then loads that page's image through Picasso into a target that shows the bitmap and
 * hides the progress bar. The constructors inflate nothing, so setProductWithListener must run
 * before the view shows anything, and it sets mProduct before the video listener reads it. On the
 * video page the icon opens the YouTube standalone player, falling back to an in-app web view with
 * the product's video URL, and image clicks are forwarded to the photo-tap listener. On other
 * pages the PhotoView reports taps itself.
 */
package com.b2w.americanas.customview.gallery;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.b2w.americanas.R;
import com.b2w.droidwork.activity.NewCktWebViewActivity;
import com.b2w.droidwork.analytics.AnalyticsHelper;
import com.b2w.droidwork.model.product.Product;
import com.b2w.droidwork.model.product.ThumbImage;
import com.b2w.droidwork.network.B2WPicasso;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * initializes the view of image on product page.Sets video identifier and video url on icon click
 *
 */
public class GalleryImageView extends RelativeLayout {

    /**
     * Null until init runs from setProductWithListener; hidden only when a bitmap arrives.
     */
    private ProgressBar mProgressBar;
    private ImageView mPhotoView;
    private Product mProduct;


    public GalleryImageView(Context context) {
        this(context, null);
    }

    public GalleryImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Inflates with attachToRoot true, so the looked-up views belong to the chosen layout; both
     * layouts must supply the progress bar and image ids.
     */
    private void init(int layoutId) {
        LayoutInflater.from(getContext()).inflate(layoutId, this, true);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mPhotoView = (ImageView) findViewById(R.id.imageView);

    }

    private View.OnClickListener onClickListener() {

        return new OnClickListener() {
            // This field is built when the listener is created, so mProduct must already be set,
            // and getContext() must be an Activity or the cast throws.
            Intent i = YouTubeStandalonePlayer.createVideoIntent((Activity) getContext(), getContext().getString(R.string.google_api_key), mProduct.getVideoIdentifier(), 1000, true, false);

            @Override
            public void onClick(View v) {
                try {
                    getContext().startActivity(i);

                } catch (ActivityNotFoundException e) {
                    // Reassigning the field means later clicks try the web view intent first,
                    // which then succeeds without the YouTube attempt.
                    i = new Intent(getContext(), NewCktWebViewActivity.class);
                    i.putExtra("url", mProduct.getVideo());
                    i.putExtra("mHasVideoData", true);
                    getContext().startActivity(i);

                }
                // Runs after either path, so each click is tracked once.
                AnalyticsHelper.getInstance(getContext()).trackAction(getContext().getString(R.string.analytics_key_action_product_video));
            }

        };
    }

    public void setProductWithListener(Product product, List<ThumbImage> mUrlList, int position, PhotoViewAttacher.OnPhotoTapListener listener) {
        mProduct = product;

        // Only page 0 of a product with a video uses the video layout; every other page is a
        // zoomable image.
        if (position == 0 && mProduct.hasVideo()) {
            init(R.layout.item_gallery_video);
            findViewById(R.id.video_icon).setOnClickListener(onClickListener());
            // Here the image is not cast to PhotoView, so plain clicks are adapted to the tap
            // listener.
            mPhotoView.setOnClickListener(convertOnPhotoTapToOnClickListener(listener));
        } else {
            init(R.layout.item_gallery_image);
            ((PhotoView) mPhotoView).setOnPhotoTapListener(listener);
        }

        // Uses the field target, because Picasso keeps only a weak reference to targets and a
        // local one could be collected before loading.
        B2WPicasso.with(getContext()).load(mUrlList.get(position).getUrl()).skipMemoryCache().into(mTarget);
    }

    private View.OnClickListener convertOnPhotoTapToOnClickListener(final PhotoViewAttacher.OnPhotoTapListener listener) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click has no tap position, so the listener always receives 0, 0.
                listener.onPhotoTap(v, 0, 0);
            }
        };
    }

    /**
     * On failure nothing is shown and the progress bar stays visible.
     */
    private Target mTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            mPhotoView.setImageBitmap(bitmap);
            mProgressBar.setVisibility(View.GONE);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };
}
