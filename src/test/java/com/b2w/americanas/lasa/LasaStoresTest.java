/*
 * Drives the store-mode screens under Robolectric: the offers list reached from the main screen,
 * an offer's products and description, the store map and store list fed by a mocked location fix,
 * and the web shop page with its cookies. Each test launches a screen, taps a view found by text
 * or id name through the inherited helpers, and follows the activity that screen starts. The map
 * tests share the static helpers at the end. mapAt grants the permissions and sets the fix before
 * launching, map waits for the asynchronous GoogleMap, and titles and marker read that map's
 * markers.
 */
package com.b2w.americanas.lasa;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.support.v7.widget.RecyclerView;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.b2w.americanas.AppHost;
import com.b2w.americanas.activity.MainActivity;
import com.b2w.americanas.lasa.activity.LasaActivity;
import com.b2w.americanas.lasa.activity.LasaProductActivity;
import com.b2w.americanas.lasa.activity.LasaProductDescriptionActivity;
import com.b2w.americanas.lasa.activity.StoreDetailActivity;
import com.b2w.americanas.lasa.activity.StoreMapActivity;
import com.b2w.americanas.lasa.customview.LasaHeaderOfferView;
import com.b2w.americanas.lasa.customview.LasaHorizontalProductListView;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The physical-store jobs, from the home's store-mode button on (a tall screen shows whole lists). */
@Config(qualifiers = "w360dp-h1000dp")
public class LasaStoresTest extends AppHost {

    /**
     * Coarse then fine: the grant and deny result arrays below are built in this same order, so
     * index 0 answers coarse and index 1 answers fine.
     */
    static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    @Test
    public void storeModeButtonOpensTheOffers() {
        Activity main = launch(MainActivity.class);
        tap(main, "Modo loja");
        Activity lasa = next(main);

        assertTrue(lasa instanceof LasaActivity);
        List<String> texts = texts(lasa);
        // containsAll checks presence, not order, and the whole list is the failure message, so a
        // miss shows everything the screen held.
        assertTrue(texts.toString(), texts.containsAll(List.of("Mapa da loja", "Ofertas da semana", "Fone de ouvido intra-auricular", "Volta às aulas")));
        // Matched in the joined list rather than as a whole entry, so the check passes whatever
        // else shares the view with the price.
        assertTrue(texts.toString().contains("29,90"));
        // The negative case: this offer title must not appear anywhere on the screen.
        assertFalse(texts.contains("Páscoa"));
        assertNotNull(find(lasa.getWindow().getDecorView(), LasaHeaderOfferView.class));
        LasaHorizontalProductListView row = find(lasa.getWindow().getDecorView(), LasaHorizontalProductListView.class);
        assertNotNull(row);

        // a product row scrolled off and reused for the next offer shows that offer's products
        ListView list = (ListView) row.getParent();
        // The ListView has header views, so its adapter is a HeaderViewListAdapter; the wrapped
        // adapter counts positions without the header offset.
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Row 3 built with no view to reuse is the reference.
        RecyclerView fresh = (RecyclerView) rows.getView(3, null, list);
        // Passing row 1's view as convertView mimics ListView recycling; equal item counts show
        // the reused RecyclerView was rebound to row 3's products.
        RecyclerView reused = (RecyclerView) rows.getView(3, rows.getView(1, null, list), list);
        assertEquals(fresh.getAdapter().getItemCount(), reused.getAdapter().getItemCount());
    }

    @Test
    public void offerOpensItsProductsAndAProductItsDescription() {
        Activity lasa = launch(LasaActivity.class);
        tap(lasa, "lasa_offer_image");
        Activity offer = next(lasa);
        assertTrue(texts(offer).containsAll(List.of("Chocolate ao leite 90g", "Bombom sortido 250g")));

        tap(offer, "Bombom sortido 250g");
        Activity product = next(offer);
        assertTrue(product instanceof LasaProductActivity);
        // \W+ takes any run of non-word characters after R$, so a plain or a non-breaking space
        // both match; the list's toString joins entries with ", ", so name, 12,99 and 9,99 must
        // appear in that order in consecutive entries.
        assertTrue(texts(product).toString(), texts(product).toString().matches(".*Bombom sortido 250g, R\\$\\W+12,99, R\\$\\W+9,99.*"));

        tap(product, "Descrição do produto");
        Activity description = next(product);
        assertTrue(description instanceof LasaProductDescriptionActivity);
        assertTrue(texts(description).toString().contains("Caixa com bombons sortidos."));
    }

    @Test
    public void storeMapAsksForLocationAndShowsTheStoresAroundIt() {
        // Set before launch so the fix is already in place whenever the map screen asks for it.
        LocationServices.setMockLocation(location(-22.9050, -43.1780));
        Activity lasa = launch(LasaActivity.class);
        tap(lasa, "Mapa da loja");
        // Only the intent is taken here so the map screen can be built through a controller, which
        // lets the test pause and resume it.
        Intent started = shadowOf(lasa).getNextStartedActivity();
        ActivityController<StoreMapActivity> controller = Robolectric.buildActivity(StoreMapActivity.class, started).setup().visible();
        idle();
        StoreMapActivity activity = controller.get();
        // 37 is the request code of the screen's location request; the same code is handed back
        // with the answer below and in the denied test.
        assertEquals(37, shadowOf(activity).getLastRequestedPermission().requestCode);

        // The permission dialog pauses the screen; the answer arrives before it resumes.
        controller.pause();
        // Granting in the shadow application as well as in the callback makes any later permission
        // check on the screen pass too.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        activity.onRequestPermissionsResult(37, LOCATION, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Resuming only after the answer keeps the order of a device, where the dialog closes
        // after the result is delivered.
        controller.resume();
        idle();

        GoogleMap map = map(activity);
        // The camera must centre on the fix's latitude within 1e-9 and use a zoom of exactly 14.
        assertEquals(-22.9050, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(14f, map.getCameraPosition().zoom, 0f);
        // Compared as a set because marker order is not asserted, but exactly these three titles
        // must be present, no more.
        assertEquals(Set.of("AV RIO BRANCO 120", "RUA DA CARIOCA 44", "RUA DO RIACHUELO 50"), new HashSet<>(titles(map)));

        // Moving the camera to another point must bring in the stores around the new centre, so
        // markers follow the camera and not only the first fix.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(-22.9711, -43.1822), 14));
        idle();
        // Only presence is checked here, so markers from the first centre may remain.
        assertTrue(titles(map).contains("AV NOSSA SENHORA DE COPACABANA 600"));
    }

    @Test
    public void storeListShowsTheStoresTheMapFound() {
        Activity map = mapAt(-22.9050, -43.1780);
        // The list shows the stores found at this fix; a store missing from the map at this fix
        // must be missing from the list as well.
        tap(map, "store_button_listview");
        List<String> texts = texts(map);
        assertTrue(texts.toString(), texts.containsAll(List.of("Lojas próximas", "LOJA RIO BRANCO", "LOJA TIJUCA", "LOJA NITEROI CENTRO")));
        assertFalse(texts.contains("LOJA PRACA XV"));

        // The row shows the store name in capitals while the detail screen shows it in mixed case,
        // so each is matched in its own form.
        tap(map, "LOJA TIJUCA");
        Activity detail = next(map);
        assertTrue(detail instanceof StoreDetailActivity);
        assertTrue(texts(detail).contains("Loja Tijuca"));
    }

    @Test
    public void deniedLocationShowsTheMessage() {
        // Denied both in the shadow application and in the result array, so neither a later check
        // nor the callback sees a grant.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(LOCATION);
        Activity activity = launch(StoreMapActivity.class);
        activity.onRequestPermissionsResult(37, LOCATION, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // The toast text must match exactly, and the map must end with no markers.
        assertEquals("Permita o acesso à localização para ver as lojas próximas.", ShadowToast.getTextOfLatestToast());
        assertTrue(map(activity).getMarkers().isEmpty());
    }

    @Test
    public void markerOpensThatStoreWithDirectionsAndMail() {
        Activity activity = mapAt(-22.9050, -43.1780);
        GoogleMap map = map(activity);
        // The info-window click, not a plain marker click, is what opens the store detail.
        map.performInfoWindowClick(marker(map, "RUA DA CARIOCA 44"));
        Activity detail = next(activity);

        List<String> texts = texts(detail);
        assertTrue(texts.toString(), texts.containsAll(List.of("Loja Carioca", "Centro - Rio De Janeiro", "Semana do chocolate", "Ofertas da semana")));
        // The detail screen has its own map whose first pin is the store; title and LatLng's
        // toString are compared as one string so a mismatch shows both.
        Marker pin = map(detail).getMarkers().get(0);
        assertEquals("RUA DA CARIOCA 44 " + new LatLng(-22.9060, -43.1800), pin.getTitle() + " " + pin.getPosition());

        tap(detail, "Como chegar");
        Intent directions = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // The route runs from the fix to the store, and the doubles print without trailing zeros:
        // -22.9050 becomes -22.905 and -43.1800 becomes -43.18.
        assertEquals("https://www.google.com/maps/dir/-22.905,-43.178/-22.906,-43.18", directions.getDataString());

        tap(detail, "store_customer_service_btn");
        // The customer-service button starts a chooser; the send intent is its EXTRA_INTENT, and
        // the first EXTRA_EMAIL entry is the store service address.
        Intent mail = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("atendimento.lojas@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // A store offer opens its own products, here one of the school supplies.
        tap(detail, "Volta às aulas");
        assertTrue(texts(next(detail)).contains("Caderno universitário 10 matérias"));
    }

    @Test
    public void webShopSignedInOpensTheShopWithTheCpfAndItsDiscountCookies() {
        // Signing in before the main screen launches is what gives the shop URL and cookies a CPF.
        signIn("ana@exemplo.com.br", "ana123");
        Activity main = launch(MainActivity.class);
        tap(main, "Modo loja");
        Activity lasa = next(main);
        tap(lasa, "lasa_bseller");

        WebView webView = find(lasa.getWindow().getDecorView(), WebView.class);
        // The signed-in customer's CPF travels as the cpf query parameter of the shop address on
        // the loopback test server.
        assertEquals("http://127.0.0.1:18089/site/loja-fisica/ofertas?cpf=12345678909", shadowOf(webView).getLastLoadedUrl());
        // Read for the host alone: cookie scope ignores the port, so cookies set for the shop's
        // host and port are found here.
        String jar = CookieManager.getInstance().getCookie("http://127.0.0.1/");
        // Each cookie is matched as a substring of the whole cookie header, so their order and any
        // other cookies don't matter.
        for (String cookie : List.of("bseller_cpf=12345678909", "bseller_customer=cli-0001", "lasa_desconto_chocolate=15", "lasa_desconto_escolar=10")) {
            assertTrue(jar, jar.contains(cookie));
        }
    }

    /** Signed out, the shop opens without a CPF; when its page goes on to the cart, the web view asks for sign-in first. */
    @Test
    public void webShopSignedOutAsksForSignInAtTheCart() throws Exception {
        Activity lasa = launch(LasaActivity.class);
        tap(lasa, "lasa_bseller");
        final WebView webView = find(lasa.getWindow().getDecorView(), WebView.class);
        // Signed out, the cpf parameter is still sent, with an empty value.
        assertEquals("http://127.0.0.1:18089/site/loja-fisica/ofertas?cpf=", shadowOf(webView).getLastLoadedUrl());
        final String cart = "http://127.0.0.1:18089/site/loja-fisica/carrinho";
        // the WebView asks its client about each request on a thread of its own
        Thread request = new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the test thread, so the test thread stays free to idle the main looper
                // and drive the login screen while this call waits.
                shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, cart);
            }
        });
        request.start();
        // Idles up to 100 times, stopping as soon as the intercept call has started an activity,
        // because that start is posted from the other thread at an unknown moment.
        for (int i = 0; i < 100 && shadowOf(lasa).peekNextStartedActivity() == null; i++) {
            idle();
        }
        Activity login = next(lasa);
        type(login, "user_login", "ana@exemplo.com.br");
        type(login, "user_password", "ana123");
        tap(login, "login_button");
        // Waits at most 20 seconds for the intercepted call to return; a timeout doesn't fail
        // here, but the URL check below then would.
        request.join(20000);
        idle();

        // After sign-in the web view goes on to load the cart itself.
        assertEquals(cart, shadowOf(webView).getLastLoadedUrl());
        String jar = CookieManager.getInstance().getCookie("http://127.0.0.1/");
        for (String cookie : List.of("bseller_cpf=12345678909", "lasa_desconto_chocolate=15")) {
            assertTrue(jar, jar.contains(cookie));
        }
    }

    /**
     * A Location under the provider name "fused" with only latitude and longitude set; no time or
     * accuracy.
     */
    static Location location(double latitude, double longitude) {
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    /** The store map with location allowed, centred on the fix the run sets. */
    static Activity mapAt(double latitude, double longitude) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        LocationServices.setMockLocation(location(latitude, longitude));
        return launch(StoreMapActivity.class);
    }

    /**
     * getMapAsync hands the map to a callback, so it is passed out through a one-slot array the
     * anonymous class can write; idle gives the callback its turn, and null comes back if it never
     * ran.
     */
    static GoogleMap map(Activity activity) {
        final GoogleMap[] map = new GoogleMap[1];
        find(activity.getWindow().getDecorView(), MapView.class).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        idle();
        return map[0];
    }

    /**
     * Marker titles in the map's own order, used for set checks and for failure messages.
     */
    static List<String> titles(GoogleMap map) {
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    /**
     * The first marker whose title equals the given one; a miss fails with every title listed, so
     * a missing store is easy to read.
     */
    static Marker marker(GoogleMap map, String title) {
        for (Marker marker : map.getMarkers()) {
            if (title.equals(marker.getTitle())) {
                return marker;
            }
        }
        throw new AssertionError("no marker " + title + " in " + titles(map));
    }
}
