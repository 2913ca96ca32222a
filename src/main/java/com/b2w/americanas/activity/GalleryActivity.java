/*
 * Shows a product's images in a swipeable gallery. newActivity packs the product, the selected sku
 * and a start position into the intent. createViewPagerAdapter builds the pages from the product
 * and sku, and onCreate moves the pager to the start position.
 */
package com.b2w.americanas.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.b2w.americanas.adapter.gallery.ViewPagerGalleryAdapter;
import com.b2w.droidwork.activity.BaseGalleryActivity;
import com.b2w.droidwork.adapter.BaseViewPagerGalleryAdapter;
import com.b2w.droidwork.model.product.Product;

public class GalleryActivity extends BaseGalleryActivity {

    private final static String POSITION = "pos";

    public static Intent newActivity(Context context, Product product, String selectedSku, int position) {
        Intent i = new Intent(context, GalleryActivity.class);
        i.putExtra("product", product);
        i.putExtra("sku", selectedSku);
        i.putExtra(POSITION, position);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no position extra the pager opens on the first page (index 0).
        mViewPager.setCurrentItem(getIntent().getIntExtra(POSITION, 0));
    }

    @Override
    protected BaseViewPagerGalleryAdapter createViewPagerAdapter() {
        // The product travels as a Serializable extra and is cast back here; the sku chooses which
        // images the adapter shows.
        Product product = (Product) getIntent().getExtras().getSerializable("product");
        return new ViewPagerGalleryAdapter(this, product, getIntent().getStringExtra("sku"));
    }

}
