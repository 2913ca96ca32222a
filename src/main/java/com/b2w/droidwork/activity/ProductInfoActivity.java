/*
 * Hosts ProductInfoFragment in the shared single-fragment layout, titled with the product's name
 * when a product is passed. newActivity builds the launch intent, and onCreate passes on all the
 * launch extras as the fragment's arguments. The search menu item is hidden and the cart turned
 * off for this screen.
 */
package com.b2w.droidwork.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;

import com.b2w.droidwork.R;
import com.b2w.droidwork.fragment.ProductInfoFragment;
import com.b2w.droidwork.model.product.Product;

/**
 * Full technical specification of a product, opened from the spec card of the product page.
 */
public class ProductInfoActivity extends BaseActionBarActivity {

    public static Intent newActivity(Context context, Product product) {
        Intent intent = new Intent(context, ProductInfoActivity.class);
        intent.putExtra("product", product);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragment);

        initToolbar();

        Product product = (Product) getIntent().getSerializableExtra("product");
        // A launch that carries no product gets no title from it here.
        if (product != null) {
            setTitle(product.getName());
        }

        Fragment fragment = new ProductInfoFragment();
        // Launch extras ("product" or "productId") are the fragment's arguments.
        fragment.setArguments(getIntent().getExtras());

        // replace puts the fragment into the layout's framelayout container.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.framelayout, fragment)
                .commit();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The item is looked up by name through mIdentifierUtils, a field of the base class;
        // returning true lets the menu be shown.
        menu.findItem(mIdentifierUtils.getItemIdByIdentifier("action_search")).setVisible(false);
        return true;
    }

    @Override
    protected boolean hasCart() {
        // Returns false, so this screen reports having no cart.
        return false;
    }
}
