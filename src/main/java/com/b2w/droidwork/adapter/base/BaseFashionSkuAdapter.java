/*
 * Lists fashion SKUs and marks each one available or not against a filtered subset. The
 * constructor collects the SKUs emitted by the subclass's getInitialSkuList into mFashionSkuList
 * and sorts them. The lazily created FashionSkuFilter turns a constraint into an Observable of
 * matching SKUs and, when publishing, gathers them into mFilteredFashionSkuList. setViewAvailable
 * checks each row against that subset through shouldFilter, and resetViews drops the subset.
 */
package com.b2w.droidwork.adapter.base;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.b2w.droidwork.IdentifierUtils;
import com.b2w.droidwork.customview.product.fashion.FashionSkuItem;
import com.b2w.droidwork.model.product.FashionSku;
import com.b2w.droidwork.model.product.FashionSkuList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;

public abstract class BaseFashionSkuAdapter extends BaseAdapter implements Filterable {

    protected Context mContext;
    protected FashionSkuFilter mFilter;

    protected IdentifierUtils mIdentifierUtils;

    protected FashionSkuList mFilteredFashionSkuList;
    protected FashionSkuList mOriginalFashionSkuList;
    protected List<FashionSku> mFashionSkuList = new ArrayList<>();

    protected BaseFashionSkuAdapter(Context context, FashionSkuList products) {
        mContext = context;
        mIdentifierUtils = IdentifierUtils.getInstance(context);

        mOriginalFashionSkuList = products;
        // The sort runs as soon as subscribe returns, so it covers only SKUs emitted during the
        // subscribe call. Collections.sort requires FashionSku to be Comparable.
        getInitialSkuList().subscribe(new Action1<FashionSku>() {
            @Override
            public void call(FashionSku fashionSku) {
                mFashionSkuList.add(fashionSku);
            }
        });
        Collections.sort(mFashionSkuList);
    }

    @Override
    public int getCount() {
        return mFashionSkuList == null ? 0 : mFashionSkuList.size();
    }

    @Override
    public FashionSku getItem(int position) {
        return mFashionSkuList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Filter getFilter() {
        // Created once and reused, so every caller gets the same filter instance.
        if (mFilter == null) {
            mFilter = createFilter();
        }
        return mFilter;
    }

    public void resetViews() {
        if (mFilteredFashionSkuList != null) {
            mFilteredFashionSkuList = null;
        }
        notifyDataSetChanged();
    }

    /**
     * Requires mFilteredFashionSkuList to have been set by a published filter. A row is available
     * when shouldFilter returns false for at least one SKU in that subset, and unavailable when no
     * such SKU exists.
     */
    protected void setViewAvailable(View convertView, FashionSku fashionSku) {
        FashionSkuItem fashionSkuItem = (FashionSkuItem) convertView;
        boolean available = false;
        for (FashionSku filtered : mFilteredFashionSkuList) {
            if (!shouldFilter(fashionSku, filtered)) {
                available = true;
                break;
            }
        }
        fashionSkuItem.setAvailable(available);
    }

    protected abstract Observable<FashionSku> getInitialSkuList();

    protected abstract FashionSkuFilter createFilter();

    protected abstract Boolean shouldFilter(FashionSku referenceFashionSku, FashionSku filterFashionSku);

    public abstract class FashionSkuFilter extends Filter {

        public abstract Observable<FashionSku> getFiltered(CharSequence charSequence);

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            final FilterResults filterResults = new FilterResults();
            Observable<FashionSku> filtered = getFiltered(charSequence);

            // A first subscription reads the count, which stays 0 unless count emits before
            // subscribe returns. The Observable itself, not its items, goes into values, and
            // publishResults subscribes to it again.
            filtered.count().subscribe(new Action1<Integer>() {
                @Override
                public void call(Integer integer) {
                    filterResults.count = integer;
                }
            });
            filterResults.values = filtered;
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // A zero count leaves the previous filtered subset in place instead of clearing it.
            if (filterResults.count > 0) {
                Observable<FashionSku> filtered = (Observable<FashionSku>) filterResults.values;
                mFilteredFashionSkuList = new FashionSkuList();
                filtered.subscribe(new Action1<FashionSku>() {
                    @Override
                    public void call(FashionSku fashionSku) {
                        mFilteredFashionSkuList.add(fashionSku);
                    }
                });
                notifyDataSetChanged();
            }
        }

    }
}
