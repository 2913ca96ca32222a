/*
 * Card that summarizes a product's technical specifications and opens ProductInfoActivity for that
 * product when tapped. setup builds the summary text from the product's summary specs.
 */
package com.b2w.droidwork.customview.card.product;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.b2w.droidwork.activity.ProductInfoActivity;
import com.b2w.droidwork.customview.card.BaseCompatCardView;
import com.b2w.droidwork.model.product.Product;
import com.b2w.droidwork.model.product.SpecTec;

import java.util.List;

public class SpecTecsProductCardView extends BaseCompatCardView implements View.OnClickListener {
	private Product mProduct;
	private TextView mReadMore;
	private TextView mSummary;

	/**
	 * This constructor doesn't call init, so the summary views aren't looked up and no click
	 * listener is set here.
	 */
	public SpecTecsProductCardView(Context context) {
		super(context);
	}

	public SpecTecsProductCardView(Context context, AttributeSet attrs) {
		super(context, attrs, "view_card_product_spec_tec");

		setRadius(0);

		init();
	}

	private void init() {
		mSummary = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("summary_spec_tec"));
		mReadMore = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("summary_spec_tec_read_more"));

		setOnClickListener(this);
	}

	public void setup(Product product) {
		mProduct = product;

		// Without specs the summary text stays unchanged.
		if (mProduct.hasSpecTec()) {
			List<SpecTec> specTec = mProduct.getSummarySpecTecs();

			StringBuffer sb = new StringBuffer();

			// Each spec is formatted through "product_summary_spec_tecs" with its key and value,
			// and a newline goes before every entry but the first. Two specs give "line1\nline2"
			// followed by the "..." appended after the loop.
			for (int i = 0; i < specTec.size(); i++) {
				SpecTec specTecInfo = specTec.get(i);

				if (i != 0) {
					sb.append("\n");
				}
				sb.append(mIdentifierUtils.getStringByIdentifier("product_summary_spec_tecs", specTecInfo.getKey(), specTecInfo.getValue()));
			}
            sb.append("...");

            mSummary.setText(sb);

		}
	}

	@Override
	public void onClick(View v) {
		// Uses the product stored by setup; tapping before setup passes null.
		getContext().startActivity(ProductInfoActivity.newActivity(getContext(), mProduct));
	}

}
