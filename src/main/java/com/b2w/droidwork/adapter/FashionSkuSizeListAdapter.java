/*
 * Lists one text cell for each distinct SKU size, starting from getDistinctSizeSkus. Sizes are
 * narrowed with a color string as the filter constraint, and shouldFilter compares entries by
 * size. Each cell shows the formatted size, and availability is applied only after a filtered list
 * exists.
 */
package com.b2w.droidwork.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.b2w.droidwork.adapter.base.BaseFashionSkuAdapter;
import com.b2w.droidwork.model.product.FashionSku;
import com.b2w.droidwork.model.product.FashionSkuList;

import rx.Observable;

public class FashionSkuSizeListAdapter extends BaseFashionSkuAdapter {

    public FashionSkuSizeListAdapter(Context pContext, FashionSkuList pSkuList) {
        super(pContext, pSkuList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(mIdentifierUtils.getLayoutByIdentifier("item_fashion_size_sku"), parent, false);
        }
        FashionSku fashionSku = getItem(position);

        ((TextView)convertView.findViewById(mIdentifierUtils.getItemIdByIdentifier("fashion_sku_view"))).setText(fashionSku.getFormattedSize());

        // Before any filter has run, the filtered list is null and cells keep their default look.
        if (mFilteredFashionSkuList != null)
            setViewAvailable(convertView, fashionSku);

        return convertView;
    }

    @Override
    protected FashionSkuFilter createFilter() {
        return new FashionSkuSizeFilter();
    }



    @Override
    protected Observable<FashionSku> getInitialSkuList() {
        return mOriginalFashionSkuList.getDistinctSizeSkus();
    }

    @Override
    protected Boolean shouldFilter(FashionSku original, FashionSku filtered) {
        // Returns true when the two SKUs differ in size.
        return !filtered.getSize().equals(original.getSize());
    }



    private class FashionSkuSizeFilter extends FashionSkuFilter {

        @Override
        public Observable<FashionSku> getFiltered(CharSequence constraint) {
            // The constraint is read as a color, so choosing a color narrows the sizes shown.
            return mOriginalFashionSkuList.getFilteredByColor(constraint.toString());
        }

    }
}
