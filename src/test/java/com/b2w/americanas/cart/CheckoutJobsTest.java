package com.b2w.americanas.cart;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.b2w.americanas.AppHost;
import com.b2w.americanas.activity.MainActivity;
import com.b2w.americanas.activity.ProductActivity;
import com.b2w.droidwork.CartManager;
import com.b2w.droidwork.NewCktCartmanager;
import com.b2w.droidwork.activity.NewCktWebViewActivity;
import com.b2w.droidwork.activity.cart.BuyNowActivity;
import com.b2w.droidwork.application.B2WApplication;
import com.b2w.droidwork.customview.card.product.BaseBuyButtonCardView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The checkout jobs that follow the cart: the web checkout's payment and finish-order pages.
 */
public class CheckoutJobsTest extends AppHost {

    private Activity mMain;

    private String mBuyButtonActive;

    @Before
    public void freshCart() {
        ReflectionHelpers.setStaticField(NewCktCartmanager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(B2WApplication.class, "mCartManager", NewCktCartmanager.getInstance());
        mMain = launch(MainActivity.class);
        mBuyButtonActive = CartJobsTest.buyButtonActive("false");
    }

    @After
    public void restoreBuyButton() {
        CartJobsTest.buyButtonActive(mBuyButtonActive);
    }

    /**
     * What the checkout button opens once the customer is signed in and the checkout is created: the payment
     * page with the cart in its cookies; the finish-order page records the purchase and clears the cart.
     */
    @Test
    public void paymentPageCarriesTheCartAndTheFinishPageClearsIt() {
        Activity product = launch(ProductActivity.newActivity(mMain, "1004"));
        tap(product, "buy_button_add_to_cart");
        CartManager cartManager = NewCktCartmanager.getInstance();
        String cartId = cartManager.getCart().getId();

        Activity payment = launch(NewCktWebViewActivity.newLoadPaymentPageActivity(product, "Pagamento"));
        WebView page = find(payment.getWindow().getDecorView(), WebView.class);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("http://127.0.0.1:18089/site/carrinho/" + B2WApplication.APP_BI_VERSION + "/pagamento"));
        assertTrue(CookieManager.getInstance().getCookie("127.0.0.1").contains("cart.id=" + cartId));

        shadowOf(page).getWebViewClient().shouldInterceptRequest(page, "http://127.0.0.1:18089/site/pedido-concluido?orderId=1");
        idle();
        assertFalse(cartManager.hasCart());
    }

    /**
     * Buy now as the product page starts it once one-click is on: it builds its own cart and checkout and
     * asks the query gateway; a freight that cannot be quoted (no one-click address here) comes back to
     * the product page's freight dialog.
     */
    @Test
    public void buyNowFreightErrorComesBackToTheProductPage() {
        Activity product = launch(ProductActivity.newActivity(mMain, "1004"));
        find(product.getWindow().getDecorView(), BaseBuyButtonCardView.class).startBuyNowActivity();
        Intent started = shadowOf(product).peekNextStartedActivityForResult().intent;
        Activity buyNow = next(product);
        assertTrue(buyNow instanceof BuyNowActivity);
        assertTrue(buyNow.isFinishing());
        assertEquals(2, shadowOf(buyNow).getResultCode());
        assertEquals("CEP_INVALID", shadowOf(buyNow).getResultIntent().getStringExtra("freightError"));

        shadowOf(product).receiveResult(started, 2, shadowOf(buyNow).getResultIntent());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(product.getString(com.b2w.americanas.R.string.freight_error_alert_CEP_INVALID_message), shadowOf(dialog).getMessage().toString());
    }
}
