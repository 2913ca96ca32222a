package com.b2w.americanas.cart;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.b2w.americanas.AppHost;
import com.b2w.americanas.activity.MainActivity;
import com.b2w.americanas.activity.ProductActivity;
import com.b2w.americanas.activity.cart.CartActivity;
import com.b2w.droidwork.NewCktCartmanager;
import com.b2w.droidwork.application.B2WApplication;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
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

    @Before
    public void freshCart() {
        // The cart manager is a process-wide singleton: each test starts with no cart of its own.
        ReflectionHelpers.setStaticField(NewCktCartmanager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(B2WApplication.class, "mCartManager", NewCktCartmanager.getInstance());
        mMain = launch(MainActivity.class);
    }

    static String badge(Activity activity) {
        return ((TextView) activity.getWindow().getDecorView().findViewById(com.b2w.americanas.R.id.textView)).getText().toString();
    }

    private Activity product(String id) {
        return launch(ProductActivity.newActivity(mMain, id));
    }

    @Test
    public void buyButtonAddsTheSkuAndTheBadgeCountsIt() {
        Activity product = product("1004");
        tap(product, "buy_button_add_to_cart");
        assertTrue(texts(product).contains("Adicionado ao carrinho"));
        assertEquals("1", badge(product));
        tap(product, "action_cart");
        Activity cart = next(product);
        System.out.println("CART " + texts(cart));
        assertTrue(cart instanceof CartActivity);
    }

    @Test
    public void crossSellItemsChosenInTheDialogGoInToo() {
        Activity product = product("1001");
        tap(product, "buy_button_add_to_cart");
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("DIALOG " + texts(dialog.getWindow().getDecorView()));
        ListView list = (ListView) dialog.findViewById(com.b2w.americanas.R.id.cross_sell_dialog_list);
        ((CheckBox) list.getChildAt(0).findViewById(com.b2w.americanas.R.id.cross_sell_product_selected)).performClick();
        dialog.findViewById(com.b2w.americanas.R.id.cross_sell_add_to_cart).performClick();
        idle();
        assertEquals("2", badge(product));
    }

    @Test
    public void newBuyButtonBehaviourOpensTheCart() {
        @SuppressWarnings("unchecked")
        Map<String, String> extras = ReflectionHelpers.getField(B2WApplication.getFeatureByService("new_buy_button_behavior"), "extraMap");
        extras.put("buy_button_active", "true");
        try {
            Activity product = product("1001");
            tap(product, "buy_button_add_to_cart");
            Activity cart = next(product);
            assertTrue(cart instanceof CartActivity);
            assertTrue(texts(cart).contains("Notebook 15,6\" Core i5 8GB 1TB Windows 10"));
        } finally {
            extras.put("buy_button_active", "false");
        }
    }
}
