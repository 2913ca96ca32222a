/*
 * A card holding a description section and a spec_tecs section for a product, which it finds by
 * resource name under the layout name "view_description_spec_tecs" passed to the superclass.
 * setupDescriptionSpecTecCard fills each section that has data and hides each one that has none.
 * When both are missing it hides the whole card.
 */
package com.b2w.droidwork.customview.product;

import android.content.Context;
import android.util.AttributeSet;

import com.b2w.droidwork.customview.card.BaseCompatCardView;
import com.b2w.droidwork.customview.card.product.DescriptionProductCardView;
import com.b2w.droidwork.customview.card.product.SpecTecsProductCardView;
import com.b2w.droidwork.model.product.Product;

public class BaseDescriptionSpecTecsCardView extends BaseCompatCardView {
    protected DescriptionProductCardView mDescriptionProductCardView;
    protected SpecTecsProductCardView mSpecTecsProductCardView;

    public BaseDescriptionSpecTecsCardView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, "view_description_spec_tecs");
        init();
    }

    private void init() {
        // Both sections are looked up by resource name once, at construction, and reused by every
        // setup call.
        mSpecTecsProductCardView = (SpecTecsProductCardView) findViewById(mIdentifierUtils.getItemIdByIdentifier("spec_tecs_product_card_view"));
        mDescriptionProductCardView = (DescriptionProductCardView) findViewById(mIdentifierUtils.getItemIdByIdentifier("description_product_card_view"));
    }

    public void setupDescriptionSpecTecCard(Product product) {
        boolean hideDescriptionSpecTecContainer = true;

        if (product.hasDescription()) {
            mDescriptionProductCardView.setup(product);
            hideDescriptionSpecTecContainer = false;
        } else {
            // A missing section of either kind hides the shared divider, so the divider shows only
            // when both sections are set up.
            mDescriptionProductCardView.setVisibility(GONE);
            findViewById(mIdentifierUtils.getItemIdByIdentifier("description_spec_tec_divider")).setVisibility(GONE);
        }

        if (product.hasSpecTec()) {
            mSpecTecsProductCardView.setup(product);
            hideDescriptionSpecTecContainer = false;
        } else {
            mSpecTecsProductCardView.setVisibility(GONE);
            findViewById(mIdentifierUtils.getItemIdByIdentifier("description_spec_tec_divider")).setVisibility(GONE);
        }

        // The card itself goes GONE only when neither section had data; one filled section keeps
        // it visible.
        if (hideDescriptionSpecTecContainer) {
            setVisibility(GONE);
        }
    }
}
