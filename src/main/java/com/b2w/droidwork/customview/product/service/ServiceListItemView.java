/*
 * Contract for items in a service list: each item reports a view type constant and the Service it
 * shows.
 */
package com.b2w.droidwork.customview.product.service;

import com.b2w.droidwork.model.b2wapi.productservice.Service;

public interface ServiceListItemView {
	public static final int TYPE_SUMMARY = 0;
	public static final int TYPE_SERVICE = 1;
	
	public int getViewType();

	public Service getService();
}
