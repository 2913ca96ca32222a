/*
 * Supplies the sliding tab strip's indicator color: every tab position gets the "color_accent"
 * resource, resolved through the owning dialog fragment's identifier helper.
 */
package com.b2w.droidwork.fragment.product;

import com.b2w.droidwork.customview.SlidingTabLayout;

class PaymentOptionTabColorizer implements SlidingTabLayout.TabColorizer {
    final PaymentOptionDialogFragment dialogFragment;

    PaymentOptionTabColorizer(PaymentOptionDialogFragment fragment) {
        dialogFragment = fragment;
    }

	@Override
	public int getIndicatorColor(int position) {
		return dialogFragment.mIdentifierUtils.getColorByIdentifier("color_accent");
	}

}
