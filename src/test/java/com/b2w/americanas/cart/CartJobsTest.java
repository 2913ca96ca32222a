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

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The cart jobs from the product page's buy button and the toolbar's cart badge.
 */
public class CartJobsTest extends AppHost {

    private Activity mMain;
    private String mBuyButtonActive;

    /**
     * Sets the served config's buy-button behaviour (this app version's config turns the new one on) and
     * returns the value it had; the config stays loaded across tests.
     */
    static String buyButtonActive(String value) {
        Map<String, String> extras = ReflectionHelpers.getField(B2WApplication.getFeatureByService("new_buy_button_behavior"), "extraMap");
        return extras.put("buy_button_active", value);
    }

    @After
    public void restoreBuyButton() {
        buyButtonActive(mBuyButtonActive);
    }

    @Before
    public void freshCart() {
        // The cart manager is a process-wide singleton: each test starts with no cart of its own.
        ReflectionHelpers.setStaticField(NewCktCartmanager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(B2WApplication.class, "mCartManager", NewCktCartmanager.getInstance());
        mMain = launch(MainActivity.class);
        mBuyButtonActive = buyButtonActive("false");
    }

    static String badge(Activity activity) {
        return ((TextView) activity.getWindow().getDecorView().findViewById(com.b2w.americanas.R.id.textView)).getText().toString();
    }

    /** Whether the screen shows this text (money is printed with a no-break space). */
    static boolean shows(Activity activity, String text) {
        return texts(activity).toString().replace('\u00a0', ' ').contains(text);
    }

    private Activity product(String id) {
        return launch(ProductActivity.newActivity(mMain, id));
    }

    @Test
    public void buyButtonAddsTheSkuAndTheBadgeCountsIt() {
        Activity product = product("1004");
        tap(product, "buy_button_add_to_cart");
        assertTrue(shows(product, "Adicionado ao carrinho"));
        assertEquals("1", badge(product));
        tap(product, "action_cart");
        Activity cart = next(product);
        assertTrue(cart instanceof CartActivity);
        // leaving the cart destroys it
        cart.finish();
        assertEquals(product, back(cart));
    }

    /** Adds the product's sku through its page and opens the cart through the badge. */
    private Activity cartWith(String productId) {
        Activity product = product(productId);
        tap(product, "buy_button_add_to_cart");
        tap(product, "action_cart");
        return next(product);
    }

    private static void quantity(Activity cart, int quantity) {
        ListView lines = find(cart.getWindow().getDecorView(), ListView.class);
        lines.setSelection(lines.getCount() - 1);
        idle();
        ((Spinner) cart.findViewById(com.b2w.americanas.R.id.cart_line_quantity_spinner)).setSelection(quantity);
        idle();
    }

    @Test
    public void cartEditsQuantityWithinStockRemovesAndQuotesFreight() {
        Activity cart = cartWith("1002");
        assertTrue(shows(cart, "Notebook 14\" Core i3 4GB 500GB"));
        quantity(cart, 2);
        assertTrue(texts(cart).toString(), shows(cart, "R$  3.599,80"));

        quantity(cart, 4);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Só é possível comprar 3 unidades deste produto.", shadowOf(alert).getMessage().toString());
        assertTrue(shows(cart, "R$  5.399,70"));

        tap(cart, "freight_calculate");
        TextView zip = ((FreightEditText) cart.findViewById(com.b2w.americanas.R.id.freight_zip_code)).getEditText();
        zip.setText("20040002");
        zip.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        assertTrue(shows(cart, "Frete para 20040-002"));
        // three units at R$ 9,90 plus R$ 2,00 for each region step (2)
        assertTrue(shows(cart, "R$  41,70"));
        assertTrue(shows(cart, "R$  5.441,40"));

        quantity(cart, 0);
        assertTrue(shows(cart, "Ver destaques"));
        tap(cart, "empty_cart_highlight");
        assertTrue(next(cart) instanceof MainActivity);
    }

    private static void type(Activity activity, int field, String text) {
        ((FreightEditText) activity.findViewById(field)).getEditText().setText(text);
    }

    /** Picks an item of the popup menu the view opens. */
    private static void popup(Activity activity, String opener, String item) {
        int menu = activity.getResources().getIdentifier(opener, "id", activity.getPackageName());
        View voucherCell = activity.findViewById(com.b2w.americanas.R.id.voucher_container);
        // the voucher form has a menu of its own, hidden: the applied vouchers' cells are in their container
        (menu == com.b2w.americanas.R.id.voucher_added_menu ? voucherCell : activity.getWindow().getDecorView()).findViewById(menu).performClick();
        idle();
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = find(window.getContentView(), ListView.class);
        int id = activity.getResources().getIdentifier(item, "id", activity.getPackageName());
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
        Activity manager = launch(BaseCouponVoucherManagerActivity.newActivity(cart));
        tap(manager, "coupon_add_text");
        type(manager, com.b2w.americanas.R.id.coupon_add_number, "NAOEXISTE");
        tap(manager, "coupon_apply");
        assertTrue(shows(manager, "Cupom inválido"));
        type(manager, com.b2w.americanas.R.id.coupon_add_number, "desconto10");
        tap(manager, "coupon_apply");
        assertTrue(shows(manager, "DESCONTO10"));
        assertTrue(shows(manager, "R$  109,90"));
        assertTrue(shows(launch(((BaseActionBarActivity) cart).getCartActivityIntent()), "R$  989,10"));

        tap(manager, "Adicionar vale");
        type(manager, com.b2w.americanas.R.id.voucher_add_number, "VALE1");
        tap(manager, "voucher_apply");
        assertTrue(shows(manager, "Vale inválido"));
        type(manager, com.b2w.americanas.R.id.voucher_add_number, "VALE50");
        tap(manager, "voucher_apply");
        assertEquals("939.10", NewCktCartmanager.getInstance().getCheckout().getAmountDue().getAmount().toPlainString());

        popup(manager, "coupon_added_menu", "remove_operation");
        popup(manager, "voucher_added_menu", "remove_operation");
        assertTrue(shows(manager, "Adicionar cupom"));
        assertEquals("1099.00", NewCktCartmanager.getInstance().getCheckout().getAmountDue().getAmount().toPlainString());
    }

    @Test
    public void crossSellItemsChosenInTheDialogGoInToo() {
        Activity product = product("1001");
        tap(product, "buy_button_add_to_cart");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(com.b2w.americanas.R.id.cross_sell_dialog_list);
        ((CheckBox) list.getChildAt(0).findViewById(com.b2w.americanas.R.id.cross_sell_product_selected)).performClick();
        dialog.findViewById(com.b2w.americanas.R.id.cross_sell_add_to_cart).performClick();
        idle();
        assertEquals("2", badge(product));
    }

    @Test
    public void newBuyButtonBehaviourOpensTheCart() {
        buyButtonActive("true");
        Activity product = product("1001");
        tap(product, "buy_button_add_to_cart");
        Activity cart = next(product);
        assertTrue(cart instanceof CartActivity);
        assertTrue(shows(cart, "Notebook 15,6\" Core i5 8GB 1TB Windows 10"));
    }
}
