/*
 * Checks the rules the store module rests on. Store records parsed with Jackson are judged valid
 * by state and city and marked new by opening date. The map's zoom sets how far the store list
 * reaches. Offers count as banners by type name. Discounts fetched for a CPF become cookies next
 * to the customer's own. Screen-level tests cover the offers fragment with no results and the web
 * shop's handling of a tracking page. The class runs on a fixed 360 by 1000 dp screen.
 */
package com.b2w.americanas.lasa;

import android.app.Activity;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.b2w.americanas.AppHost;
import com.b2w.americanas.R;
import com.b2w.americanas.lasa.activity.LasaActivity;
import com.b2w.americanas.lasa.adapter.StoreListAdapter;
import com.b2w.americanas.lasa.auth.LasaSSOManager;
import com.b2w.americanas.lasa.fragment.LasaFragment;
import com.b2w.americanas.lasa.model.discount.LasaCookie;
import com.b2w.americanas.lasa.model.offer.LasaOffer;
import com.b2w.americanas.lasa.model.store.LasaStore;
import com.b2w.americanas.lasa.network.service.LasaApiService;
import com.b2w.droidwork.model.b2wapi.customer.Account;
import com.b2w.droidwork.model.b2wapi.customer.Customer;
import com.b2w.droidwork.model.b2wapi.customer.type.CustomerType;
import com.b2w.droidwork.model.b2wapi.customer.type.PersonType;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the store jobs rest on: which stores count and where, offer types, cookies. */
@Config(qualifiers = "w360dp-h1000dp")
public class LasaRulesTest extends AppHost {

    /**
     * One mapper is shared by the parsing tests; it keeps no state between them.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private static String store(String name, String city, String state, LocalDate opened, String type) {
        // Builds one store record. A null city is written as JSON null rather than a quoted
        // string; the neighbourhood and marker are the same for every store.
        return String.format("{\"nome\":\"%s\",\"bairro\":\"CENTRO\",\"municipio\":%s,\"estado\":\"%s\",\"inauguracao\":\"%s\",\"tipo\":\"%s\","
                + "\"marcador\":{\"latitude\":-22.9,\"longitude\":-43.2}}", name, city == null ? "null" : "\"" + city + "\"", state, opened, type);
    }

    @Test
    public void storesNeedStateAndCityNameAndAreNewForSevenDays() throws Exception {
        // Dates are relative to today, so the seven-day rule holds whatever day the test runs.
        LocalDate today = LocalDate.now();
        List<LasaStore> stores = MAPPER.readValue("[" + String.join(",",
                store("NOVA", "RIO DE JANEIRO", "RJ", today.minusDays(6), "CONV"),
                store("EXPRESSO", "RIO DE JANEIRO", "RJ", today.minusDays(7), "expr"),
                store("SEM ESTADO", "RIO DE JANEIRO", " ", today, "CONV"),
                store("CODIGO", "3304557", "RJ", today, "CONV"),
                store("SEM CIDADE", null, "RJ", today, "CONV")) + "]", new TypeReference<List<LasaStore>>() { });

        List<Boolean> valid = new ArrayList<>();
        for (LasaStore store : stores) {
            valid.add(store.isValid());
        }
        // The two stores with a state and a city name are valid. A blank state, a city given as
        // digits and a null city each make a store invalid.
        assertEquals(List.of(true, true, false, false, false), valid);
        // Six days old still counts as new and gets the new-store icon. At seven days it is not
        // new, and its lower-case type "expr" gets ic_e.
        assertEquals(R.drawable.ic_lojanova, (int) stores.get(0).getListIcon());
        assertEquals(R.drawable.ic_e, (int) stores.get(1).getListIcon());

        // Only the two valid stores go to the adapter.
        StoreListAdapter adapter = new StoreListAdapter(RuntimeEnvironment.getApplication(), stores.subList(0, 2));
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row's texts are collected in order. A section header comes out before the store
            // under it: the new store's heading first, then the near ones.
            rows.addAll(texts(adapter.getView(i, null, null)));
        }
        assertEquals(List.of("Lojas novas", "NOVA", "CENTRO - RIO DE JANEIRO", "Lojas próximas", "EXPRESSO", "CENTRO - RIO DE JANEIRO"), rows);
    }

    @Test
    public void zoomingOutWidensTheSearchAndDropsInvalidStores() {
        Activity activity = LasaStoresTest.mapAt(-22.9050, -43.1780);
        // Zoomed in to 14 around the point, the list holds only the nearby store.
        LasaStoresTest.map(activity).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(-22.9050, -43.1780), 14));
        idle();
        tap(activity, "store_button_listview");
        List<String> near = texts(activity);
        assertTrue(near.toString(), near.contains("LOJA NITEROI CENTRO"));
        assertFalse(near.contains("LOJA BARRA"));
        assertFalse(near.contains("LOJA URUGUAIANA"));

        activity = LasaStoresTest.mapAt(-22.9050, -43.1780);
        // Zoomed out to 10 from the same point, a farther store appears, while the names asserted
        // below stay out of the list.
        LasaStoresTest.map(activity).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(-22.9050, -43.1780), 10));
        idle();
        tap(activity, "store_button_listview");
        List<String> wide = texts(activity);
        assertTrue(wide.toString(), wide.contains("LOJA BARRA"));
        assertFalse(wide.contains("LOJA PAULISTA"));
        assertFalse(wide.contains("LOJA PRACA XV"));
    }

    @Test
    public void onlyBannerProductOffersAreBannersAndNoOffersShowsRefresh() throws Exception {
        List<LasaOffer> offers = MAPPER.readValue("[{\"type\":{\"name\":\"BANNER_PRODUCT\"}},{\"type\":{\"name\":\"banner_url\"}},"
                + "{\"type\":{\"name\":\"offer\"}},{\"type\":{\"name\":\"destaque\"}}]", new TypeReference<List<LasaOffer>>() { });
        List<Boolean> banners = new ArrayList<>();
        for (LasaOffer offer : offers) {
            banners.add(offer.isBanner());
        }
        // Only the exact upper-case name BANNER_PRODUCT counts; another banner type and other
        // names do not.
        assertEquals(List.of(true, false, false, false), banners);

        LasaActivity activity = (LasaActivity) launch(LasaActivity.class);
        LasaFragment fragment = (LasaFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // An empty result passed straight to the fragment's onNext makes it show the no-offers
        // text and a retry button.
        fragment.onNext(new ArrayList<LasaOffer>());
        idle();
        assertTrue(texts(activity).containsAll(List.of("Nenhuma oferta encontrada", "Tentar novamente")));
    }

    @Test
    public void discountsOfACpfBecomeCookiesOfTheShopDomain() {
        LasaActivity activity = (LasaActivity) launch(LasaActivity.class);
        LasaApiService service = new LasaApiService(activity);
        // toBlocking().first() waits for the first list emitted. A formatted CPF yields two
        // discounts, each printed as name=value.
        List<LasaCookie> cookies = service.getDiscounts("123.456.789-09").toBlocking().first();
        assertEquals("[lasa_desconto_chocolate=15, lasa_desconto_escolar=10]", cookies.toString());
        // An unknown CPF and a too-short one both give an empty list rather than an error.
        assertTrue(service.getDiscounts("98765432100").toBlocking().first().isEmpty());
        assertTrue(service.getDiscounts("123").toBlocking().first().isEmpty());

        Customer customer = new Customer(false, new Account("maria@example.com", null),
                new CustomerType(new PersonType("Maria Souza", "Maria", "12345678909", "F", "01/01/1990")));
        customer.setId("cliente-7");
        // Customer fields and discounts are set by two separate calls, and both end up in the same
        // host's cookie jar.
        new LasaSSOManager(activity).setCookies(customer);
        new LasaSSOManager(activity).setCookies(cookies);
        String jar = CookieManager.getInstance().getCookie("http://127.0.0.1/");
        for (String cookie : List.of("bseller_name=Maria Souza", "bseller_cpf=12345678909", "bseller_email=maria@example.com",
                "bseller_customer=cliente-7", "lasa_desconto_chocolate=15", "lasa_desconto_escolar=10")) {
            assertTrue(jar, jar.contains(cookie));
        }
    }

    @Test
    public void webShopSendsTrackingPagesToTheProceedUrl() {
        // The web shop is opened for a signed-in customer.
        signIn("ana@exemplo.com.br", "ana123");
        Activity lasa = launch(LasaActivity.class);
        tap(lasa, "lasa_bseller");
        WebView webView = find(lasa.getWindow().getDecorView(), WebView.class);
        // Passing a tracking page path to shouldInterceptRequest makes the shop load its proceed
        // url instead.
        shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, "http://127.0.0.1:18089/site/loja-fisica/pedidos/77");
        idle();
        assertEquals("http://127.0.0.1:18089/loja-fisica/acompanhar", shadowOf(webView).getLastLoadedUrl());
    }
}
