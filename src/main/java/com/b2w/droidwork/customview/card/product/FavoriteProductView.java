/*
 * Operations a view offers for showing a product's favorite state, its back-in-stock and
 * lower-price markers, and for resetting.
 */
package com.b2w.droidwork.customview.card.product;

import com.b2w.droidwork.model.product.favorite.Favorite;

public interface FavoriteProductView {
	public void setFavorite(Favorite favorite);
	public void setBackToStock();
	public void setLowerPrice();
	public void resetView();
}
