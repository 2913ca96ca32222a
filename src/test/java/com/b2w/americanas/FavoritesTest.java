/*
 * Tests favoriting from the home card's popup menu, from the product page's action and from the
 * favorites list, together with that list's sort spinner. favoriteFromCard and productPage walk
 * the UI as a user would, and FavoriteNotificationTest reuses them along with the MOUSE name. For
 * signed-in customers, the customer's saved products are read back over HTTP from the backend and
 * compared with what the app changed. FavoriteRealm is queried directly to see what the product
 * page's action stored.
 */
package com.b2w.americanas;

import android.app.Activity;
import android.support.v7.widget.AppCompatSpinner;
import android.content.Intent;
import android.view.View;
import android.view.MenuItem;
import android.widget.ListView;

import com.b2w.americanas.activity.FavoriteActivity;
import com.b2w.americanas.activity.MainActivity;
import com.b2w.americanas.activity.ProductActivity;
import com.b2w.americanas.customview.card.product.BaseProductCardView;
import com.b2w.droidwork.database.FavoriteRealm;
import com.b2w.droidwork.model.enums.sort.FavoriteListSortParams;

import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import backend.BackendServer;
import backend.CustomerHandler;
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
        // The view showing the name is found first, then its parents are climbed until the card
        // that holds it.
        View view = find(activity.getWindow().getDecorView(), name);
        while (!(view instanceof BaseProductCardView)) {
            view = (View) view.getParent();
        }
        view.findViewById(R.id.card_product_popup).performClick();
        // The popup the card opened is the latest popup window, and its items are listed in a
        // ListView inside it.
        ListView list = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The favorite item is matched by id rather than by position, so the menu's order does
            // not matter.
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == R.id.favorite_operation) {
                list.performItemClick(list, i, i);
            }
        }
        // Runs the work the click queued, such as saving the favorite and showing the toast,
        // before the caller checks it.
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
        // Tapping a listed favorite starts the product page; the shadow records that intent.
        Intent product = shadowOf(favorites).getNextStartedActivity();
        assertEquals(ProductActivity.class.getName(), product.getComponent().getClassName());

        // The same popup on the favorites list removes the product, and its row leaves the list.
        favoriteFromCard(favorites, MOUSE);
        assertEquals("Produto removido dos favoritos", ShadowToast.getTextOfLatestToast());
        assertFalse(texts(favorites).contains(MOUSE));
    }

    static int position(Activity activity, String text) {
        // Index of the text among the screen's texts, or -1 when it is absent.
        return texts(activity).indexOf(text);
    }

    @Test
    public void spinnerSortsTheFavoritesWithBlackFridayChoiceFirstWhenOn() {
        String fogao = FavoriteNotificationTest.FOGAO;
        Activity main = launch(MainActivity.class);
        favoriteFromCard(main, MOUSE);
        favoriteFromCard(main, fogao);
        tap(main, "favorites");
        Activity favorites = next(main);
        AppCompatSpinner spinner = find(favorites.getWindow().getDecorView(), AppCompatSpinner.class);
        // The spinner opens on BLACK_FRIDAY and offers exactly one entry per
        // FavoriteListSortParams value.
        assertEquals(FavoriteListSortParams.BLACK_FRIDAY, spinner.getSelectedItem());
        assertEquals(FavoriteListSortParams.values().length, spinner.getCount());

        // Selecting by ordinal assumes the spinner lists the choices in the enum's order.
        spinner.setSelection(FavoriteListSortParams.PRICE_DESC.ordinal());
        idle();
        // Price high to low puts the other product before the mouse, and low to high reverses
        // that.
        assertTrue(position(favorites, fogao) < position(favorites, MOUSE));
        spinner.setSelection(FavoriteListSortParams.PRICE_ASC.ordinal());
        idle();
        assertTrue(position(favorites, MOUSE) < position(favorites, fogao));
        spinner.setSelection(FavoriteListSortParams.NAME_DESC.ordinal());
        idle();
        // Name descending puts the mouse first, since M sorts after F.
        assertTrue(position(favorites, MOUSE) < position(favorites, fogao));
    }

    /**
     * Started when the class loads, so the customer handler exists before any test adds a
     * customer.
     */
    private static final CustomerHandler CUSTOMERS = (CustomerHandler) BackendServer.start(BackendServer.PORT).handler("customer");

    /** A customer of its own, signed in through the app's login screen; returns the customer's id. */
    static String signInNewCustomer() {
        // nanoTime makes each e-mail distinct, so every call adds a new customer and tests never
        // share one.
        String email = "favoritos." + System.nanoTime() + "@exemplo.com.br";
        String customerId = CUSTOMERS.addCustomer(email, "senha1", "Rui Lima");
        signIn(email, "senha1");
        return customerId;
    }

    /** The product page opened from its home card, as a user opens it. */
    static Activity productPage(Activity main) {
        tap(main, MOUSE);
        Activity product = next(main);
        assertTrue(product instanceof ProductActivity);
        return product;
    }

    @Test
    public void productPageActionAddsThenRemovesIt() {
        Activity product = productPage(launch(MainActivity.class));
        // The first tap adds the product and the second removes it; each is checked in
        // FavoriteRealm as well as by its toast.
        tap(product, "action_favorite");
        assertEquals("Produto adicionado aos favoritos", ShadowToast.getTextOfLatestToast());
        assertTrue(new FavoriteRealm().isFavorite("10061"));

        tap(product, "action_favorite");
        assertEquals("Produto removido dos favoritos", ShadowToast.getTextOfLatestToast());
        assertFalse(new FavoriteRealm().isFavorite("10061"));
    }

    /** The customer's saved products as the stand-in lists them. */
    static String saved(String customerId) throws Exception {
        HttpURLConnection list = (HttpURLConnection) new URL(BackendServer.get().getBase()
                + "/saved-products/saved-product?type=FAVOURITE&customerId=" + customerId).openConnection();
        // The saved-products list is read with its Basic authorization header.
        list.setRequestProperty("Authorization", "Basic saved-product-key");
        try (Scanner body = new Scanner(list.getInputStream(), "UTF-8")) {
            // The start-of-input delimiter makes the whole body a single token.
            return body.useDelimiter("\\A").next();
        }
    }

    @Test
    public void signedInChangesAreMirroredToSavedProducts() throws Exception {
        String customer = signInNewCustomer();
        Activity main = launch(MainActivity.class);
        tap(productPage(main), "action_favorite");
        assertEquals("Produto adicionado aos favoritos", ShadowToast.getTextOfLatestToast());
        // While signed in, adding a favorite also adds it to the customer's saved products.
        assertTrue(saved(customer).contains("\"sku\":\"10061\""));

        tap(main, "favorites");
        Activity favorites = next(main);
        assertTrue(texts(favorites).contains(MOUSE));
        favoriteFromCard(favorites, MOUSE);
        assertEquals("Produto removido dos favoritos", ShadowToast.getTextOfLatestToast());
        // Removing it from the favorites list leaves the saved products empty.
        assertEquals("[]", saved(customer));
        assertFalse(texts(favorites).contains(MOUSE));
    }

    /** At sign-in the app sends every stored favorite to the customer's saved products. */
    @Test
    public void signInSavesTheStoredFavoritesAndTheListShowsThem() throws Exception {
        // Both favorites are stored before any sign-in, so only the sign-in itself can have sent
        // them to the saved products.
        Activity main = launch(MainActivity.class);
        favoriteFromCard(main, MOUSE);
        favoriteFromCard(main, FavoriteNotificationTest.FOGAO);
        String customer = signInNewCustomer();
        assertTrue(saved(customer).contains("\"sku\":\"10061\""));
        assertTrue(saved(customer).contains("\"sku\":\"20031\""));

        tap(main, "favorites");
        Activity favorites = next(main);
        assertTrue(texts(favorites).contains(MOUSE));
    }
}
