/*
 * Opens the installment options of product 1001 on a tall, wide screen so the rows of both tabs
 * lay out at once, then checks the tab titles, the interest-free and interest-bearing rows and the
 * interest rate text.
 */
package com.b2w.americanas.product;

import android.app.Activity;

import com.b2w.droidwork.activity.product.PaymentOptionActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertTrue;

/** Job 4: "see installment options" opens the store card and other cards tabs of the product's installments. */
public class PaymentOptionTest extends ProductHost {

    @Test
    @Config(qualifiers = "w600dp-h2400dp")
    public void installmentOptionsShowBothTabs() {
        Activity page = productPage("1001");
        tap(page, "Ver opções de parcelamento");
        Activity options = next(page);
        assertTrue(options instanceof PaymentOptionActivity);
        List<String> texts = shown(options);
        assertTrue(texts.contains("Cartão da loja"));
        assertTrue(texts.contains("Outros cartões"));
        // 2.899,00 / 12 = 241,583..., shown as 241,58.
        assertTrue(texts.contains("R$ 2.899,00 em 12x de R$ 241,58"));
        // 10 × 289,90 is exactly 2.899,00.
        assertTrue(texts.contains("R$ 2.899,00 em 10x de R$ 289,90"));
        // 3.287,52 / 12 is exactly 273,96.
        assertTrue(texts.contains("R$ 3.287,52 em 12x de R$ 273,96"));
        assertTrue(texts.contains("com juros de 1,99% a.m."));
        assertTrue(texts.contains("Juros de 1,99% ao mês e 26,68% ao ano."));
    }
}
