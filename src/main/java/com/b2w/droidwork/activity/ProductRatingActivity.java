/*
 * Shows product ratings in a ProductRatingFragment placed into the shared fragment layout. The
 * launching intent's extras are passed unchanged as the fragment arguments, so the fragment reads
 * whatever keys the caller put in.
 */
package com.b2w.droidwork.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Menu;

import com.b2w.droidwork.R;
import com.b2w.droidwork.fragment.ProductRatingFragment;

public class ProductRatingActivity extends BaseActionBarActivity  {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragment);

        initToolbar();

        Fragment fragment = new ProductRatingFragment();
        fragment.setArguments(getIntent().getExtras());

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Runs on every onCreate, including after recreation, where replace swaps any restored
        // fragment for a fresh one.
        fragmentManager.beginTransaction()
                .replace(R.id.framelayout, fragment)
                .commit();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Assumes the menu already holds an "action_search" item; findItem returns null otherwise.
        menu.findItem(mIdentifierUtils.getItemIdByIdentifier("action_search")).setVisible(false);

        return true;
    }

    @Override
    protected boolean hasCart() {
        return false;
    }

}
