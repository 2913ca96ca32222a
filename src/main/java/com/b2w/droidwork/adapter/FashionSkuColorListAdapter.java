/*
 * Shows one image cell for each distinct SKU color of a fashion product, built on a shared
 * filtering base adapter. The starting list comes from getDistinctColorSkus. The filter narrows
 * the colors using a size string as its constraint, and shouldFilter compares entries by color.
 * Cells are marked available or not through setViewAvailable only once a filtered list exists.
 */
package com.b2w.droidwork.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.b2w.droidwork.adapter.base.BaseFashionSkuAdapter;
import com.b2w.droidwork.model.product.FashionSku;
import com.b2w.droidwork.model.product.FashionSkuList;
import com.b2w.droidwork.network.B2WPicasso;

import org.apache.commons.lang3.StringUtils;

import rx.Observable;

public class FashionSkuColorListAdapter extends BaseFashionSkuAdapter {

    public FashionSkuColorListAdapter(Context pContext, FashionSkuList pSkuList) {
        super(pContext, pSkuList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused when one is passed in; only a null view inflates the color
        // layout.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(mIdentifierUtils.getLayoutByIdentifier("item_fashion_color_sku"), parent ,false);
        }
        FashionSku fashionSku = getItem(position);

        // With a blank URL no image load starts, and the image view is cleared.
        if (StringUtils.isNotBlank(fashionSku.getImageUrl())) {

            // fit() scales the loaded image to the bounds of the image view.
            B2WPicasso.with(mContext).load( fashionSku.getImageUrl() ).fit().into((ImageView) convertView.findViewById(mIdentifierUtils.getItemIdByIdentifier("fashion_sku_view")));
        } else {
            ImageView skuView = (ImageView) convertView.findViewById(mIdentifierUtils.getItemIdByIdentifier("fashion_sku_view"));
            // Cancelling first keeps an earlier load, started for this recycled view, from filling
            // it after it has been cleared.
            B2WPicasso.with(mContext).cancelRequest(skuView);
            skuView.setImageDrawable(null);
        }

        if (mFilteredFashionSkuList != null)
            setViewAvailable(convertView, fashionSku);

        return convertView;
    }

    @Override
    protected FashionSkuFilter createFilter() {
        return new FashionSkuColorFilter();
    }

    @Override
    protected Boolean shouldFilter(FashionSku original, FashionSku filtered) {
        // Returns true when the two SKUs differ in color.
        return !filtered.getColor().equals(original.getColor());
    }

    @Override
    protected Observable<FashionSku> getInitialSkuList() {
        return mOriginalFashionSkuList.getDistinctColorSkus();
    }

    private class FashionSkuColorFilter extends FashionSkuFilter {

        @Override
        public Observable<FashionSku> getFiltered(CharSequence constraint) {
            // The constraint is read as a size, so choosing a size narrows the colors shown.
            return mOriginalFashionSkuList.getFilteredBySize(constraint.toString());
        }
    }
}
