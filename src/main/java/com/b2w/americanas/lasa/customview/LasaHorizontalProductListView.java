package com.b2w.americanas.lasa.customview;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.b2w.americanas.lasa.adapter.LasaHorizontalProductListAdapter;
import com.b2w.americanas.lasa.model.offer.LasaProduct;

import java.util.List;

/**
 * Horizontally scrolling row of the product cards of one store offer.
 */
public class LasaHorizontalProductListView extends RecyclerView {

    public LasaHorizontalProductListView(Context context) {
        super(context);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        addItemDecoration(new ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
                // 2 px on each side, so neighbouring cards sit 4 px apart, as in the home rows.
                outRect.set(2, 0, 2, 0);
            }
        });
    }

    public void setProductList(List<LasaProduct> productList) {
        setAdapter(new LasaHorizontalProductListAdapter(getContext(), productList));
    }
}
