/*
 * Full-screen host for PaymentOptionDialogFragment. newInstance puts the Product in the "product"
 * extra, and onCreate reads it back and places the fragment in the container. The menu is inflated
 * with its save action hidden, and back finishes the activity directly.
 */
package com.b2w.droidwork.activity.product;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

import com.b2w.droidwork.activity.BaseActionBarActivity;
import com.b2w.droidwork.fragment.product.PaymentOptionDialogFragment;
import com.b2w.droidwork.model.product.Product;

public class PaymentOptionActivity extends BaseActionBarActivity {

    public static Intent newInstance(final Context context, final Product product) {
        final Intent intent = new Intent(context, PaymentOptionActivity.class);

        // Read back with getSerializableExtra in onCreate, so the product travels as a
        // Serializable.
        intent.putExtra("product", product);

        return intent;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mIdentifierUtils.getLayoutByIdentifier("activity_frame_layout"));

        initToolbar();
        removeToolbarShadow();

        // Added on every onCreate, including after recreation. Back never pops this back-stack
        // entry, because onBackPressed finishes the activity.
        getSupportFragmentManager().beginTransaction()
                .replace(mIdentifierUtils.getItemIdByIdentifier("container"), PaymentOptionDialogFragment
                        .newInstance((Product) getIntent().getSerializableExtra("product")))
                .addToBackStack(null)
                .commit();
    }

    @Override
    protected boolean hasCart() {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(mIdentifierUtils.getMenuByIdentifier("menu_fullscreen_dialog"), menu);
        // The shared full-screen dialog menu is reused, but this screen has nothing to save.
        menu.findItem(mIdentifierUtils.getItemIdByIdentifier("action_save")).setVisible(false);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // Returns true without changing anything, so the menu stays as inflated.
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
