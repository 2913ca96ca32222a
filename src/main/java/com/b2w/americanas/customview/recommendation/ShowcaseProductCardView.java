/*
 * A small product card for recommendation showcases that adds a percent or buy-together badge and
 * click tracking to BaseProductCardView. setShowcaseProductResult stores the showcase name and
 * click URL, sets the badge and image padding, then passes the product to the base setProduct.
 * onClick reports the showcase name to analytics and sends the stored click URL to the
 * recommendation service before the base click handling, so both values come from the last
 * setShowcaseProductResult call.
 */
package com.b2w.americanas.customview.recommendation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.b2w.americanas.R;
import com.b2w.americanas.customview.card.product.BaseProductCardView;
import com.b2w.droidwork.DimensionUtils;
import com.b2w.droidwork.analytics.AnalyticsHelper;
import com.b2w.droidwork.model.product.Product;
import com.b2w.droidwork.network.service.RichRelevanceRecommendationApiService;

public class ShowcaseProductCardView extends BaseProductCardView {

    private RichRelevanceRecommendationApiService mRecommendationApiService;
    private Context mContext;
    private String mShowCaseName;
    private RelativeLayout mRecommendationPercentLayout;
    private TextView mRecommendationPercentTextView;
    private String mRecommendationClickUrl;

    public ShowcaseProductCardView(Context context) {
        this(context, null);
    }

    public ShowcaseProductCardView(Context context, AttributeSet attrs) {
        // init's lookups run after the base constructor, which receives the small card layout id.
        super(context, attrs, R.layout.view_card_small);
        mContext = context;
        mRecommendationApiService = new RichRelevanceRecommendationApiService(context);
        init();
    }

    private void init() {
        mRecommendationPercentLayout = (RelativeLayout) findViewById(R.id.recommendation_percent_layout);
        mRecommendationPercentTextView = (TextView) findViewById(R.id.recommendation_percent_textview);
    }

    public void setShowcaseProductResult(Product showcaseProductResult, String showCaseName) {
        mShowCaseName = showCaseName;
        showcaseProductResult.setNumReviews(String.valueOf(showcaseProductResult.getNumReviews()));
        if (showcaseProductResult.hasPercent()) {
            // Flag type 2 formats the percent into the price-off text and type 1 uses the
            // buy-together plural; any other type shows the badge with empty text.
            final int FLAG_BUY_TOGETHER = 1;
            final int FLAG_PRICE_OFF = 2;
            String flagPattern = "";
            if (showcaseProductResult.getFlagType() == FLAG_PRICE_OFF) {
                flagPattern = String.format(mContext.getString(R.string.recommendation_flag_price_off),
                        showcaseProductResult.getPercent());
            }
            if (showcaseProductResult.getFlagType() == FLAG_BUY_TOGETHER) {
                // The plural form is chosen from the percent parsed as an integer; for example,
                // "3" picks the form for 3 and is also formatted into it. A non-numeric value
                // throws NumberFormatException.
                flagPattern = String.format(mContext.getResources().getQuantityString(R.plurals.recommendation_flag_buy,
                        Integer.valueOf(showcaseProductResult.getPercent()).intValue()), showcaseProductResult.getPercent());
            }
            mRecommendationPercentLayout.setVisibility(View.VISIBLE);
            mRecommendationPercentTextView.setText(flagPattern);
            // The image gets 12 units of bottom padding while the badge shows; the other branch
            // clears the text and padding so no earlier badge remains.
            mImageView.setPadding(0, 0, 0, DimensionUtils.dimenInPixels(mContext, 12));
        } else {
            mRecommendationPercentLayout.setVisibility(View.GONE);
            mRecommendationPercentTextView.setText("");
            mImageView.setPadding(0, 0, 0, 0);
        }
        setProduct(showcaseProductResult);
        mRecommendationClickUrl = showcaseProductResult.getRecommendationClickUrl();
    }

    @Override
    public void onClick(View v) {
        AnalyticsHelper.getInstance(getContext()).trackRecommendationClick(mShowCaseName);
        // Tracking happens before super.onClick, so both calls see this card's stored values.
        mRecommendationApiService.track(mRecommendationClickUrl);
        super.onClick(v);
    }
}
