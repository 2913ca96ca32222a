/*
 * Shows one gallery slot for a product. setProductWithListener inflates either a video layout or
 * an image layout into this view, attaches the tap and video listeners, and starts a Picasso
 * download of the chosen thumbnail URL into a shared Target. That Target fills the image, hides
 * the progress bar and sets the flag that hasImage reports. The constructors inflate nothing, so
 * the child views exist only after setProductWithListener has run.
 */
package com.b2w.droidwork.customview.product.image;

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

import com.b2w.droidwork.IdentifierUtils;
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

public class GalleryImageView extends RelativeLayout {

    private ProgressBar mProgressBar;

    private ImageView mPhotoView;

    private IdentifierUtils mIdentifierUtils;

    private Product mProduct;

    private Boolean mHasLoaded = false;

    /**
     * Kept in a field so the same Target object stays reachable from this view for the whole
     * download.
     */
    private Target mTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            mPhotoView.setImageBitmap(bitmap);
            mProgressBar.setVisibility(View.GONE);
            mHasLoaded = true;
        }

        // On failure nothing changes: the progress bar stays visible and hasImage keeps returning
        // false.
        @Override
        public void onBitmapFailed(Drawable errorDrawable) {

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };

    public GalleryImageView(Context context) {
        this(context, null);
    }

    public GalleryImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mIdentifierUtils = IdentifierUtils.getInstance(context);
    }

    /**
     * Inflates the chosen layout into this view and looks up its views by resource name; the view
     * fields stay null until this has run.
     */
    private void init(int layout) {
        LayoutInflater.from(getContext()).inflate(layout, this, true);
        mProgressBar = (ProgressBar) findViewById(mIdentifierUtils.getItemIdByIdentifier("progressBar"));
        mPhotoView = (ImageView) findViewById(mIdentifierUtils.getItemIdByIdentifier("imageView"));
    }

    private OnClickListener onClickListener() {
        return new View.OnClickListener() {
            // Built when the listener object is created, so mProduct must already be set and the
            // context must be an Activity. The YouTube intent starts at 1000 ms with autoplay and
            // without lightbox mode.
            Intent intent = YouTubeStandalonePlayer.createVideoIntent((Activity) getContext(), mIdentifierUtils
                    .getStringByIdentifier("google_api_key"), mProduct.getVideoIdentifier(), 1000, true, false);

            @Override
            public void onClick(final View view) {
                // When no app handles the YouTube intent, the field is replaced by a web view
                // intent carrying the video URL, so later clicks open the web view directly;
                // analytics is tracked after either path.
                try {
                    getContext().startActivity(intent);
                } catch (final ActivityNotFoundException ignored) {
                    // No YouTube app available: fall back to the web view
                    intent = new Intent(getContext(), NewCktWebViewActivity.class);
                    intent.putExtra("url", mProduct.getVideo());
                    intent.putExtra("mHasVideoData", true);
                    getContext().startActivity(intent);
                }
                AnalyticsHelper.getInstance(getContext()).trackAction(mIdentifierUtils
                        .getStringByIdentifier("analytics_key_action_product_video"));
            }
        };
    }

    public void setProductWithListener(Product product, List<ThumbImage> mUrlList, int position,
                                       PhotoViewAttacher.OnPhotoTapListener onPhotoTapListener) {
        mProduct = product;
        // Only the first slot of a product with a video uses the video layout; e.g. position 0
        // with hasVideo true gets item_gallery_video, while position 1 gets item_gallery_image.
        if (position == 0 && mProduct.hasVideo()) {
            init(mIdentifierUtils.getLayoutByIdentifier("item_gallery_video"));
            findViewById(mIdentifierUtils.getItemIdByIdentifier("video_icon")).setOnClickListener(onClickListener());
            if (onPhotoTapListener != null) {
                mPhotoView.setOnClickListener(convertOnPhotoTapToOnClickListener(onPhotoTapListener));
            }
        } else {
            init(mIdentifierUtils.getLayoutByIdentifier("item_gallery_image"));
            // The image layout's imageView must be a PhotoView, since it is cast to one to attach
            // the tap listener.
            if (onPhotoTapListener != null) {
                ((PhotoView) mPhotoView).setOnPhotoTapListener(onPhotoTapListener);
            }
        }
        // position must be a valid index into mUrlList; skipMemoryCache makes Picasso bypass its
        // memory cache for this request.
        B2WPicasso.with(getContext()).load(mUrlList.get(position).getUrl()).skipMemoryCache().into(mTarget);
    }

    private OnClickListener convertOnPhotoTapToOnClickListener(final PhotoViewAttacher.OnPhotoTapListener onPhotoTapListener) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click carries no touch position, so the tap is reported with 0, 0 as its
                // coordinates.
                onPhotoTapListener.onPhotoTap(v, 0, 0);
            }
        };
    }

    public Boolean hasImage() {
        return mHasLoaded;
    }
}
