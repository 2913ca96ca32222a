/*
 * Drives whole browse jobs through the app's screens. Each test starts from a launched
 * MainActivity or a deep link, taps or types as a user would, and reads the screen that opens with
 * small helpers that list card names, scroll a grid to its end, and open the search box or the
 * filter drawer. Screens are chained by passing each Activity to next, so every step reads the
 * activity started by the one before. BrowseRulesTest reuses several of these helpers statically.
 * The counts and names asserted follow the catalogue the backend answers with.
 */
package com.b2w.americanas;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.Gravity;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.b2w.americanas.activity.CatalogProductGridActivity;
import com.b2w.americanas.activity.DailyOfferListActivity;
import com.b2w.americanas.activity.ExternalOfferProductGridActivity;
import com.b2w.americanas.activity.LocalProductActivity;
import com.b2w.americanas.activity.MainActivity;
import com.b2w.americanas.activity.MarketplaceProductGridActivity;
import com.b2w.americanas.activity.ProductActivity;
import com.b2w.americanas.activity.SearchResultGridActivity;
import com.b2w.americanas.customview.DailyOfferView;
import com.b2w.droidwork.activity.MarketplacePartnerInfoActivity;
import com.b2w.droidwork.activity.scanner.BarCodeScannerActivity;
import com.b2w.droidwork.customview.externaloffer.HighlightExternalOfferView;
import com.b2w.droidwork.customview.search.AutoCompleteSearchView;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The browse jobs, each from the app's start through the app's own code and the backend stand-in.
 */
public class BrowseJobsTest extends AppHost {

    /**
     * Every job begins here, so each call yields a newly launched MainActivity rather than one
     * shared between steps.
     */
    static Activity home() {
        return launch(MainActivity.class);
    }

    /**
     * Taps whatever matches target and returns what next reports for that same activity, which the
     * jobs treat as the screen the tap opened; calls nest, as in home, then departments, then a
     * sub-department.
     */
    static Activity tapAndNext(Activity activity, String target) {
        tap(activity, target);
        return next(activity);
    }

    /**
     * Grid screens, search results and offer lists all keep their cards in a view with this id,
     * which is why names and scrollToEnd work on each of them.
     */
    static ListView productList(Activity activity) {
        return activity.findViewById(R.id.product_list);
    }

    /** The names on the product cards of a grid, row by row. */
    static List<String> names(Activity activity) {
        // Rows are asked from the adapter, not read from the screen, so the list covers every
        // adapter item, laid out or not; a row that holds several cards adds each card's name in
        // child order.
        List<String> names = new ArrayList<>();
        ListView list = productList(activity);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // No convert view is passed, so each row is built anew and no row's views are shared
            // with another.
            View row = adapter.getView(i, null, list);
            collectNames(row, names);
        }
        return names;
    }

    /**
     * Depth-first walk that stops at a view with the card-name id without looking inside it; leaf
     * views without that id add nothing.
     */
    private static void collectNames(View view, List<String> names) {
        if (view.getId() == R.id.card_product_name) {
            names.add(((android.widget.TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectNames(((ViewGroup) view).getChildAt(i), names);
            }
        }
    }

    /** Scrolls a grid to its end, as a user's fling does, and lets the next page load. */
    static void scrollToEnd(Activity activity) {
        scrollToEnd(productList(activity));
    }

    /**
     * Selecting the last row alone moves nothing until a layout pass. Measuring and laying out at
     * a fixed 1080 by 1920 runs that pass without a drawn window, and idle then runs the loading
     * it queued. Calling it again once the last page is in is how BrowseRulesTest checks that
     * paging stops.
     */
    static void scrollToEnd(ListView list) {
        list.setSelection(list.getCount() - 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        idle();
    }

    static AutoCompleteSearchView searchView(Activity activity) {
        // The search lives in the toolbar's menu, so the toolbar is found in the decor view and
        // its action_search item is looked up there.
        MenuItem item = find(activity.getWindow().getDecorView(), Toolbar.class).getMenu().findItem(R.id.action_search);
        // Expanding the item first is what makes its action view present before it is fetched and
        // cast.
        MenuItemCompat.expandActionView(item);
        return (AutoCompleteSearchView) MenuItemCompat.getActionView(item);
    }

    static Activity deepLink(String uri) {
        // An explicit intent to MainActivity that carries the URI as its data, so the routing
        // under test is MainActivity's own; next then gives the screen it routed to.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri), RuntimeEnvironment.getApplication(), MainActivity.class);
        return next(launch(intent));
    }

    @Test
    public void departmentsToLineGridWithSortPagingAndEmptyLine() {
        // Department, then sub-department, then a line: each tap is made on the screen the
        // previous tap opened.
        Activity departments = tapAndNext(home(), "departamentos");
        Activity subDepartment = tapAndNext(departments, "Climatização");
        assertTrue(texts(subDepartment).contains("Ventiladores"));
        Activity grid = tapAndNext(subDepartment, "Ar-condicionado Split");
        assertTrue(grid instanceof CatalogProductGridActivity);
        // The first page holds 20 cards; after scrolling to the end there are 22, and the first
        // card is still the same, so the second page of 2 is appended rather than replacing the
        // first.
        assertEquals(20, names(grid).size());
        // The sort spinner's first entry is the choice a fresh grid opens with.
        assertEquals("Mais Vendidos", texts(grid.findViewById(R.id.sort_params_spinner)).get(0));

        scrollToEnd(grid);
        List<String> both = names(grid);
        assertEquals(22, both.size());
        assertEquals("Ar-condicionado Split 9000 BTUs Frio Frescor", both.get(0));

        // The sub-department activity is still held, so a second line is opened from it without
        // walking back from home; that line has no products, and the screen shows the no-product
        // message instead of cards.
        Activity empty = tapAndNext(subDepartment, "Ventiladores");
        assertTrue(texts(empty).contains(empty.getString(R.string.message_no_product_category)));
    }

    @Test
    public void searchWithSuggestionsResultsAndFacets() {
        Activity home = home();
        AutoCompleteSearchView search = searchView(home);
        // Passing true submits the query, which opens the results screen; passing false, as below,
        // only fills the text field.
        search.setQuery("geladeira", true);
        Activity results = next(home);
        assertTrue(results instanceof SearchResultGridActivity);
        assertEquals("geladeira", results.getTitle());
        // The screen's texts are passed as the failure message, so a failing run shows what the
        // results screen held.
        assertTrue(texts(results).toString(), names(results).contains("Geladeira 1 Porta 261L Branca"));
        assertEquals(2, names(results).size());

        search = searchView(home);
        search.setQuery("ge", false);
        // With the query only typed, idle lets the suggestions load; entry 0 is the typed term and
        // entry 1 a category.
        idle();
        ListAdapter suggestions = ((AutoCompleteTextView) search.findViewById(R.id.search_src_text)).getAdapter();
        assertEquals("geladeira", suggestions.getItem(0).toString());
        assertEquals("Geladeiras", suggestions.getItem(1).toString());

        // The split search has 20 cards on its first page; choosing the Polar facet in the drawer
        // narrows it to 5, and the chosen facet's name stays on screen.
        Activity split = searchFor("split");
        openFilters(split);
        tap(split, "Polar");
        assertEquals(5, names(split).size());
        assertTrue(texts(split).contains("Polar"));

        // A search with no results still shows the query it was run for.
        Activity none = searchFor("bicicleta");
        assertTrue(texts(none).toString(), texts(none).toString().contains("bicicleta"));
    }

    /** Opens the filter drawer as a swipe does (a drawn frame would end its animation). */
    static void openFilters(Activity activity) {
        ((DrawerLayout) activity.findViewById(R.id.fragment_sliding_pane)).openDrawer(Gravity.RIGHT, false);
        // Runs what opening the drawer queued, so the facet entries exist before a test taps one.
        idle();
    }

    static Activity searchFor(String query) {
        // A fresh home for every search, so earlier searches leave no expanded search box or query
        // behind.
        Activity home = home();
        searchView(home).setQuery(query, true);
        return next(home);
    }

    @Test
    public void dailyOffersFromBannerAndDeepLink() {
        // The click goes to the DailyOfferView's first child, not to the view itself, and that
        // opens the daily-offer list.
        Activity home = home();
        ((ViewGroup) find(home.getWindow().getDecorView(), DailyOfferView.class)).getChildAt(0).performClick();
        Activity offers = next(home);
        assertTrue(offers instanceof DailyOfferListActivity);
        assertTrue(texts(offers).contains("Notebook Gamer 15,6\" Core i7 16GB GTX 1050"));
        // The hours view of the offer timer is looked up to show the countdown part of the screen
        // was built.
        assertTrue(offers.findViewById(R.id.timer_hours_view) != null);
        // built again, as when the screen turns, while its list already holds the products
        assertTrue(texts(launch(offers.getIntent())).contains("Notebook Gamer 15,6\" Core i7 16GB GTX 1050"));

        // The same list is reached from a deep link, through MainActivity's routing instead of the
        // banner.
        Activity linked = deepLink("loja://aofertadodia");
        assertTrue(linked instanceof DailyOfferListActivity);
        assertTrue(texts(linked).contains("Notebook Gamer 15,6\" Core i7 16GB GTX 1050"));
    }

    @Test
    public void marketingLinkAnsweredWithoutRedirectStopsLoading() {
        // The URL points at the backend's own base, so MainActivity treats it as an external link
        // it must load; the private loading flag, read by reflection, must be false once launch
        // returns, which shows loading ended even though the answer held no redirect.
        Activity main = launch(new Intent(Intent.ACTION_VIEW, Uri.parse(BackendServer.get().getBase() + "/pub/oferta"),
                RuntimeEnvironment.getApplication(), MainActivity.class));
        assertFalse(ReflectionHelpers.<Boolean>getField(main, "mIsLoadingExternalUrl"));
    }

    @Test
    public void tagBannerOpensOfferGridWithProductsAndFacets() {
        Activity home = home();
        ViewGroup banners = find(home.getWindow().getDecorView(), HighlightExternalOfferView.class);
        // The third banner of the highlight view is clicked through its ImageView, the view that
        // takes the click.
        find(banners.getChildAt(2), ImageView.class).performClick();
        Activity grid = next(home);
        // The activity's own description is the failure message, so a wrong screen is named when
        // this fails.
        assertTrue(String.valueOf(grid), grid instanceof ExternalOfferProductGridActivity);
        assertEquals("Tudo para a cozinha", grid.getTitle());
        assertEquals(6, names(grid).size());
        openFilters(grid);
        assertTrue(texts(grid).contains("Geladeiras"));
    }

    @Test
    public void sellerSeeAllAndStoreSearch() {
        // The store name in the deep link's path has a space and an accented letter, and the
        // grid's title shows it exactly as written.
        Activity seller = deepLink("loja://lojista/Casa Ártico");
        assertTrue(seller instanceof MarketplacePartnerInfoActivity);
        // Scrolling the partner list to its end lays out its last rows before tap searches for the
        // see-all text.
        scrollToEnd((ListView) seller.findViewById(R.id.marketplace_partner_info));
        Activity grid = tapAndNext(seller, "Ver todos");
        assertTrue(grid instanceof MarketplaceProductGridActivity);
        assertEquals("Casa Ártico", grid.getTitle());
        assertEquals(9, names(grid).size());
        ((Spinner) grid.findViewById(R.id.sort_params_spinner)).setSelection(2);
        // The spinner's choice takes effect only after the queued reload runs, so the first card
        // is read after idle.
        idle();
        assertEquals("Teclado USB ABNT2", names(grid).get(0));

        // This menu item is the store-scoped search, separate from the app-wide action_search
        // item.
        MenuItem item = find(grid.getWindow().getDecorView(), Toolbar.class).getMenu().findItem(R.id.action_marketplace_search);
        MenuItemCompat.expandActionView(item);
        ((AutoCompleteSearchView) MenuItemCompat.getActionView(item)).setQuery("12000", true);
        // Submitting a query here refreshes the same grid instead of opening a new screen, so next
        // yields the grid itself, now holding the 2 cards that match.
        assertEquals(grid, next(grid));
        assertEquals(2, names(grid).size());
    }

    @Test
    public void highlightSeeAllShowsLocalProducts() {
        // The first see-all text on home belongs to the highlighted products and opens
        // LocalProductActivity.
        Activity local = tapAndNext(home(), "Ver todos");
        assertTrue(local instanceof LocalProductActivity);
        // The title is read from the toolbar in the decor view, where this screen shows it.
        assertEquals("Ofertas da semana", find(local.getWindow().getDecorView(), Toolbar.class).getTitle());
        assertEquals(6, names(local).size());
    }

    @Test
    public void barcodeScanOpensProductOrSearchAndTellsOfDeniedCamera() {
        // With the camera already granted, the scanner opens without asking for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity home = home();
        home.findViewById(R.id.container).findViewById(R.id.barcode_scanner).performClick();
        Activity scanner = next(home);
        assertTrue(scanner instanceof BarCodeScannerActivity);
        // The scanner is handed a code the catalogue knows; idle runs the lookup, and the scanner
        // then opens the product page.
        BarcodeDetector.deliver("7890000010016");
        idle();
        Activity product = next(scanner);
        assertTrue(product instanceof ProductActivity);

        // An unknown code falls back to a search for the code itself, which becomes the results
        // screen's title.
        BarcodeDetector.deliver("7899999999999");
        idle();
        Activity search = next(scanner);
        assertTrue(search instanceof SearchResultGridActivity);
        assertEquals("7899999999999", search.getTitle());

        // Once the camera is denied, the same tap opens the scanner again, but the scanner must
        // now ask for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        home.findViewById(R.id.container).findViewById(R.id.barcode_scanner).performClick();
        Activity denied = next(home);
        // The host's part: Android asks the user, who refuses.
        ShadowActivity.PermissionsRequest request = shadowOf(denied).getLastRequestedPermission();
        // The request code and permissions recorded for the last request are sent back unchanged,
        // so the activity matches the answer to its own request; a denied result must end in the
        // explanatory toast.
        denied.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permita o uso da câmera para ler o código de barras.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deepLinksRouteToTheirScreens() {
        // One deep link per kind of destination; the department link is checked by a text on its
        // screen, the search by its title, and the offer grid by having at least one card.
        assertTrue(deepLink("loja://produto/1001") instanceof ProductActivity);
        assertTrue(texts(deepLink("loja://loja/229187")).contains("Notebooks"));
        assertTrue(deepLink("loja://linha/229188") instanceof CatalogProductGridActivity);
        assertEquals("notebook", deepLink("loja://busca?query=notebook").getTitle());
        Activity offer = deepLink("loja://hotsite/cozinha");
        assertTrue(offer instanceof ExternalOfferProductGridActivity);
        assertFalse(names(offer).isEmpty());
    }
}
