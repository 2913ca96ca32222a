/*
 * Hosts ProductRatingFragment in the generic single-fragment layout and passes the launching
 * intent's extras to it unchanged as its arguments. It also hides search and the cart on this
 * screen.
 */
package com.b2w.americanas.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Menu;

import com.b2w.americanas.R;
import com.b2w.americanas.fragment.ProductRatingFragment;
import com.b2w.droidwork.activity.BaseActionBarActivity;

public class ProductRatingActivity extends BaseActionBarActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        Fragment fragment = new ProductRatingFragment();
        fragment.setArguments(getIntent().getExtras());

        FragmentManager fm = getSupportFragmentManager();
        // replace is used, so on recreation the restored fragment is swapped for a new one built
        // from the same extras.
        fm.beginTransaction().replace(R.id.framelayout, fragment).commit();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Assumes the menu already contains action_search. findItem returns null when the item is
        // absent.
        menu.findItem(R.id.action_search).setVisible(false);
        return true;
    }

    @Override
    protected boolean hasCart() {
        return false;
    }
}
