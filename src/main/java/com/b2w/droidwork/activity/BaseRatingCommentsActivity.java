/*
 * Base for screens that list rating comments. It loads the identifier helper when the screen is
 * created, and hides the share, favorite, search and cart toolbar items whenever the menu is
 * prepared.
 */
package com.b2w.droidwork.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.b2w.droidwork.IdentifierUtils;
import com.b2w.droidwork.customview.card.BaseRatingReviewsCardView;

import java.util.Arrays;
import java.util.List;

public abstract class BaseRatingCommentsActivity extends BaseActionBarActivity {

    protected BaseRatingReviewsCardView mRatingResultCard;
    protected ListView mListView;
    protected IdentifierUtils mIdentifierUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIdentifierUtils = IdentifierUtils.getInstance(getApplicationContext());
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Each id is looked up by name, and findItem returns null for an item the menu does not
        // contain. Those entries are skipped, so a menu with only some of the four items still
        // works.
        final List<MenuItem> actionBarItems = Arrays.asList(
            menu.findItem(mIdentifierUtils.getItemIdByIdentifier("action_share")),
            menu.findItem(mIdentifierUtils.getItemIdByIdentifier("action_favorite")),
            menu.findItem(mIdentifierUtils.getItemIdByIdentifier("action_search")),
            menu.findItem(mIdentifierUtils.getItemIdByIdentifier("action_cart"))
                                                             );
        for (MenuItem item : actionBarItems) {
            if (item != null) {
                item.setVisible(false);
            }
        }
        // Returns true so the menu is still shown, with the four items hidden.
        return true;
    }

}
