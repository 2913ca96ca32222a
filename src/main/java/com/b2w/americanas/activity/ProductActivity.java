/*
 * Supplies this app's parts to the shared product detail screen: its ProductFragment, its
 * favorites database, and its search autocomplete provider settings, with cart badge tinting
 * turned off. Three factories build launch intents from a full product, a bare product id, or a
 * saved favorite. Each also records the caller's class under "parentActivityClass".
 */
package com.b2w.americanas.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SearchRecentSuggestionsProvider;
import android.os.Bundle;

import com.b2w.americanas.fragment.ProductFragment;
import com.b2w.americanas.providers.AcomAutoCompleteSuggestionProvider;
import com.b2w.droidwork.activity.BaseProductActivity;
import com.b2w.droidwork.database.FavoriteItemDatabase;
import com.b2w.droidwork.fragment.product.BaseProductFragment;
import com.b2w.droidwork.model.product.Product;
import com.b2w.droidwork.model.product.favorite.Favorite;
import com.b2w.droidwork.presenter.parallax.ParallaxView;

public class ProductActivity extends BaseProductActivity implements ParallaxView {

    /**
     * Passes the whole Product as a Serializable, for callers that already hold the object.
     */
    public static Intent newActivity(Context context, Product product) {
        Bundle bundle;
        Intent it = new Intent(context, ProductActivity.class);
        bundle = new Bundle();
        bundle.putSerializable("product", product);
        bundle.putSerializable("parentActivityClass", context.getClass());
        it.putExtras(bundle);
        return it;
    }

    /**
     * Carries only the id, for callers that have no Product object.
     */
    public static Intent newActivity(Context context, String productId) {
        Bundle bundle;
        Intent it = new Intent(context, ProductActivity.class);
        bundle = new Bundle();
        bundle.putSerializable("productId", productId);
        // Stores the caller's Class object, which is Serializable, under "parentActivityClass".
        bundle.putSerializable("parentActivityClass", context.getClass());
        it.putExtras(bundle);
        return it;
    }

    /**
     * Derives three extras from the one Favorite: its product, the favorite itself and its sku.
     */
    public static Intent newActivity(Context context, Favorite favorite) {
        Bundle bundle;
        Intent it = new Intent(context, ProductActivity.class);
        bundle = new Bundle();
        bundle.putSerializable("product", favorite.getProduct());
        bundle.putSerializable("favorite", favorite);
        bundle.putSerializable("sku", favorite.getSku());
        bundle.putSerializable("parentActivityClass", context.getClass());
        it.putExtras(bundle);
        return it;
    }

    @Override
    protected BaseProductFragment createProductFragment() {
        return new ProductFragment();
    }

    @Override
    protected FavoriteItemDatabase createFavoriteItemDatabase() {
        // Fully qualified because the imported FavoriteItemDatabase is the shared base type. This
        // returns the app's own singleton.
        return com.b2w.americanas.database.FavoriteItemDatabase.getInstance(ProductActivity.this);
    }

    /**
     * Left empty; needToTintCartBadge reports false for this app.
     */
    @Override
    protected void tintCartBadge() {

    }

    @Override
    protected boolean needToTintCartBadge() {
        return false;
    }

    @Override
    public String getSearchAutocompleteAuthority() {
        // Creates a provider instance only to read its authority string.
        return (new AcomAutoCompleteSuggestionProvider()).getAuthority();
    }

    @Override
    public int getSearchAutocompleteMode() {
        // In this mode recent suggestions store only the query text, with no second display line.
        return SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES;
    }
}
