/*
 * Pages product images in a ViewPager, showing at most seven of them. Page views are recycled
 * through a stack: destroyItem parks a removed view there, and instantiateItem reuses it before
 * building a new one. Each page loads its image URL together with the stock flag. setImageList
 * swaps the list and forces every page to rebuild.
 */
package com.b2w.americanas.adapter.gallery;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.b2w.americanas.customview.ProductImagePagerItemView;
import com.b2w.droidwork.model.product.ThumbImage;

import java.util.List;
import java.util.Stack;

public class ViewPagerDetailGalleryAdapter extends PagerAdapter {
    //limite máximo de imagens exibidas na DetailGallery
    private static final int MAX_IMAGE_LIMIT = 7;

    private Context mContext;
    private Stack<ProductImagePagerItemView> mViewStack = new Stack<>();
    private List<ThumbImage> mUrlList;
    private boolean hasStock;

    public ViewPagerDetailGalleryAdapter(Context context, List<ThumbImage> urlsList, boolean stock) {
        this.mContext = context;
        this.mUrlList = urlsList;
        this.hasStock = stock;
    }

    @Override
    public int getCount() {
        // Caps the page count: 10 images give 7 pages, while 3 images give 3 pages.
        return mUrlList.size() <= MAX_IMAGE_LIMIT
                ? mUrlList.size()
                : MAX_IMAGE_LIMIT;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ProductImagePagerItemView view;

        if (mViewStack.isEmpty()) {
            view = new ProductImagePagerItemView(mContext);
        } else {
            view = mViewStack.pop();
            container.removeView(view);
        }

        view.setImageUrl(mUrlList.get(position).getUrl(), hasStock);

        container.addView(view);
        return view;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager drop and re-create every page on
        // notifyDataSetChanged, so setImageList also refreshes pages already on screen.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Parked here so the next instantiateItem can reuse it.
        mViewStack.push((ProductImagePagerItemView) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == (View) object;
    }

    public void setImageList(List<ThumbImage> urlList) {
        mUrlList = urlList;
        notifyDataSetChanged();
    }
}
