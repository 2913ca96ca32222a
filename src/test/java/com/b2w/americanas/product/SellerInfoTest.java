/*
 * Opens product 1004 on a 600dp-wide, 2400dp-tall screen and checks that the page shows the
 * selected seller, its price and the link to other sellers' offers. It then taps the seller info
 * control and checks that a MarketplacePartnerInfoActivity shows that seller's description and
 * exchange terms.
 */
package com.b2w.americanas.product;

import android.app.Activity;

import com.b2w.droidwork.activity.MarketplacePartnerInfoActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertTrue;

/** Job 7: a seller's info button opens the seller's profile, footer and best sellers. */
public class SellerInfoTest extends ProductHost {

    @Test
    @Config(qualifiers = "w600dp-h2400dp")
    public void sellerOpensItsProfile() {
        Activity page = productPage("1004");
        List<String> sellers = shown(page);
        assertTrue(sellers.contains("Veja mais 3 ofertas de outros vendedores"));
        assertTrue(sellers.contains("Mega Digital"));
        assertTrue(sellers.contains("R$ 1.079,00"));
        tap(page, "selected_seller_info");
        // The instanceof check below fails the test if the tap opened anything other than the
        // seller screen.
        Activity seller = next(page);
        assertTrue(seller instanceof MarketplacePartnerInfoActivity);
        List<String> texts = shown(seller);
        assertTrue(texts.contains("Loja de tecnologia desde 2005."));
        assertTrue(texts.contains("Troca em até 7 dias após o recebimento."));
    }
}
