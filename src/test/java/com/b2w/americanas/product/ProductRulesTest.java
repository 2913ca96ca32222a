/*
 * Checks the rules behind the product jobs on several product ids: price, discount and installment
 * texts; sold-out and sku states when buying; the order the review sort gives; and whether adding
 * to the cart leads to the services screen. The services check uses started, which passes over
 * started intents of other types.
 */
package com.b2w.americanas.product;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.Spinner;

import com.b2w.droidwork.activity.ProductRatingActivity;
import com.b2w.droidwork.activity.ProductServicesActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the product jobs rest on: price texts, sku and stock states, rating sort, which services are offered. */
public class ProductRulesTest extends ProductHost {

    @Test
    public void priceTextsFollowTheOffer() {
        List<String> offer = shown(productPage("1003"));
        assertTrue(offer.contains("R$ 5.499,00"));
        // The cut from 5.499,00 to this product's 4.999,00 price is 500 / 5.499 ≈ 9,09%, shown as
        // 9%.
        assertTrue(offer.contains("9% de desconto"));
        // 4.999,00 less 10% is 4.499,10.
        assertTrue(offer.contains("R$ 4.499,10 no boleto"));
        assertTrue(offer.contains("10% de desconto no boleto"));
        assertTrue(offer.contains("ou 12x de R$ 416,58 sem juros"));

        List<String> plain = shown(productPage("1007"));
        assertTrue(plain.contains("R$ 39,90 à vista"));
        // A product with no offer must show none of the discount, boleto or interest-free endings
        // anywhere on its page.
        for (String text : plain) {
            assertFalse(text, text.endsWith("de desconto") || text.endsWith("no boleto") || text.endsWith("sem juros"));
        }
    }

    @Test
    public void skuAndStockStates() {
        List<String> soldOut = shown(productPage("1008"));
        assertTrue(soldOut.contains("Produto indisponível"));
        // Sold out, there is no buy button text to tap.
        assertFalse(soldOut.contains("Comprar"));

        Activity page = productPage("2002");
        Spinner skus = find(page.getWindow().getDecorView(), Spinner.class);
        // With no sku chosen yet, buying opens a dialog instead of adding.
        tap(page, "buy_button_add_to_cart");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("Escolha uma opção antes de comprar"));
        dialog.dismiss();

        // Spinner positions 1 and 2 lead to a failed add with a toast and to a successful add.
        skus.setSelection(1);
        idle();
        tap(page, "buy_button_add_to_cart");
        assertEquals("Não foi possível adicionar o produto ao carrinho.", ShadowToast.getTextOfLatestToast());

        skus.setSelection(2);
        idle();
        tap(page, "buy_button_add_to_cart");
        assertTrue(shown(page).contains("Adicionado ao carrinho"));
    }

    @Test
    public void ratingSortReordersTheReviews() {
        Activity page = productPage("1003");
        tap(page, "rating_product_card_view");
        Activity ratings = next(page);
        assertTrue(ratings instanceof ProductRatingActivity);
        Spinner sort = find(ratings.getWindow().getDecorView(), Spinner.class);
        ListView list = find(ratings.getWindow().getDecorView(), ListView.class);

        // Position 5 of the sort spinner; the spinner's own TextView shows the chosen label.
        sort.setSelection(5);
        idle();
        assertEquals("Avaliações mais negativas", ((android.widget.TextView) find(sort, android.widget.TextView.class)).getText().toString());
        // RatingTest.row builds the adapter row fresh, so its texts reflect the sort just applied.
        assertEquals("Veio com defeito", RatingTest.row(list, 1).get(0));

        sort.setSelection(2);
        idle();
        assertEquals("Ok", RatingTest.row(list, 1).get(0));
    }

    @Test
    @Config(qualifiers = "w600dp-h2400dp")
    public void servicesOfferedFollowPriceAndLine() {
        Activity mouse = productPage("1006");
        tap(mouse, "buy_button_add_to_cart");
        // started returns null when no services intent was started, so this add of product 1006
        // must skip the services screen.
        assertNull(started(mouse, ProductServicesActivity.class));

        Activity oven = productPage("2005");
        find(oven.getWindow().getDecorView(), Spinner.class).setSelection(1);
        idle();
        tap(oven, "buy_button_add_to_cart");
        android.content.Intent services = started(oven, ProductServicesActivity.class);
        assertNotNull(services);
        // The captured intent is launched to read the services choices: an opt-out for extended
        // warranty is offered, one for insurance is not.
        List<String> offered = shown(launch(services));
        assertTrue(offered.contains("Sem garantia estendida"));
        assertFalse(offered.contains("Sem seguro"));
    }
}
