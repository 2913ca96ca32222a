/*
 * Wraps the support CardView so that subclasses get an IdentifierUtils instance and can inflate a
 * layout straight into the card, named either by a layout resource id or by a string identifier
 * that IdentifierUtils resolves.
 */
package com.b2w.droidwork.customview.card;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.b2w.droidwork.IdentifierUtils;

public class BaseCompatCardView extends CardView {

	protected IdentifierUtils mIdentifierUtils;
	
	public BaseCompatCardView(Context context) {
		this(context, null);
	}
	public BaseCompatCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mIdentifierUtils = IdentifierUtils.getInstance(context);
	}
	
	public BaseCompatCardView(Context c, AttributeSet attr,
			int layoutResource) {
		this(c, attr);
		LayoutInflater.from(c).inflate(layoutResource, this, true);
	}
	
	public BaseCompatCardView(Context c, AttributeSet attr,
	        String layoutIdentifier) {
		// Chaining to the two-argument constructor first sets mIdentifierUtils, which the next
		// line needs to resolve the identifier.
		this(c, attr);
		LayoutInflater.from(c).inflate(mIdentifierUtils.getLayoutByIdentifier(layoutIdentifier), this, true);
	}
	
	/**
	 * Sets max elevation to 1.3 on devices below Lollipop, or on any device when ignoreSDKVersion
	 * is true; otherwise the card is left unchanged.
	 */
	public void setNoBorder(boolean ignoreSDKVersion) {
		if(ignoreSDKVersion || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
			this.setMaxCardElevation(1.3f);
	}
}
