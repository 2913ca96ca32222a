/*
 * Pins the rules behind the browse jobs, reusing BrowseJobsTest's helpers for navigation. Sorting
 * is driven through the grid's spinner and read back from the first card. Search paging and facets
 * are checked by card counts. Routing is checked by reading the intent MainActivity starts for a
 * VIEW intent without opening that screen. The deep-link script from the app's assets and
 * DailyOfferParser are called directly on inputs built in the test.
 */
package com.b2w.americanas;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Spinner;
import android.widget.TextView;

import com.b2w.americanas.activity.MainActivity;
import com.b2w.droidwork.deeplink.DeepLinkResolverService;
import com.b2w.droidwork.model.marketoffer.ExternalOffer;
import com.b2w.droidwork.model.dailyoffer.DailyOfferList;
import com.b2w.droidwork.parser.DailyOfferParser;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static com.b2w.americanas.BrowseJobsTest.names;
import static com.b2w.americanas.BrowseJobsTest.openFilters;
import static com.b2w.americanas.BrowseJobsTest.scrollToEnd;
import static com.b2w.americanas.BrowseJobsTest.searchFor;
import static com.b2w.americanas.BrowseJobsTest.tapAndNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the browse jobs rest on: sort choices, search query building with facets, paging, the
 * routing of deep links and resolved offers, and the daily-offer feed parser's error paths.
 */
public class BrowseRulesTest extends AppHost {

    /**
     * Positions index the spinner's sort choices; idle lets the grid reload before the caller
     * reads the first card.
     */
    private static void sortBy(Activity grid, int position) {
        ((Spinner) grid.findViewById(R.id.sort_params_spinner)).setSelection(position);
        idle();
    }

    @Test
    public void lineSortChoicesOrderTheGrid() {
        Activity grid = tapAndNext(tapAndNext(tapAndNext(BrowseJobsTest.home(), "departamentos"), "Informática"), "Notebooks");
        // Positions 2 and 4 both put the i3 notebook first, and 1 and 5 the gamer notebook, so
        // each pair is checked against the same leading product.
        sortBy(grid, 2);
        assertEquals("Notebook 14\" Core i3 4GB 500GB", names(grid).get(0));
        sortBy(grid, 1);
        assertEquals("Notebook Gamer 15,6\" Core i7 16GB GTX 1050", names(grid).get(0));
        sortBy(grid, 5);
        assertEquals("Notebook Gamer 15,6\" Core i7 16GB GTX 1050", names(grid).get(0));
        sortBy(grid, 4);
        assertEquals("Notebook 14\" Core i3 4GB 500GB", names(grid).get(0));
    }

    @Test
    public void searchFacetSurvivesSortAndPagesAppend() {
        Activity split = searchFor("split");
        assertEquals(20, names(split).size());
        // Scrolling once appends the second page, taking 20 cards to 22.
        scrollToEnd(split);
        assertEquals(22, names(split).size());
        // past the last page paging ends and its loading footer goes
        scrollToEnd(split);
        // With no page left, the list drops its loading footer, so the count of footer views falls
        // to 0.
        assertEquals(0, BrowseJobsTest.productList(split).getFooterViewsCount());

        openFilters(split);
        tap(split, "Polar");
        assertEquals(5, names(split).size());
        // The results count shown above the grid follows the facet, not the unfiltered total.
        assertTrue(((TextView) split.findViewById(R.id.search_results_count)).getText().toString().contains("5"));

        // Re-sorting keeps the facet: still 5 cards, now led by the one the new order puts first.
        sortBy(split, 4);
        List<String> polar = names(split);
        assertEquals(5, polar.size());
        assertEquals("Ar-condicionado Split 18000 BTUs Frio Polar", polar.get(0));

        openFilters(split);
        // Tapping the same facet again clears it, and the grid returns to a first page of 20.
        tap(split, "Polar");
        assertEquals(20, names(split).size());
    }

    /** The screen MainActivity opens for a VIEW intent, without starting it. */
    private static String routed(String uri) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(uri), RuntimeEnvironment.getApplication(), MainActivity.class);
        // The shadow records the intent MainActivity started while launching, so the routed screen
        // is known without building it.
        Intent started = shadowOf(launch(view)).getNextStartedActivity();
        // Only the simple class name is kept: for example .activity.ProductActivity becomes
        // ProductActivity, since the greedy pattern removes everything up to the last dot.
        return started.getComponent().getShortClassName().replaceFirst(".*\\.", "");
    }

    @Test
    public void deepLinksAndResolvedOffersRoute() {
        assertEquals("ProductActivity", routed("loja://produto/1002"));
        assertEquals("SubDepartmentActivity", routed("loja://subloja/228190"));
        assertEquals("CatalogProductGridActivity", routed("loja://sublinha/228191"));
        assertEquals("MarketplacePartnerInfoActivity", routed("loja://lojista/Casa Ártico"));
        assertEquals("DailyOfferListActivity", routed("loja://aofertadodia"));
        // An http link to a line on this host routes to the same grid as the loja line link.
        assertEquals("CatalogProductGridActivity", routed("http://127.0.0.1/linha/229189"));
        // through the deep-link script
        assertEquals("SubDepartmentActivity", routed("loja://departamento/229187"));
        assertEquals("ProductActivity", routed("loja://produtos/1004"));
        // One product id opens the product page, while a comma-separated list of two opens an
        // offer grid.
        assertEquals("ExternalOfferProductGridActivity", routed("loja://produtos/1004,1005"));
        assertEquals("ExternalOfferProductGridActivity", routed("loja://tag/gamer"));
        assertEquals("NewCktWebViewActivity", routed("loja://ajuda/entrega"));
    }

    @Test
    public void deepLinkScriptGivesTheOfferWithItsTrackingOrNone() throws Exception {
        // The script is the one the app ships in its assets, read whole as UTF-8 text.
        String script = IOUtils.toString(RuntimeEnvironment.getApplication().getAssets().open("deeplink_script.js"), "UTF-8");
        // The hotsite path becomes one offer tagged with its last path segment, and the opn query
        // parameter is kept on that offer.
        List<ExternalOffer> offers = DeepLinkResolverService.getInstance(script).parseUrl("http://127.0.0.1/hotsite/cozinha?opn=news");
        assertEquals(1, offers.size());
        assertEquals("cozinha", offers.get(0).getTagList().get(0));
        assertEquals("news", offers.get(0).getOpn());
        // A bare root URL matches nothing and yields an empty list, not null.
        assertTrue(DeepLinkResolverService.getInstance(script).parseUrl("http://127.0.0.1/").isEmpty());
    }

    @Test
    public void dailyOfferFeedSkipsOffersWithoutListingAndKeepsOpnToItsOffer() throws Exception {
        // Three offers: the first has no listingAttributes, the second carries opn x, and the
        // third has listing attributes but no opn.
        String feed = "[{\"results\": ["
                + "{\"id\": \"1\", \"url\": \"u1\"},"
                + "{\"id\": \"2\", \"url\": \"u2\", \"listingAttributes\": {\"contentType\": \"productids\", \"contentValue\": [\"2\"], \"opn\": \"x\"}},"
                + "{\"id\": \"3\", \"url\": \"u3\", \"listingAttributes\": {\"contentType\": \"productids\", \"contentValues\": [\"3\"]}}]}]";
        DailyOfferList offers = new DailyOfferParser().parseInput(IOUtils.toInputStream(feed, "UTF-8"));
        // The offer without listingAttributes is skipped, leaving 2; the second's opn stays on it
        // and does not carry over to the third, whose opn is null.
        assertEquals(2, offers.getDailyOfferList().size());
        assertEquals("x", offers.getDailyOfferList().get(0).getOpn());
        assertEquals(null, offers.getDailyOfferList().get(1).getOpn());

        // An empty top-level array gives an empty list rather than null.
        DailyOfferList none = new DailyOfferParser().parseInput(IOUtils.toInputStream("[]", "UTF-8"));
        assertTrue(none.getDailyOfferList().isEmpty());
    }
}
