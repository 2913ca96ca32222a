/*
 * Shows a SKU value as a white, left-aligned text row. It can show an image loaded through Picasso
 * as a square drawable on its left. The minimum height is larger when the row is used in a
 * drop-down. setSku sets the text and either starts the image load or cancels any pending load and
 * clears the image.
 */
package com.b2w.droidwork.customview.product.sku;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.TextView;

import com.b2w.droidwork.DimensionUtils;
import com.b2w.droidwork.network.B2WPicasso;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import org.apache.commons.lang3.StringUtils;

public class ProductSkuView extends TextView {

	/**
	 * Kept in a field because Picasso holds targets only weakly, and cancelRequest needs this same
	 * instance.
	 */
	private Target mTarget = new Target() {
		@Override
		public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
			// The image is drawn as a square the size of the minimum row height, for example 48 by
			// 48 when that height is 48; setCompoundDrawables needs these bounds.
			int size = DimensionUtils.getMinHeight(getContext());
			Drawable image = new BitmapDrawable(getResources(), bitmap);
			image.setBounds(0, 0, size, size);
			setCompoundDrawables(image, null, null, null);
		}

		@Override
		public void onBitmapFailed(Drawable errorDrawable) {
			// nothing to do
		}

		@Override
		public void onPrepareLoad(Drawable placeHolderDrawable) {
			// nothing to do
		}
	};

	public ProductSkuView(final Context context, boolean isDropDown) {
		super(context);

		init(isDropDown);
	}

	private void init(boolean isDropDown) {
		int padding = DimensionUtils.getMediumPadding(getContext());
		setCompoundDrawablePadding(padding);
		setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		if(isDropDown) {
			setMinHeight(DimensionUtils.getMaxHeight(getContext()));
		} else {
			setMinHeight(DimensionUtils.getMinHeight(getContext()));
		}
		setPadding(padding, 0, padding, 0);
		setBackgroundColor(Color.WHITE);
	}

	public void setSku(final String value, final String imageUrl) {
		setText(value);

		if(!StringUtils.isBlank(imageUrl)) {
			B2WPicasso.with(getContext())
					.load(imageUrl)
					.into(mTarget);
		} else {
			// Cancelling stops an earlier pending load from setting an old image after it has been
			// cleared here.
			B2WPicasso.with(getContext()).cancelRequest(mTarget);
			setCompoundDrawables(null, null, null, null);
		}
	}
}
