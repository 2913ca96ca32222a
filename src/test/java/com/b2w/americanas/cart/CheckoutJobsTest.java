package com.b2w.americanas.cart;

import android.app.Activity;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.b2w.americanas.AppHost;
import com.b2w.americanas.activity.MainActivity;
import com.b2w.americanas.activity.ProductActivity;
import com.b2w.droidwork.CartManager;
import com.b2w.droidwork.NewCktCartmanager;
import com.b2w.droidwork.activity.NewCktWebViewActivity;
import com.b2w.droidwork.application.B2WApplication;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The checkout jobs that follow the cart: the web checkout's payment and finish-order pages.
 */
public class CheckoutJobsTest extends AppHost {

    private Activity mMain;

    @Before
    public void freshCart() {
        ReflectionHelpers.setStaticField(NewCktCartmanager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(B2WApplication.class, "mCartManager", NewCktCartmanager.getInstance());
        mMain = launch(MainActivity.class);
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
}
