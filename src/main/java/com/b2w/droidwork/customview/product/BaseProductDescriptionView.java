/*
 * A LinearLayout that inflates "view_product_description" and fills it from a Product. It shows
 * the name and id text, a badge image loaded with B2WPicasso that may link to a web page, an
 * out-of-stock disclaimer, and a rating block. Views are found by resource name once in init,
 * except the rating views, which showRating looks up on each call. Each setter works on its own,
 * so callers pick which ones apply to the product shown.
 */
package com.b2w.droidwork.customview.product;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.b2w.droidwork.IdentifierUtils;
import com.b2w.droidwork.activity.NewCktWebViewActivity;
import com.b2w.droidwork.model.product.Product;
import com.b2w.droidwork.network.B2WPicasso;

public class BaseProductDescriptionView extends LinearLayout{
    private Context mContext;
    private IdentifierUtils mIdentifierUtils;

    private ImageView mBadgeImage;
    private TextView mProductIdTextView, mProductNameTextView, mProductOutOfStockDisclaimerTextView;

    public BaseProductDescriptionView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        mContext = context;
        mIdentifierUtils = IdentifierUtils.getInstance(context);

        init();
    }

    private void init() {
        LayoutInflater.from(mContext).inflate(mIdentifierUtils.getLayoutByIdentifier("view_product_description"), this, true);

        mProductNameTextView = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("product_name"));
        mProductIdTextView = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("product_id"));
        mProductOutOfStockDisclaimerTextView = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("product_out_of_stock_disclaimer_card"));
        mBadgeImage = (ImageView) findViewById(mIdentifierUtils.getItemIdByIdentifier("badge"));
    }

    public void setProductNameText(String name) {
        mProductNameTextView.setText(name);
    }

    public void setupProductInfo(final Product product) {
        mProductNameTextView.setText(product.getName());
        // The id text is the product_id_text string resource with the product id passed as its
        // argument.
        mProductIdTextView.setText(mIdentifierUtils.getStringByIdentifier("product_id_text", product.getProdId()));

        setupBadge(product);
    }

    private void setupBadge(final Product product) {
        // fit() makes Picasso wait until the ImageView is measured and then scales the image to
        // its bounds.
        if (product.hasBadge()) {
            B2WPicasso.with(getContext()).load(product.getBadgeImage()).fit().into(mBadgeImage);
            mBadgeImage.setVisibility(VISIBLE);

            // The click listener is set only when a badge URL exists; it opens
            // NewCktWebViewActivity with that URL and a title from title_activity_badge_url.
            if (product.hasBadgeUrl()) {
                mBadgeImage.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getContext().startActivity(NewCktWebViewActivity.newLoadUrlActivity(getContext(), mIdentifierUtils.getStringByIdentifier("title_activity_badge_url"), product.getBadgeUrl()));
                    }
                });
            }
        } else {
            mBadgeImage.setVisibility(GONE);
        }
    }

    /**
     * Only shows the disclaimer; nothing in this class hides it again.
     */
    public void setOutOfStockInfo() {
        mProductOutOfStockDisclaimerTextView.setVisibility(VISIBLE);
    }

    public void showRating(Product product) {
        findViewById(mIdentifierUtils.getItemIdByIdentifier("product_rating_view")).setVisibility(VISIBLE);
        TextView mRatingReviews       = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("card_product_num_reviews"));
        TextView mReviewNumber       = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("product_rating_number"));

        RatingBar ratingBar = (RatingBar) findViewById(mIdentifierUtils.getItemIdByIdentifier("product_rating_bar"));

        // The review count text is set only for a positive count; at zero the view keeps its
        // layout text. The count picks the plural form and is also the format argument.
        if (product.getNumReviews().intValue() > 0) {
            mRatingReviews.setText(mIdentifierUtils.getQuantityStringIdByIdentifier("product_num_reviews", product.getNumReviews().intValue(), product.getNumReviews()));
        }

        // The rating is set whatever the review count, including zero.
        ratingBar.setRating(product.getRating().floatValue());

        // The rating number view is optional in the layout; when present it gets the count-based
        // plural string rating_star_number.
        if (mReviewNumber != null) {
            mReviewNumber.setText(mIdentifierUtils.getQuantityStringIdByIdentifier("rating_star_number", product.getNumReviews().intValue(), product.getNumReviews()));
        }
    }
}
