/*
 * Shows a LasaProductDescriptionFragment in the container and turns off the cart for this screen.
 */
package com.b2w.americanas.lasa.activity;

import android.os.Bundle;

import com.b2w.americanas.R;
import com.b2w.americanas.lasa.fragment.LasaProductDescriptionFragment;
import com.b2w.droidwork.activity.BaseActionBarActivity;

public class LasaProductDescriptionActivity extends BaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lasa_product_description);

        initToolbar();

        // The fragment is added only on first creation, since after recreation the fragment
        // manager restores it.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, new LasaProductDescriptionFragment())
                    .commit();
        }

    }

    @Override
    protected boolean hasCart() {
        return false;
    }
}
