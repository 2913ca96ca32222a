package com.b2w.droidwork.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.b2w.droidwork.model.product.Product;
import com.b2w.droidwork.model.product.ThumbImage;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Pager over product images, with at most 10 pages.
 */
public class BaseViewPagerGalleryAdapter extends PagerAdapter {

    protected Context mContext;
    protected Product mProduct;
    protected List<ThumbImage> mUrlList;
    protected PhotoViewAttacher.OnPhotoTapListener mListener;

    public BaseViewPagerGalleryAdapter( Context context, Product product ) {

        mContext = context;
        mUrlList = new ArrayList<ThumbImage>( product.getImageList() );
        mProduct = product;

        // Products with a video get an extra leading page, backed by a copy of the first image
        if (!StringUtils.isBlank(mProduct.getVideoIdentifier()) && !mUrlList.isEmpty())
            mUrlList.add( 0, mUrlList.get(0) );
    }

    /**
     * The sku image list replaces the one set by the other constructor, and gets its own leading
     * video page backed by the product's first image, as in ProductImageGalleryAdapter.
     */
    public BaseViewPagerGalleryAdapter( Context context, Product product, String sku ) {
        this( context, product );

        if( StringUtils.isNotBlank( sku ) ) {
            mUrlList = new ArrayList<ThumbImage>( product.getImageListBySku( sku ) );
            if (!StringUtils.isBlank(mProduct.getVideoIdentifier()) && !mProduct.getImageList().isEmpty())
                mUrlList.add( 0, mProduct.getImageList().get(0) );
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        // Capped at 10 pages, so 14 images show 10.
        return mUrlList.size() <= 10 ? mUrlList.size() : 10;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {

        // The page object is the view itself, so an identity check is enough.
        return view == ((View)object);
    }


    public void setOnPhotoTapListener( PhotoViewAttacher.OnPhotoTapListener listener ) {
        mListener = listener;
    }
}
