/*
 * Wide product card that adds an original-price text to the base card. When the product is out of
 * stock, it shows the large no-stock text in place of the price and lets that text wrap to two
 * lines.
 */
package com.b2w.americanas.customview.card.product;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.b2w.americanas.R;
import com.b2w.droidwork.model.product.Product;

public class HorizontalProductCardView extends BaseProductCardView {

    private TextView mPriceFromTextView;

    public HorizontalProductCardView(Context context) {
        this(context, null);
    }

    public HorizontalProductCardView(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.view_card_horizontal);
        init();
    }

    private void init() {
        mPriceFromTextView = (TextView) findViewById(R.id.card_product_price_from);
    }

    @Override
    public void setProduct(Product product) {
        super.setProduct(product);

        if (product.getStock()) {
            mPriceFromTextView.setVisibility(View.VISIBLE);
        } else {
            mPriceFromTextView.setVisibility(View.GONE);
        }

        // After both checks, an in-stock product with a price-from value shows that value. An
        // in-stock product without one, or an out-of-stock product, gets INVISIBLE, so the view
        // keeps its layout space. Out of stock also puts the no-stock text in the price.
        if (product.getStock()) {
            if (product.getPriceFrom().hasValue()) {
                mPriceFromTextView.setText(product.getPriceFrom().prettyPrint());
                mPriceFromTextView.setVisibility(VISIBLE);
            } else {
                mPriceFromTextView.setVisibility(INVISIBLE);
            }
        } else {
            mPriceFromTextView.setVisibility(INVISIBLE);
            mPrice.setText(getResources().getString(R.string.card_no_stock_large));
        }
    }

    @Override
    protected void changePriceToNoStockStyle() {
        mPrice.setText(R.string.card_no_stock_large);
        mPrice.setMaxLines(2);
    }

    @Override
    protected void changePriceToPriceStyle() {
        // Restores a single-line price after the two-line no-stock style.
        mPrice.setMaxLines(1);
    }
}
