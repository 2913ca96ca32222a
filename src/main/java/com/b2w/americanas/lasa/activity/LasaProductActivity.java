/*
 * Shows a LasaProductFragment, added only on first creation, and sends Up to the class in the
 * "parentActivityClass" extra, or to LasaActivity when that extra is absent.
 */
package com.b2w.americanas.lasa.activity;

import android.content.Intent;
import android.os.Bundle;

import com.b2w.americanas.R;
import com.b2w.americanas.lasa.fragment.LasaProductFragment;
import com.b2w.droidwork.activity.BaseActionBarActivity;

public class LasaProductActivity extends BaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lasa_product);

        initToolbar();

        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, new LasaProductFragment())
                    .commit();
        }
    }

    @Override
    public Intent getSupportParentActivityIntent() {
        // Reads getExtras() directly, so the starting intent must carry extras;
        // StoreDetailActivity passes its own class here so Up returns to the store screen.
        return getIntent().getExtras().containsKey("parentActivityClass")
                ? new Intent(this, (Class) getIntent().getSerializableExtra("parentActivityClass"))
                : new Intent(this, LasaActivity.class);
    }

    @Override
    protected boolean hasCart() {
        return false;
    }
}
