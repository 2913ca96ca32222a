/*
 * Drives a product image gallery in a RecyclerView. setupImageList builds the images for the
 * selected SKU, or all images, and may put a video item first. onBindViewHolder loads each image
 * through B2WPicasso into the holder's Target, which shows the bitmap once it arrives. Image taps
 * go to the listener with the product, SKU and position. The video holder opens the YouTube
 * standalone player, or a web view if no player can be found. reload rebuilds the list for a new
 * SKU and redraws.
 */
package com.b2w.droidwork.adapter.product.image;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.b2w.droidwork.DimensionUtils;
import com.b2w.droidwork.IdentifierUtils;
import com.b2w.droidwork.R;
import com.b2w.droidwork.activity.NewCktWebViewActivity;
import com.b2w.droidwork.analytics.AnalyticsHelper;
import com.b2w.droidwork.model.product.Product;
import com.b2w.droidwork.model.product.Sku;
import com.b2w.droidwork.model.product.ThumbImage;
import com.b2w.droidwork.network.B2WPicasso;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import uk.co.senab.photoview.PhotoView;

public class ProductImageGalleryAdapter extends RecyclerView.Adapter<ProductImageGalleryAdapter.ProductImageGalleryViewHolder> {

    /**
     * View type of the video item; onCreateViewHolder checks for the literal 0, which matches this
     * value.
     */
    private static final int VIEW_TYPE_PRODUCT_VIDEO = 0;
    private static final int VIEW_TYPE_PRODUCT_IMAGE = 1;
    /**
     * Width and height of each square item in dp, turned into pixels in the holder constructor.
     */
    private static final int IMAGE_MAX_DIMEN_IN_DP = 224;

    private Context mContext;
    private Product mProduct;
    private List<ThumbImage> mImageList;
    /**
     * This may be filled in by setupImageList, and the value here is what image taps report.
     */
    private String mSelectedSku;

    private ProductImageGalleryListener mListener;
    private IdentifierUtils mIdentifierUtils;

    public ProductImageGalleryAdapter(final Context context,
                                      final Product product,
                                      final String selectedSku,
                                      final ProductImageGalleryListener listener) {
        mContext = context;
        mProduct = product;
        mSelectedSku = selectedSku;
        mListener = listener;
        mIdentifierUtils = IdentifierUtils.getInstance(context);

        setupImageList();
    }

    /**
     * Rebuilds the list from scratch each call, so reload never stacks images from an earlier SKU.
     */
    private void setupImageList() {
        mImageList  = new ArrayList<>();
        // A fashion product with no SKU chosen falls back to its first SKU, so the gallery shows
        // that SKU's images and taps report it.
        if (mProduct.isFashionProduct() && StringUtils.isBlank(mSelectedSku)
                && mProduct.getSkuList() != null && !mProduct.getSkuList().isEmpty()) {
            mSelectedSku = ((Sku) mProduct.getSkuList().get(0)).getValue();
        }
        // A non-blank SKU limits the images to that SKU; otherwise every product image is used.
        if (StringUtils.isNotBlank(mSelectedSku)) {
            mImageList.addAll(mProduct.getImageListBySku(mSelectedSku));
        } else {
            mImageList.addAll(mProduct.getImageList());
        }
        // The video item takes the first position, using a product image or the video thumbnail
        if (StringUtils.isNotBlank(mProduct.getVideoIdentifier())) {
            // The video item reuses the first image of the full product list, not the SKU list, so
            // it can repeat an image shown later.
            if (!mProduct.getImageList().isEmpty()) {
                mImageList.add(0, mProduct.getImageList().get(0));
            } else {
                // If there are no images, a thumbnail URL is built from a string resource
                // formatted with the video identifier.
                mImageList.add(0, new ThumbImage(mContext.getString(R.string.url_video_thumbnail, mProduct.getVideoIdentifier())));
            }
        }
    }

    public void reload(final String selectedSku) {
        // The new SKU must be set before setupImageList, which reads it; a blank value can be
        // replaced again for fashion products.
        mSelectedSku = selectedSku;
        setupImageList();
        this.notifyDataSetChanged();
    }

    @Override
    public ProductImageGalleryViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Type 0 gets the video layout and the holder subclass that adds the play icon; any other
        // type gets the plain image holder.
        return viewType == 0 ? new VideoImageGalleryViewHolder(LayoutInflater.from(mContext)
                .inflate(mIdentifierUtils.getLayoutByIdentifier("item_gallery_video"), parent, false)) :
                new ProductImageGalleryViewHolder(LayoutInflater.from(mContext)
                .inflate(mIdentifierUtils.getLayoutByIdentifier("item_gallery_image"), parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 can be the video item, matching the entry that setupImageList puts at
        // index 0.
        return mProduct.hasVideo() && position == 0 ? VIEW_TYPE_PRODUCT_VIDEO : VIEW_TYPE_PRODUCT_IMAGE;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // The count is capped at 10, so a product with 14 entries shows only the first 10.
        return mImageList == null ? 0 : mImageList.size() <= 10 ? mImageList.size() : 10;
    }

    @Override
    public void onBindViewHolder(final ProductImageGalleryViewHolder holder, final int position) {
        // Holders are recycled, so each bind resets to the loading state; the Target hides the
        // spinner again when the bitmap arrives.
        holder.mProgressBar.setVisibility(View.VISIBLE);
        holder.mProductImage.setVisibility(View.GONE);

        // The first and last items get a 68dp outer margin and all items get 4dp between them;
        // with a single item, the position 0 branch wins, so only the left margin is 68dp.
        int paddingOuter = DimensionUtils.dimenInPixels(mContext, 68);
        int padding = DimensionUtils.dimenInPixels(mContext, 4);
        // The cast works because the holder constructor sets LinearLayout.LayoutParams, which are
        // MarginLayoutParams.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
        layoutParams.setMargins(padding, 0, padding, 0);
        if (position == 0) {
            layoutParams.setMargins(paddingOuter, 0, padding, 0);
        } else if (position == (this.getItemCount() - 1)) {
            layoutParams.setMargins(padding, 0, paddingOuter, 0);
        }
        holder.itemView.setLayoutParams(layoutParams);

        // Picasso keeps only a weak reference to a Target, so the Target is held as a holder field
        // to stay alive until the load ends; skipMemoryCache makes each bind skip the memory
        // cache.
        B2WPicasso.with(mContext)
                .load(mImageList.get(position).getUrl())
                .skipMemoryCache()
                .into(holder.mTarget);

        // The position is stored so a later tap reports which image was clicked.
        holder.setPosition(position);
    }

    class ProductImageGalleryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        int mPosition;

        protected ProgressBar mProgressBar;
        protected ImageView mProductImage;

        /**
         * On success, the bitmap is shown and the spinner hidden; on failure nothing changes, so
         * the progress bar stays visible.
         */
        protected Target mTarget = new Target() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                mProductImage.setImageBitmap(bitmap);
                mProgressBar.setVisibility(View.GONE);
                mProductImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onBitmapFailed(final Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(final Drawable placeHolderDrawable) {

            }
        };

        public ProductImageGalleryViewHolder(View view) {
            super(view);
            mProgressBar = (ProgressBar) itemView.findViewById(mIdentifierUtils.getItemIdByIdentifier("progressBar"));
            mProductImage = (ImageView) itemView.findViewById(mIdentifierUtils.getItemIdByIdentifier("imageView"));
            // The image view may or may not be a PhotoView; a failed cast is ignored, and zoom is
            // turned off when it is one.
            try {
                ((PhotoView)mProductImage).setZoomable(false);
            } catch (final ClassCastException ex) { }
            mProductImage.setOnClickListener(this);
            // Every item is made square at the pixel size of IMAGE_MAX_DIMEN_IN_DP.
            int imageSize = DimensionUtils.dimenInPixels(mContext, IMAGE_MAX_DIMEN_IN_DP);
            view.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));
        }

        @Override
        public void onClick(final View view) {
            // This reports the current mSelectedSku, which reload or the fashion fallback may have
            // changed since the bind.
            mListener.onImageClicked(itemView, mProduct, mSelectedSku, mPosition);
        }

        public void setPosition(final int pos) {
            mPosition = pos;
        }
    }

    class VideoImageGalleryViewHolder extends ProductImageGalleryViewHolder {

        ImageView mVideoIcon;

        public VideoImageGalleryViewHolder(View view) {
            super(view);

            mVideoIcon = (ImageView) itemView.findViewById(mIdentifierUtils.getItemIdByIdentifier("video_icon"));
            mVideoIcon.setOnClickListener( new View.OnClickListener() {
                // The intent is built once per holder with the video id at that time: start at
                // 1000 ms, autoplay on, lightbox off. The context must be an Activity for the
                // cast.
                Intent i = YouTubeStandalonePlayer.createVideoIntent(
                        (Activity)mContext,
                        mIdentifierUtils.getStringByIdentifier("google_api_key"),
                        mProduct.getVideoIdentifier(),
                        1000,
                        true,
                        false);

                @Override
                public void onClick(final View v) {
                    try {
                        mContext.startActivity(i);
                    } catch (final ActivityNotFoundException ex) {
                        // No YouTube player available, open the video in a web view
                        i = new Intent(mContext, NewCktWebViewActivity.class);
                        // The field i is reassigned here, so after one failure, later taps on this
                        // holder open the web view intent directly.
                        i.putExtra("url", mProduct.getVideo());
                        i.putExtra("mHasVideoData", true);
                        mContext.startActivity(i);
                    }
                    // The video action is tracked whichever way the video was opened.
                    AnalyticsHelper
                            .getInstance(mContext)
                            .trackAction(mIdentifierUtils.getStringByIdentifier("analytics_key_action_product_video"));
                }
            });
        }
    }

    /**
     * Callback for image taps: it gets the tapped item view, the product, the SKU in effect and
     * the item position.
     */
    public interface ProductImageGalleryListener {
        void onImageClicked(final View view, final Product product, final String sku, final Integer pos);
    }
}
