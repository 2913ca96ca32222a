/*
 * Fills the product rating card from a ProductRating. When there are results, it shows the header,
 * a "see all" link with the total review count, and one rating item per result with dividers
 * between the items; otherwise it shows the no-rating label. Only the card with results becomes
 * clickable, and a tap tracks a screen event and opens ProductRatingActivity for the product id.
 */
package com.b2w.droidwork.customview.card.product;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.b2w.droidwork.activity.ProductRatingActivity;
import com.b2w.droidwork.analytics.AnalyticsHelper;
import com.b2w.droidwork.customview.card.BaseCompatCardView;
import com.b2w.droidwork.customview.rating.HeaderRatingView;
import com.b2w.droidwork.customview.rating.ProductRatingItem;
import com.b2w.droidwork.model.product.bazaarvoice.ProductRating;
import com.b2w.droidwork.model.product.bazaarvoice.RatingResult;

public class BaseRatingProductCardView extends BaseCompatCardView implements View.OnClickListener {
	private ProductRating mProductRating;

	/**
	 * Item slots filled in result order; the loop below indexes this array by result position.
	 */
	private String[] mRatingItemIds = {"product_first_rate", "product_second_rate", "product_third_rate"};
	/**
	 * Divider i-1 sits above item slot i, so three items need two dividers.
	 */
	private String[] mRatingDividerIds = {"first_rating_divider", "second_rating_divider"};

	public BaseRatingProductCardView(Context context, AttributeSet attrs) {
		super(context, attrs, "view_card_product_rating");
	}

	public void setup(ProductRating productRating) {
		this.mProductRating = productRating;

		if (mProductRating != null && mProductRating.hasResults()) {
			HeaderRatingView headerRatingView = (HeaderRatingView) findViewById(
				      mIdentifierUtils.getItemIdByIdentifier("header_rating_view"));

			TextView seeAllRating = (TextView) findViewById(
				      mIdentifierUtils.getItemIdByIdentifier("see_all_ratings"));
			seeAllRating.setText(mIdentifierUtils.getStringByIdentifier("see_all_ratings",
				      productRating.getReviewStatistics().getTotalReviewCount()));
			
			headerRatingView.setVisibility(VISIBLE);
			headerRatingView.setup(mProductRating);
			seeAllRating.setVisibility(View.VISIBLE);

			// For example, two results show items 0 and 1 and divider 0; no divider appears above
			// the first item.
			for (int i = 0; i < mProductRating.getResultsList().size(); i++) {
				((ProductRatingItem) findViewById(mIdentifierUtils.getItemIdByIdentifier(mRatingItemIds[i])))
					      .setup((RatingResult) mProductRating.getResultsList().get(i));
				findViewById(mIdentifierUtils.getItemIdByIdentifier(mRatingItemIds[i])).setVisibility(VISIBLE);

				if (i > 0) {
					findViewById(mIdentifierUtils.getItemIdByIdentifier(mRatingDividerIds[i - 1]))
						      .setVisibility(VISIBLE);
				}
			}
			
			// The listener is attached only here, so onClick runs only after a non-null rating
			// with results has been stored.
			setOnClickListener(this);
		} else {
			findViewById(mIdentifierUtils.getItemIdByIdentifier("rating_no_rating")).setVisibility(VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(getContext(), ProductRatingActivity.class);
		// The same product id is passed to the activity and formatted into the analytics screen
		// key.
		intent.putExtra("productId", mProductRating.getProductId());
		AnalyticsHelper.getInstance(getContext()).trackADBMobileScreen(
			      mIdentifierUtils.getStringByIdentifier("omniture_key_product_ratings", mProductRating.getProductId()),
			      null);
		getContext().startActivity(intent);
	}
}
