/*
 * Builds one vertical recommendation block: a title, an optional main-product header and a
 * horizontal RecyclerView of items fed by RecommendationShowcaseItemAdapter. The constructor runs
 * init before setShowcaseResult because the latter writes to the views and the adapter. When the
 * result has a main product, its image and name are shown and tapping the header opens
 * ProductActivity for it. Otherwise the main-product area is hidden and the title indented.
 * onLayout trims the product name to one line when both texts wrap.
 */
package com.b2w.americanas.customview.recommendation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.b2w.americanas.R;
import com.b2w.americanas.activity.ProductActivity;
import com.b2w.americanas.adapter.RecommendationShowcaseItemAdapter;
import com.b2w.droidwork.DimensionUtils;
import com.b2w.droidwork.model.recommendation.ShowcaseResult;
import com.b2w.droidwork.network.B2WPicasso;

public class RecommendationShowcaseContainer extends LinearLayout {
    protected LinearLayout mRecommendationHeader;
    protected RelativeLayout mRecommendationMainProductLayout;
    protected TextView mMainProductDescription;
    protected ImageView mMainProductImage;
    private TextView mRecommendationTitle;
    private ProgressBar mProgressBar;
    private RecyclerView mRecyclerView;
    private RecommendationShowcaseItemAdapter mAdapter;
    private String mShowCaseName;
    private ShowcaseResult mShowcaseResult;

    /**
     * Kept for DimensionUtils when indenting the title.
     */
    private Context mContext;

    public RecommendationShowcaseContainer(Context context, ShowcaseResult showcaseResult, String showCaseName) {
        super(context, null);
        mContext = context;
        // Set before init, since init passes it to the adapter.
        mShowCaseName = showCaseName;
        init();
        setShowcaseResult(showcaseResult);
    }

    private void init() {
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.view_recommendation_showcase_container, this, true);

        mRecommendationTitle = (TextView) findViewById(R.id.recommendation_showcase_title);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);

        mAdapter = new RecommendationShowcaseItemAdapter(getContext(), mShowCaseName);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Each item gets 2 px on the left and right, so neighbours sit 4 px apart.
                outRect.set(2, 0, 2, 0);
            }
        });
        mRecyclerView.setAdapter(mAdapter);

        mMainProductDescription = (TextView) findViewById(R.id.recommendation_showcase_main_product_name);
        mMainProductImage = (ImageView) findViewById(R.id.recommendation_showcase_main_product_image);
        mRecommendationHeader = (LinearLayout) findViewById(R.id.recommendation_header);
        mRecommendationMainProductLayout = (RelativeLayout) findViewById(R.id.recommendation_showcase_main_product_layout);
    }

    public void setShowcaseResult(ShowcaseResult showcaseResult) {
        mShowcaseResult = showcaseResult;
        // Flag text is applied before the adapter receives the result.
        showcaseResult.applyFlagText();
        mAdapter.setShowcase(mShowcaseResult);
        // The spinner is hidden and the list shown whatever the result holds.
        mProgressBar.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);

        if (showcaseResult.getMainProduct() != null) {
            B2WPicasso.with(getContext()).load(showcaseResult.getMainProduct().getImage())
                    .skipMemoryCache()
                    .placeholder(R.drawable.image_view_placeholder)
                    .into(mMainProductImage);
            mMainProductDescription.setText(showcaseResult.getMainProduct().getName());
            mRecommendationHeader.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The current result is re-read at click time, so after a later
                    // setShowcaseResult the header opens the newer main product, or does nothing
                    // if that result lacks one.
                    if (mShowcaseResult != null && mShowcaseResult.getMainProduct() != null) {
                        Context context = getContext();
                        Intent intent = ProductActivity.newActivity(getContext(), mShowcaseResult.getMainProduct().getProdId());
                        // The class of the starting context goes into the "parentActivityClass"
                        // extra.
                        intent.putExtra("parentActivityClass", context.getClass());
                        context.startActivity(intent);
                    }
                }
            });

        } else {
            // Without the image block the title gets 12 units of left padding, converted by
            // DimensionUtils; its other padding becomes zero.
            mRecommendationTitle.setPadding(DimensionUtils.dimenInPixels(mContext, 12), 0, 0, 0);
            mRecommendationMainProductLayout.setVisibility(View.GONE);
            mMainProductDescription.setVisibility(View.GONE);
        }
        mRecommendationTitle.setText(showcaseResult.getRecommendationTitle());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Line counts are only valid after layout. Example: a 2-line title and a 3-line name give
        // the name one line, and the next pass no longer matches.
        if (mRecommendationTitle.getLineCount() > 1 && mMainProductDescription.getLineCount() > 1) {
            mMainProductDescription.setMaxLines(1);
        }
    }

}
