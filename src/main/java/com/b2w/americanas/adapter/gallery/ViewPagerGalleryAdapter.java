/*
 * Fills each page of the product gallery ViewPager with a new GalleryImageView. The view is built
 * from the inherited product, URL list and listener for that position, and the view itself is the
 * page object returned to the pager.
 */
package com.b2w.americanas.adapter.gallery;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.b2w.americanas.customview.gallery.GalleryImageView;
import com.b2w.droidwork.adapter.BaseViewPagerGalleryAdapter;
import com.b2w.droidwork.model.product.Product;

/**
 * Adapta a imagem do produto para a {@link android.support.v4.view.ViewPager}
 * que compõem a galeria do produto
 */
public class ViewPagerGalleryAdapter extends BaseViewPagerGalleryAdapter {

    public ViewPagerGalleryAdapter(Context context, Product product) {
        super(context, product);
    }

    public ViewPagerGalleryAdapter(Context context, Product product, String sku) {
        super(context, product, sku);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GalleryImageView galleryImageView = new GalleryImageView(mContext);
        galleryImageView.setProductWithListener(mProduct, mUrlList, position, mListener);

        // The container is cast to ViewPager, so this adapter must only be attached to a
        // ViewPager.
        ViewPager viewPager = (ViewPager) container;
        viewPager.addView(galleryImageView);

        return galleryImageView;
    }
}
