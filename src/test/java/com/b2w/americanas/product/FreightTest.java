package com.b2w.americanas.product;

import android.app.Activity;
import android.app.Dialog;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.b2w.droidwork.customview.freight.FreightCardView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 6: a zip typed on the product page gives the stand-in's delivery time and price, or the freight error text. */
public class FreightTest extends ProductHost {

    @Test
    public void zipGivesDeliveryTimeAndPrice() {
        Activity page = productPage("1002");
        assertTrue(estimate(page, "01310100").contains("Frete R$ 9,90: entrega em até 2 dias úteis"));
        assertTrue(estimate(page, "69000000").contains("Não entregamos neste CEP."));
        assertTrue(estimate(page, "00000000").contains("CEP inválido."));

        // a product with three sellers: each seller's row shows its own freight
        java.util.List<String> sellers = estimate(productPage("1004"), "30130010");
        assertEquals("Frete R$ 15,90: entrega em até 5 dias úteis", sellers.get(sellers.indexOf("Tech Mais") + 2));
        assertEquals("Frete R$ 15,90: entrega em até 5 dias úteis", sellers.get(sellers.indexOf("Mega Digital") + 2));
    }

    @Test
    public void noSkuChosenShowsItsDialog() {
        Activity page = productPage("2005");
        estimate(page, "01310100");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("Escolha uma opção antes de calcular o frete"));
    }

    /** Types the zip as a user does (the field formats it) and sends it with the keyboard's search key. */
    static java.util.List<String> estimate(Activity page, String zip) {
        FreightCardView card = find(page.getWindow().getDecorView(), FreightCardView.class);
        if (find(card, "Calcular frete") != null) {
            tap(page, "Calcular frete");
        } else {
            tap(page, "freight_recalculate");
        }
        EditText field = card.getEditText().getEditText();
        field.setText(zip);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        return shown(page);
    }
}
