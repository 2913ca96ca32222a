/*
 * Drives the cart through the app's own screens against a local backend. Each test opens a product
 * page and adds a sku with the buy button, then checks one of these: the toolbar badge, the cart
 * screen's prices and quantity rules, the coupon and voucher manager, or the cross-sell dialog.
 * Before each test the cart manager singleton is replaced, the main screen is launched and the old
 * buy-button behaviour is forced. After each test the server's default is restored. The static
 * helpers badge, shows and buyButtonActive are reused by the other cart test classes.
 */
package com.b2w.americanas.cart;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.ListView;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.b2w.americanas.AppHost;
import com.b2w.americanas.StartJobsTest;
import com.b2w.americanas.activity.MainActivity;
import com.b2w.americanas.activity.ProductActivity;
import com.b2w.americanas.activity.cart.CartActivity;
import com.b2w.droidwork.NewCktCartmanager;
import com.b2w.droidwork.activity.BaseActionBarActivity;
import com.b2w.droidwork.activity.cart.BaseCouponVoucherManagerActivity;
import com.b2w.droidwork.application.B2WApplication;
import com.b2w.droidwork.form.FreightEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The cart jobs from the product page's buy button and the toolbar's cart badge.
 */
public class CartJobsTest extends AppHost {

    /**
     * Launched before each test and used as the context that starts every product page.
     */
    private Activity mMain;

    /**
     * Serves this buy-button behaviour (null: the config's own, which turns the new one on for this app version)
     * and loads the config again, as the app keeps it across tests.
     */
    static void buyButtonActive(String value) {
        BackendServer.get().setBuyButtonActive(value);
        // Without the reload the app would keep the value it read in an earlier test, so changing
        // the server alone would not reach it.
        StartJobsTest.reloadConfig();
    }

    @After
    public void restoreBuyButton() {
        // Runs after every test, so a test that switches the new behaviour on does not leave it on
        // for the next test or class.
        buyButtonActive(null);
    }

    @Before
    public void freshCart() {
        // The cart manager is a process-wide singleton: each test starts with no cart of its own.
        ReflectionHelpers.setStaticField(NewCktCartmanager.class, "mInstance", null);
        // A new manager is built after the field is cleared, and the application's reference is
        // pointed at it, so both static references share the same empty cart.
        ReflectionHelpers.setStaticField(B2WApplication.class, "mCartManager", NewCktCartmanager.getInstance());
        mMain = launch(MainActivity.class);
        // Every test starts with the old behaviour; newBuyButtonBehaviourOpensTheCart switches the
        // new one on by itself.
        buyButtonActive("false");
    }

    static String badge(Activity activity) {
        // Reads the count from the badge view through the window's decor view, so it works on any
        // activity that shows the toolbar.
        return ((TextView) activity.getWindow().getDecorView().findViewById(com.b2w.americanas.R.id.textView)).getText().toString();
    }

    /** Whether the screen shows this text (money is printed with a no-break space). */
    static boolean shows(Activity activity, String text) {
        // Joins every visible text into one string and turns no-break spaces into plain ones, so a
        // pattern such as "R$  1.079,00" with two plain spaces matches the printed amount.
        return texts(activity).toString().replace('\u00a0', ' ').contains(text);
    }

    private Activity product(String id) {
        return launch(ProductActivity.newActivity(mMain, id));
    }

    @Test
    public void buyButtonAddsTheSkuAndTheBadgeCountsIt() {
        Activity product = product("1004");
        // a seller's offer is chosen once the freight is known: the line is priced at it
        tap(product, "freight_calculate");
        // Entering a zip and firing the search action quotes freight, and the seller tapped next
        // is chosen from that quote.
        zip(product, "20040002");
        tap(product, "Mega Digital");
        tap(product, "buy_button_add_to_cart");
        assertTrue(shows(product, "Adicionado ao carrinho"));
        // One add makes the badge read "1"; the cart is then opened from the toolbar's cart
        // action.
        assertEquals("1", badge(product));
        tap(product, "action_cart");
        Activity cart = next(product);
        assertTrue(cart instanceof CartActivity);
        assertTrue(texts(cart).toString(), shows(cart, "R$  1.079,00"));
        // leaving the cart destroys it
        cart.finish();
        // Once the cart finishes, back returns to the product page, which shows the cart was
        // opened on top of it.
        assertEquals(product, back(cart));
    }

    /** Adds the product's sku through its page and opens the cart through the badge. */
    private Activity cartWith(String productId) {
        // No freight or seller is chosen here, so the line carries whatever offer the page selects
        // by default.
        Activity product = product(productId);
        tap(product, "buy_button_add_to_cart");
        tap(product, "action_cart");
        return next(product);
    }

    /** Picks the spinner's row with this label. */
    private static void quantity(Activity cart, String label) {
        ListView lines = find(cart.getWindow().getDecorView(), ListView.class);
        // Scrolling to the last row makes the list lay out the line whose quantity spinner is
        // looked up next; idle lets the list bind it.
        lines.setSelection(lines.getCount() - 1);
        idle();
        Spinner spinner = (Spinner) cart.findViewById(com.b2w.americanas.R.id.cart_line_quantity_spinner);
        // Every row is compared by its label. An unknown label leaves the selection unchanged.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (label.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
            }
        }
        // Lets the cart react to the new quantity, including any alert it raises, before the
        // caller asserts.
        idle();
    }

    private static void zip(Activity activity, String zip) {
        TextView field = ((FreightEditText) activity.findViewById(com.b2w.americanas.R.id.freight_zip_code)).getEditText();
        field.setText(zip);
        // Setting the text alone does not start a quote; the search editor action is what submits
        // the zip.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
    }

    @Test
    public void cartEditsQuantityWithinStockRemovesAndQuotesFreight() {
        Activity cart = cartWith("1002");
        assertTrue(shows(cart, "Notebook 14\" Core i3 4GB 500GB"));
        quantity(cart, "2");
        // Two units at R$ 1.799,90 make 2 × 1.799,90 = 3.599,80.
        assertTrue(texts(cart).toString(), shows(cart, "R$  3.599,80"));

        quantity(cart, "4");
        // Asking for 4 when stock is 3 raises this alert. The line then stays at the limit: 3 ×
        // 1.799,90 = 5.399,70.
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Só é possível comprar 3 unidades deste produto.", shadowOf(alert).getMessage().toString());
        assertTrue(shows(cart, "R$  5.399,70"));

        tap(cart, "freight_calculate");
        zip(cart, "69020030");
        // A zip outside delivery shows the error; tapping recalculate reopens the field for a
        // second zip.
        assertTrue(shows(cart, "Não entregamos neste CEP."));
        tap(cart, "freight_recalculate");
        zip(cart, "20040002");
        assertTrue(shows(cart, "Frete para 20040-002"));
        // three units at R$ 9,90 plus R$ 2,00 for each region step (2)
        assertTrue(shows(cart, "R$  41,70"));
        // The total adds freight to the products: 5.399,70 + 41,70 = 5.441,40.
        assertTrue(shows(cart, "R$  5.441,40"));

        quantity(cart, "0 (remover)");
        // Removing the only line empties the cart; its highlights link leads back to the main
        // screen.
        assertTrue(shows(cart, "Ver destaques"));
        tap(cart, "empty_cart_highlight");
        assertTrue(next(cart) instanceof MainActivity);
    }

    private static void type(Activity activity, int field, String text) {
        ((FreightEditText) activity.findViewById(field)).getEditText().setText(text);
    }

    /** Picks an item of the popup menu the view opens. */
    private static void popup(Activity activity, String opener, String item) {
        // Turns the opener and item names into resource ids, so callers pass plain strings.
        int menu = activity.getResources().getIdentifier(opener, "id", activity.getPackageName());
        View voucherCell = activity.findViewById(com.b2w.americanas.R.id.voucher_container);
        // the voucher form has a menu of its own, hidden: the applied vouchers' cells are in their container
        (menu == com.b2w.americanas.R.id.voucher_added_menu ? voucherCell : activity.getWindow().getDecorView()).findViewById(menu).performClick();
        idle();
        // The menu opens as a PopupWindow whose content holds a ListView of MenuItems; the latest
        // window is the one opened by the click above.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = find(window.getContentView(), ListView.class);
        int id = activity.getResources().getIdentifier(item, "id", activity.getPackageName());
        // The item is matched by menu id rather than by position, so the order of the menu does
        // not matter.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == id) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        idle();
    }

    @Test
    public void couponAndVoucherLowerTheTotalAndRemovingRestoresIt() {
        Activity cart = cartWith("1004");
        // The manager is launched straight from the cart activity rather than through a control on
        // the cart screen.
        Activity manager = launch(BaseCouponVoucherManagerActivity.newActivity(cart));
        tap(manager, "coupon_add_text");
        type(manager, com.b2w.americanas.R.id.coupon_add_number, "NAOEXISTE");
        tap(manager, "coupon_apply");
        assertTrue(shows(manager, "Cupom inválido"));
        type(manager, com.b2w.americanas.R.id.coupon_add_number, "desconto10");
        tap(manager, "coupon_apply");
        assertTrue(shows(manager, "DESCONTO10"));
        assertTrue(shows(manager, "R$  109,90"));
        // A cart screen launched after the coupon shows 1.099,00 − 109,90 = 989,10, so the
        // discount reached the shared checkout.
        assertTrue(shows(launch(((BaseActionBarActivity) cart).getCartActivityIntent()), "R$  989,10"));

        tap(manager, "Adicionar vale");
        type(manager, com.b2w.americanas.R.id.voucher_add_number, "VALE1");
        tap(manager, "voucher_apply");
        assertTrue(shows(manager, "Vale inválido"));
        type(manager, com.b2w.americanas.R.id.voucher_add_number, "VALE50");
        tap(manager, "voucher_apply");
        // The amount is read back from the checkout held by the cart manager: 989,10 − 50,00 =
        // 939,10.
        assertEquals("939.10", NewCktCartmanager.getInstance().getCheckout().getAmountDue().getAmount().toPlainString());

        popup(manager, "coupon_added_menu", "remove_operation");
        popup(manager, "voucher_added_menu", "remove_operation");
        assertTrue(shows(manager, "Adicionar cupom"));
        // With both the coupon and the voucher removed, the amount due is back to the product's
        // 1.099,00.
        assertEquals("1099.00", NewCktCartmanager.getInstance().getCheckout().getAmountDue().getAmount().toPlainString());
    }

    @Test
    public void crossSellItemsChosenInTheDialogGoInToo() {
        Activity product = product("1001");
        tap(product, "buy_button_add_to_cart");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With the old behaviour this product's add opens the cross-sell dialog; ticking the first
        // row's box picks that item to go in with the product.
        ListView list = (ListView) dialog.findViewById(com.b2w.americanas.R.id.cross_sell_dialog_list);
        ((CheckBox) list.getChildAt(0).findViewById(com.b2w.americanas.R.id.cross_sell_product_selected)).performClick();
        dialog.findViewById(com.b2w.americanas.R.id.cross_sell_add_to_cart).performClick();
        idle();
        // The badge counts two: the product's sku plus the ticked cross-sell item.
        assertEquals("2", badge(product));
    }

    @Test
    public void newBuyButtonBehaviourOpensTheCart() {
        // With the new behaviour the buy button goes straight to the cart, instead of staying on
        // the page with the added message checked in the first test.
        buyButtonActive("true");
        // a product without services: the cart is the one screen it opens
        Activity product = product("1006");
        tap(product, "buy_button_add_to_cart");
        Activity cart = next(product);
        assertTrue(cart instanceof CartActivity);
        assertTrue(shows(cart, "Mouse sem Fio 1000 DPI"));
    }
}
