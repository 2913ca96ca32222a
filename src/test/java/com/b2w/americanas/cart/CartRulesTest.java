/*
 * Checks cart arithmetic and edge cases against the same local backend, reusing CartJobsTest's
 * helpers. The cases are a coupon spread over two lines, a quantity past the phone-shopping limit,
 * a voucher larger than the amount due, and a stored cart id the server rejects. Setup and
 * teardown match CartJobsTest: the cart manager singleton is rebuilt and the buy-button switch is
 * reset around each test.
 */
package com.b2w.americanas.cart;

import android.app.Activity;
import android.widget.ListView;
import android.widget.Spinner;

import com.b2w.americanas.AppHost;
import com.b2w.americanas.activity.MainActivity;
import com.b2w.americanas.activity.ProductActivity;
import com.b2w.droidwork.NewCktCartmanager;
import com.b2w.droidwork.activity.BaseActionBarActivity;
import com.b2w.droidwork.activity.NewCktWebViewActivity;
import com.b2w.droidwork.activity.cart.BaseCouponVoucherManagerActivity;
import com.b2w.droidwork.application.B2WApplication;
import com.b2w.droidwork.form.FreightEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import static com.b2w.americanas.cart.CartJobsTest.badge;
import static com.b2w.americanas.cart.CartJobsTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the cart jobs rest on: totals and discounts, quantity limits, vouchers against the amount due,
 * and a cart the server no longer knows.
 */
public class CartRulesTest extends AppHost {

    private Activity mMain;

    @Before
    public void freshCart() {
        ReflectionHelpers.setStaticField(NewCktCartmanager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(B2WApplication.class, "mCartManager", NewCktCartmanager.getInstance());
        mMain = launch(MainActivity.class);
        CartJobsTest.buyButtonActive("false");
    }

    @After
    public void restoreBuyButton() {
        CartJobsTest.buyButtonActive(null);
    }

    /**
     * Opens the product page from the given activity and adds its sku. It returns the page, so
     * later steps can open the cart or the manager from it.
     */
    private static Activity add(Activity from, String productId) {
        Activity product = launch(ProductActivity.newActivity(from, productId));
        tap(product, "buy_button_add_to_cart");
        return product;
    }

    private static Activity cart(Activity from) {
        // Uses the activity's own cart intent, so the cart opens without tapping the badge.
        return launch(((BaseActionBarActivity) from).getCartActivityIntent());
    }

    /**
     * Opens the form by tapping the opener text, types the code into the field's inner editor,
     * then taps the apply control.
     */
    private static void apply(Activity manager, String opener, int field, String code, String apply) {
        tap(manager, opener);
        ((FreightEditText) manager.findViewById(field)).getEditText().setText(code);
        tap(manager, apply);
    }

    @Test
    public void couponTakesItsShareOfEveryLineAndTheSummaryShowsTheProductsBeforeIt() {
        add(mMain, "1006");
        Activity product = add(mMain, "1007");
        Activity manager = launch(BaseCouponVoucherManagerActivity.newActivity(product));
        apply(manager, "coupon_add_text", com.b2w.americanas.R.id.coupon_add_number, "VOLTAASAULAS", "coupon_apply");
        // 5% of R$ 59,90 (3,00 rounded) and of R$ 39,90 (2,00 rounded)
        assertTrue(shows(manager, "R$  5,00"));
        Activity cart = cart(product);
        // The summary lists the count, the products, the discount and the total in order: 59,90 +
        // 39,90 = 99,80, and 99,80 − 5,00 = 94,80.
        assertTrue(shows(cart, "2 produtos, R$  99,80, - R$  5,00, R$  94,80"));
    }

    @Test
    public void moreThanFiveUnitsGoToPhoneShoppingAndTheLineKeepsItsQuantity() {
        Activity cart = cart(add(mMain, "1004"));
        ListView lines = find(cart.getWindow().getDecorView(), ListView.class);
        // Scrolls to the last line so its quantity spinner is laid out before selecting.
        lines.setSelection(lines.getCount() - 1);
        idle();
        ((Spinner) cart.findViewById(com.b2w.americanas.R.id.cart_line_quantity_spinner)).setSelection(6);
        idle();
        // Picking spinner position 6 leaves the cart for a web page at the support feature's
        // phone-shopping url.
        Activity page = next(cart);
        assertTrue(page instanceof NewCktWebViewActivity);
        assertEquals(B2WApplication.getFeatureByService("customer_support_service").getExtra("url_phone_shopping", ""),
                page.getIntent().getStringExtra("url"));
        // The quantity change is not applied; the line stays at 1.
        assertEquals(1, (int) NewCktCartmanager.getInstance().getCart().getCartLine(0).getQuantity());
    }

    @Test
    public void voucherIsUsedUpToTheTotalAndTheRestIsKept() {
        Activity product = add(mMain, "1005");
        Activity manager = launch(BaseCouponVoucherManagerActivity.newActivity(product));
        apply(manager, "Adicionar vale", com.b2w.americanas.R.id.voucher_add_number, "VALE500", "voucher_apply");
        // A signum of 0 means the amount due is exactly zero.
        assertEquals(0, NewCktCartmanager.getInstance().getCheckout().getAmountDue().getAmount().signum());
        // The voucher's 500,00 covers the 299,90 due and keeps the rest: 500,00 − 299,90 = 200,10.
        assertTrue(shows(manager, "VALE500, R$  500,00, R$  299,90, R$  200,10"));
    }

    @Test
    public void aCartTheServerNoLongerKnowsIsReplacedByANewOne() {
        // commit writes synchronously, so the manager rebuilt on the next lines sees this cart id
        // before any add.
        B2WApplication.getSharedPreferences().edit().putString("cartId", "esquecido").commit();
        ReflectionHelpers.setStaticField(NewCktCartmanager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(B2WApplication.class, "mCartManager", NewCktCartmanager.getInstance());
        Activity product = add(launch(MainActivity.class), "1004");
        // The add still works: it lands in a cart with a different id, and the badge reads one.
        assertNotEquals("esquecido", NewCktCartmanager.getInstance().getCart().getId());
        assertEquals("1", badge(product));
    }
}
