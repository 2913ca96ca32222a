/*
 * Follows a product from a home card through its page, its share intent and its spec screen, then
 * launches the home again to find the product among the recently seen items. Texts are compared
 * through shown, which folds runs of whitespace and non-breaking spaces to single spaces.
 */
package com.b2w.americanas.product;

import android.app.Activity;
import android.content.Intent;

import com.b2w.americanas.activity.MainActivity;
import com.b2w.americanas.activity.ProductActivity;
import com.b2w.droidwork.activity.ProductInfoActivity;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the product page, from a home card, with its share, recent item and full spec list. */
public class ProductPageTest extends ProductHost {

    @Test
    public void homeCardOpensTheProductPage() {
        Activity home = launch(MainActivity.class);
        tap(home, "Notebook Gamer 15,6\" Core i7 16GB GTX 1050");
        Activity page = next(home);
        assertTrue(page instanceof ProductActivity);
        List<String> texts = shown(page);
        assertTrue(texts.contains("Notebook Gamer 15,6\" Core i7 16GB GTX 1050"));
        assertTrue(texts.contains("R$ 4.999,00"));
        // 4.999,00 / 12 = 416,583..., shown as 416,58.
        assertTrue(texts.contains("ou 12x de R$ 416,58 sem juros"));
        assertTrue(texts.contains("Produtos parecidos"));

        tap(page, "action_share");
        // Sharing goes through a chooser, so the text actually sent sits in its EXTRA_INTENT.
        Intent chooser = shadowOf(page).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Product name, a dash, then the product address ending in its id, 1003.
        assertEquals("Notebook Gamer 15,6\" Core i7 16GB GTX 1050 - http://127.0.0.1:18089/produto/1003", share.getStringExtra(Intent.EXTRA_TEXT));

        tap(page, "Ver mais");
        Activity info = next(page);
        assertTrue(info instanceof ProductInfoActivity);
        List<String> specs = shown(info);
        assertTrue(specs.contains("Processador"));
        assertTrue(specs.contains("Core i7 7700HQ"));

        // the home now shows it among the recently seen
        List<String> again = shown(launch(MainActivity.class));
        int recent = again.indexOf("Vistos recentemente");
        assertTrue(recent >= 0);
        // Searching only the texts after the heading ties the product to that section, not to the
        // card it was first opened from.
        assertTrue(again.subList(recent, again.size()).contains("Notebook Gamer 15,6\" Core i7 16GB GTX 1050"));
    }
}
