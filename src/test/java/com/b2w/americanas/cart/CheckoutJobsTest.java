/*
 * Runs the checkout flows that follow the cart, each for a signed-in customer created on the local
 * backend. The flows are the web payment page with its cookies and purchase tracking, one-click
 * payment inside the cart, and buy now from a product page. Each setup adds a customer with a
 * unique email, rearranges its addresses so the main one differs from the one picked for
 * one-click, and signs in. The cart, addOneClickCard and oneClickCart helpers chain the screens a
 * test needs. The after hook restores the buy-button default.
 */
package com.b2w.americanas.cart;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.b2w.americanas.AppHost;
import com.b2w.americanas.activity.MainActivity;
import com.b2w.americanas.activity.ProductActivity;
import com.b2w.americanas.activity.account.manager.AmericanasAddressListActivity;
import com.b2w.americanas.activity.cart.CartActivity;
import com.b2w.droidwork.CartManager;
import com.b2w.droidwork.NewCktCartmanager;
import com.b2w.droidwork.activity.NewCktWebViewActivity;
import com.b2w.droidwork.analytics.AnalyticsHelper;
import com.b2w.droidwork.activity.cart.BaseCouponVoucherManagerActivity;
import com.b2w.droidwork.activity.cart.BuyNowActivity;
import com.b2w.droidwork.application.B2WApplication;
import com.google.android.gms.analytics.Tracker;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.squareup.okhttp.Interceptor;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.locks.LockSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;
import backend.CustomerHandler;

import static com.b2w.americanas.cart.CartJobsTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The checkout jobs that follow the cart, each for a customer of its own signed in through the app's login
 * screen: the web checkout, one-click in the cart and buy now from the product page.
 */
public class CheckoutJobsTest extends AppHost {

    /**
     * Starting the server when the class loads gives the tests the customer handler, whose stored
     * JSON they edit directly to change a customer's addresses.
     */
    private static final CustomerHandler CUSTOMERS = (CustomerHandler) BackendServer.start(BackendServer.PORT).handler("customer");

    private Activity mMain;
    private String mEmail;

    @Before
    public void freshCartAndCustomer() {
        ReflectionHelpers.setStaticField(NewCktCartmanager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(B2WApplication.class, "mCartManager", NewCktCartmanager.getInstance());
        mMain = launch(MainActivity.class);
        CartJobsTest.buyButtonActive("false");
        // nanoTime keeps each test's email distinct, so customers added to the shared handler
        // never collide.
        mEmail = "compra." + System.nanoTime() + "@exemplo.com.br";
        CUSTOMERS.addCustomer(mEmail, "senha1", "Lia Prado");
        // the main address (Campinas, freight R$ 11,90) is not the one picked for one-click (Casa, Rio, R$ 13,90)
        ObjectNode customer = (ObjectNode) CUSTOMERS.customer(mEmail);
        // The first address stops being main; it is the one tapped as "Casa" in addOneClickCard.
        ObjectNode casa = ((ObjectNode) customer.at("/addresses/0")).put("main", false);
        ObjectNode work = customer.withArray("addresses").addObject();
        // setAll copies every field of the first address, and the puts then override those that
        // differ. The suffixed id keeps the two ids distinct.
        work.setAll(casa);
        work.put("id", casa.get("id").asText() + "-sp").put("name", "Trabalho").put("address", "Rua Barão de Jaguara")
                .put("number", "410").put("city", "Campinas").put("state", "SP").put("zipCode", "13015000").put("main", true);
        // Signing in after the edits means the app reads the rearranged address list.
        signIn(mEmail, "senha1");
    }

    @After
    public void restoreBuyButton() {
        CartJobsTest.buyButtonActive(null);
    }

    /** The cart with product 1004 (R$ 1.099,00), opened through its page's buy button and the cart badge. */
    private Activity cart() {
        Activity product = launch(ProductActivity.newActivity(mMain, "1004"));
        tap(product, "buy_button_add_to_cart");
        tap(product, "action_cart");
        Activity cart = next(product);
        assertTrue(cart instanceof CartActivity);
        return cart;
    }

    /** The customer has no card: the app opens the address list, then the add-card screen; a card is saved for one-click. */
    private static void addOneClickCard(Activity opener, String number) {
        Activity addresses = next(opener);
        assertTrue(addresses instanceof AmericanasAddressListActivity);
        // Picking the non-main address is what makes the one-click freight differ from the main
        // address's freight.
        tap(addresses, "Casa");
        Activity card = next(addresses);
        type(card, "credit_card_number", number);
        type(card, "credit_card_holder_name", "LIA PRADO");
        type(card, "credit_card_expiration_date", "1130");
        tap(card, "btn_save");
        back(card);
    }

    /** One-click switched on in the cart: with no card on file the card is added first. */
    private Activity oneClickCart(String number) {
        Activity cart = cart();
        // With no card on file, the switch starts the address list instead of turning one-click
        // on.
        tap(cart, "one_click_switch");
        addOneClickCard(cart, number);
        return cart;
    }

    @Test
    public void checkoutButtonOpensThePaymentPageAndTheFinishPageClearsTheCart() {
        Activity cart = cart();
        // two units on the one line: the finish page's purchase event counts lines, not units
        ((Spinner) cart.findViewById(com.b2w.americanas.R.id.cart_line_quantity_spinner)).setSelection(2);
        idle();
        CartManager cartManager = NewCktCartmanager.getInstance();
        // The cart id is read now so the cookie check below can match it.
        String cartId = cartManager.getCart().getId();
        // signed out, the button signs in on the way; the login was not started for a result
        B2WApplication.getSSOManager().removeMainAccount();
        tap(cart, "cart_checkout_button");
        // The checkout button, signed out, starts the login screen.
        Activity login = next(cart);
        type(login, "user_login", mEmail);
        type(login, "user_password", "senha1");
        tap(login, "login_button");
        // Back from login lands on the cart, which then starts the payment page itself.
        assertEquals(cart, back(login));
        Activity payment = next(cart);
        assertTrue(payment instanceof NewCktWebViewActivity);
        WebView page = find(payment.getWindow().getDecorView(), WebView.class);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("http://127.0.0.1:18089/site/carrinho/" + B2WApplication.APP_BI_VERSION + "/pagamento"));
        String cookies = CookieManager.getInstance().getCookie("127.0.0.1");
        // The web checkout is expected to find the cart and checkout ids as cookies on the backend
        // host.
        assertTrue(cookies, cookies.contains("cart.id=" + cartId) && cookies.contains("checkout.id=" + cartManager.getCheckout().getId()));

        // Saved before the finish page clears the cart, so the purchase hit can be matched to this
        // checkout.
        String checkoutId = cartManager.getCheckout().getId();
        // Passing the order-finished path to shouldInterceptRequest triggers the same handling as
        // the page loading it.
        shadowOf(page).getWebViewClient().shouldInterceptRequest(page, "http://127.0.0.1:18089/site/pedido-concluido?orderId=1");
        idle();
        assertFalse(cartManager.hasCart());
        boolean purchase = false;
        Tracker tracker = ReflectionHelpers.getField(AnalyticsHelper.getInstance(payment), "mTracker");
        // The |= keeps purchase true once any sent hit is a purchase carrying this checkout's id
        // as the transaction id.
        for (java.util.Map<String, String> hit : tracker.getSentHits()) {
            purchase |= "purchase".equals(hit.get("productAction.action")) && checkoutId.equals(hit.get("productAction.transactionId"));
        }
        assertTrue(purchase);

        // a failed load shows the error view, which the blank page loaded after it leaves in place
        WebViewClient client = shadowOf(page).getWebViewClient();
        client.onReceivedError(page, -2, "offline", shadowOf(page).getLastLoadedUrl());
        client.onLoadResource(page, "about:blank");
        assertEquals(View.GONE, page.getVisibility());
    }

    @Test
    public void oneClickShowsTheCardAndPaysWithTheCvv() {
        // the checkout's move to the one-click address answers late: the checkout is to be re-fetched after it
        Interceptor lateAddressChange = chain -> {
            // Only POSTs to a single checkout's path are delayed, by 300_000_000 ns = 0.3 s, so
            // the address change answers after the card flow has moved on.
            if ("POST".equals(chain.request().method()) && chain.request().httpUrl().encodedPath().matches("/checkout/checkout/[^/]+")) {
                LockSupport.parkNanos(300_000_000L);
            }
            return chain.proceed(chain.request());
        };
        // The interceptor goes on the app's shared client and is removed in finally, so a failing
        // step cannot leave later requests delayed.
        B2WApplication.getHttpClient().interceptors().add(lateAddressChange);
        Activity cart;
        try {
            cart = oneClickCart("36259600000004");
        } finally {
            B2WApplication.getHttpClient().interceptors().remove(lateAddressChange);
        }
        // The one-click summary shows the card's last digits, the picked address and one
        // instalment of 1.099,00 + 13,90 = 1.112,90.
        assertTrue(texts(cart).toString(), shows(cart, "**** **** **** 0004") && shows(cart, "Rua do Ouvidor, Centro, Rio de Janeiro - RJ")
                && shows(cart, "1x\tde R$  1.112,90 sem juros") && shows(cart, "Frete para 20040-002"));
        // the summary total is the product plus the one-click address's freight, not the main address's
        TextView total = (TextView) cart.findViewById(com.b2w.americanas.R.id.summary_total_value);
        // Reads the total's own view, so the same amount shown elsewhere on screen cannot satisfy
        // the check.
        assertEquals("R$  1.112,90", total.getText().toString().replace('\u00a0', ' '));

        tap(cart, "cart_checkout_button");
        // The checkout button asks for the security code in a support-library dialog; the positive
        // button submits it.
        android.support.v7.app.AlertDialog cvv = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(cvv.getWindow().getDecorView()).contains("Digite o código de segurança do cartão DINERS final 0004"));
        find(cvv.getWindow().getDecorView(), EditText.class).setText("123");
        cvv.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Activity finish = next(cart);
        assertTrue(finish instanceof NewCktWebViewActivity);
        assertTrue(texts(finish).contains("Pedido realizado"));
        // After the order is placed, the cart finishes itself.
        assertTrue(cart.isFinishing());
    }

    @Test
    public void voucherLabelOfTheOneClickSummaryOpensTheManager() {
        Activity cart = oneClickCart("5555666677778884");
        // Tapping the voucher label in the one-click summary opens the manager.
        tap(cart, "Aplicar vale");
        Activity manager = next(cart);
        assertTrue(manager instanceof BaseCouponVoucherManagerActivity);
        tap(manager, "Adicionar vale");
        ((com.b2w.droidwork.form.FreightEditText) manager.findViewById(com.b2w.americanas.R.id.voucher_add_number)).getEditText().setText("VALE50");
        tap(manager, "voucher_apply");
        manager.finish();
        // The manager is finished before back, so the cart resumes and its summary is read
        // afterwards.
        back(manager);
        // The summary counts one voucher and shows 1.112,90 − 50,00 = 1.062,90.
        assertTrue(texts(cart).toString(), shows(cart, "1 vale utilizado") && shows(cart, "R$  1.062,90"));
    }

    @Test
    public void buyNowBuildsItsCheckoutAndPlacesTheOrder() throws Exception {
        Activity product = launch(ProductActivity.newActivity(mMain, "1004"));
        // With no card on file, buy now goes through the same address and card screens as
        // one-click.
        tap(product, "buy_button_buy_now");
        addOneClickCard(product, "5555666677778884");
        Activity buyNow = next(product);
        assertTrue(buyNow instanceof BuyNowActivity);
        assertTrue(texts(buyNow).toString(), shows(buyNow, "Rua do Ouvidor, 15 - Centro") && shows(buyNow, "**** **** **** 8884")
                && shows(buyNow, "1x\tde R$  1.112,90 sem juros") && shows(buyNow, "Frete para o CEP 20040002"));

        tap(buyNow, "buy_now_buy_button");
        Activity finish = next(buyNow);
        assertTrue(finish instanceof NewCktWebViewActivity);
        assertTrue(texts(finish).contains("Pedido realizado"));
        // paid at the total shown, the checkout became an order
        HttpURLConnection checkout = (HttpURLConnection) new URL(BackendServer.get().getBase() + "/checkout/checkout/"
                + NewCktCartmanager.getInstance().getBuyNowCheckout().getId()).openConnection();
        checkout.setRequestProperty("Authorization", "Basic checkout-key");
        checkout.setRequestMethod("POST");
        assertEquals(409, checkout.getResponseCode());
    }

    /** The one-click address is out of the delivery range: buy now hands the freight error back to the product page. */
    @Test
    public void buyNowFreightErrorComesBackToTheProductPage() {
        ((ObjectNode) CUSTOMERS.customer(mEmail).at("/addresses/0")).put("zipCode", "69005040");
        Activity product = launch(ProductActivity.newActivity(mMain, "1004"));
        tap(product, "buy_button_buy_now");
        addOneClickCard(product, "5555666677778884");
        Activity buyNow = next(product);
        assertTrue(buyNow instanceof BuyNowActivity);
        // The buy-now screen finishes with result code 2; back delivers that result to the product
        // page, which then shows the out-of-range alert.
        assertEquals(2, shadowOf(buyNow).getResultCode());
        back(buyNow);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(product.getString(com.b2w.americanas.R.string.freight_error_alert_CEP_OUT_OF_RANGE_message), shadowOf(dialog).getMessage().toString());
    }
}
