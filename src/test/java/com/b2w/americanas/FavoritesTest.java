package com.b2w.americanas;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.MenuItem;
import android.widget.ListView;

import com.b2w.americanas.activity.FavoriteActivity;
import com.b2w.americanas.activity.MainActivity;
import com.b2w.americanas.activity.ProductActivity;
import com.b2w.americanas.customview.card.product.BaseProductCardView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FavoritesTest extends AppHost {

    static final String MOUSE = "Mouse sem Fio 1000 DPI";

    /** Opens the card's popup menu and picks its favorite item, as a user would. */
    static void favoriteFromCard(Activity activity, String name) {
        View view = find(activity.getWindow().getDecorView(), name);
        while (!(view instanceof BaseProductCardView)) {
            view = (View) view.getParent();
        }
        view.findViewById(R.id.card_product_popup).performClick();
        ListView list = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == R.id.favorite_operation) {
                list.performItemClick(list, i, i);
            }
        }
        idle();
    }

    @Test
    public void cardPopupAddsThenListShowsAndOpensIt() {
        Activity main = launch(MainActivity.class);
        favoriteFromCard(main, MOUSE);
        assertEquals("Produto adicionado aos favoritos", ShadowToast.getTextOfLatestToast());

        tap(main, "favorites");
        Activity favorites = next(main);
        assertTrue(favorites instanceof FavoriteActivity);
        assertTrue(texts(favorites).contains(MOUSE));

        tap(favorites, MOUSE);
        Intent product = shadowOf(favorites).getNextStartedActivity();
        assertEquals(ProductActivity.class.getName(), product.getComponent().getClassName());

        favoriteFromCard(favorites, MOUSE);
        assertEquals("Produto removido dos favoritos", ShadowToast.getTextOfLatestToast());
        assertFalse(texts(favorites).contains(MOUSE));
    }
}
