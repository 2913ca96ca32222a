/*
 * Vertical block with a title, a progress bar and a horizontally scrolling RecyclerView of
 * products. init builds the layout and the adapter once. setData later hides the progress bar and
 * fills the title and the list. In marketplace mode it replaces the title with a fixed string and
 * shows a see-all link that opens the marketplace product grid for the stored title.
 */
package com.b2w.americanas.customview;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.b2w.americanas.R;
import com.b2w.americanas.activity.MarketplaceProductGridActivity;
import com.b2w.americanas.adapter.HorizontalProductListAdapter;
import com.b2w.droidwork.model.product.Product;

import java.util.List;

/**
 * Lista horizontal de produtos, com opção de ver todos os produtos de uma loja do MarketPlace
 */
public class HorizontalProductListView extends LinearLayout implements View.OnClickListener {

    private HorizontalProductListAdapter mAdapter;
    private List<Product> mProductList;
    private RecyclerView mRecyclerView;
    private TextView mTextViewTitle;
    private ProgressBar mProgressBar;
    private TextView mSeeAll;
    /**
     * Stored even in marketplace mode, where the header shows a fixed string, because the see-all
     * click passes it on.
     */
    private String mTitle;

    public HorizontalProductListView(Context context) {
        this(context, null);
    }

    public HorizontalProductListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater
                .from(getContext())
                .inflate(R.layout.view_horizontal_listview, this, true);
        mTextViewTitle = (TextView) findViewById(R.id.horizontal_listview_title);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);

        mAdapter = new HorizontalProductListAdapter(getContext());
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Each item gets 2 px on its left and right, so neighbouring items sit 4 px apart
                // and the two ends keep 2 px.
                outRect.set(2, 0, 2, 0);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    public void setData(String title, List<Product> productList, Boolean isMarketPlace) {
        mProgressBar.setVisibility(GONE);
        mTitle = title;
        // isMarketPlace is a Boolean unboxed here, so it must not be null.
        if(isMarketPlace) {
            mTextViewTitle.setText(getContext().getString(R.string.marketplace_store_products));
            // The see-all link is looked up and shown only in marketplace mode; otherwise it keeps
            // the visibility set in the layout.
            mSeeAll = (TextView) findViewById(R.id.see_all_items);
            mSeeAll.setVisibility(VISIBLE);
            mSeeAll.setOnClickListener(this);
        } else {
            mTextViewTitle.setText(mTitle);
        }

        mProductList = productList;
        mRecyclerView.setVisibility(VISIBLE);
        mAdapter.setProductList(mProductList);
    }

    @Override
    public void onClick(View v) {
        // This listener is registered only on the see-all link, so it runs only after a
        // marketplace setData.
        getContext().startActivity(MarketplaceProductGridActivity.newActivity(getContext(), mTitle));
    }
}
