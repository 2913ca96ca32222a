/*
 * Card that, once setup has stored a product, opens that product's HTML description in
 * NewCktWebViewActivity when tapped, with the hosting context's class and a localized title as
 * extras.
 */
package com.b2w.droidwork.customview.card.product;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.b2w.droidwork.activity.NewCktWebViewActivity;
import com.b2w.droidwork.customview.card.BaseCompatCardView;
import com.b2w.droidwork.model.product.Product;

public class DescriptionProductCardView extends BaseCompatCardView implements View.OnClickListener {
	private TextView mFindOutMore;
	private Product mProduct;

	public DescriptionProductCardView(Context context, AttributeSet attrs) {
		super(context, attrs, "view_card_product_description");

		// Square corners; the whole card is the tap target set in init.
		setRadius(0);

		init();
	}

	private void init() {
		setOnClickListener(this);
	}

	public void setup(Product product) {
		mProduct = product;
	}

	@Override
	public void onClick(View v) {
		Intent i = new Intent(getContext(), NewCktWebViewActivity.class);
		// mProduct is read here without a check, so setup must run before the card is tapped.
		i.putExtra("html", mProduct.getProductDescription());
		i.putExtra("parentActivityClass", getContext().getClass());
		i.putExtra("title", mIdentifierUtils.getStringByIdentifier("product_info_description"));

		getContext().startActivity(i);
	}

}
