/*
 * Shows the product list for one highlight item. The item travels as a Serializable extra under
 * HIGHLIGHT_KEY, its title becomes the screen title, and it is passed to a new
 * LocalProductListFragment placed in the frame layout.
 */
package com.b2w.americanas.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.b2w.americanas.R;
import com.b2w.americanas.fragment.list.LocalProductListFragment;
import com.b2w.droidwork.activity.BaseActionBarActivity;
import com.b2w.droidwork.model.HighlightItem;

public class LocalProductActivity extends BaseActionBarActivity {

    public static final String HIGHLIGHT_KEY = "highlightItem";

    public static Intent newIntent(Context context, HighlightItem highlightItem) {
        Intent intent = new Intent(context, LocalProductActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(HIGHLIGHT_KEY, highlightItem);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        initToolbar();
        // The extra is read back with the same key newActivity's counterpart newIntent used, and
        // cast to HighlightItem.
        HighlightItem highlightItem = (HighlightItem) getIntent().getExtras().get(HIGHLIGHT_KEY);
        setTitle(highlightItem.getTitle());

        Fragment fragment = LocalProductListFragment.newInstance(highlightItem);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // replace runs with no saved-state check, so every onCreate, including after recreation,
        // puts a fresh fragment in place of any restored one.
        fragmentManager.beginTransaction()
                .replace(R.id.framelayout, fragment)
                .commit();
    }

}
