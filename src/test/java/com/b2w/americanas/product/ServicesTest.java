package com.b2w.americanas.product;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.b2w.droidwork.activity.ProductServicesActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

import com.b2w.droidwork.application.B2WApplication;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 5: the services offered for a sku and seller go on the cart line when chosen, and come off. */
public class ServicesTest extends ProductHost {

    @Test
    @Config(qualifiers = "w600dp-h2400dp")
    public void chosenServicesGoOnTheCartLineAtTheShownPricesAndOneComesOff() throws Exception {
        // a seller's offer (R$ 1.079,00 against the page's R$ 1.099,00): the options are priced as the cart prices its line
        Activity page = productPage("1004");
        FreightTest.estimate(page, "20040002");
        tap(page, "Mega Digital");
        tap(page, "buy_button_add_to_cart");
        // started returns the intent that the add-to-cart tap produced; keeping it lets the same
        // screen be launched a second time further down.
        Intent servicesIntent = started(page, ProductServicesActivity.class);
        Activity services = launch(servicesIntent);
        choose(services, "+24 meses de garantia");
        choose(services, "12 meses de seguro");
        List<String> summary = shown(services);
        assertTrue(summary.contains("Garantia estendida: +24 meses de garantia"));
        // The total is the two options summed: 151,06 + 107,90 = 258,96. Passing the whole list as
        // the message shows every text when the assertion fails.
        assertTrue(summary.toString(), summary.contains("R$ 151,06") && summary.contains("R$ 107,90") && summary.contains("R$ 258,96"));
        tap(services, "submit_button");
        assertTrue(services.isFinishing());
        // Options come out in cart order as "optionId salesPrice", so 107,90 is expected as the
        // cart's JSON value prints: 107.9.
        assertEquals("[GARANTIA_ESTENDIDA-24 151.06, ROUBO_FURTO-12 107.9]", lineServices());

        Activity again = launch(servicesIntent);
        // Choosing the no-warranty card drops the warranty option, so after submit only the other
        // option is left on the line.
        choose(again, "Sem garantia estendida");
        tap(again, "submit_button");
        assertEquals("[ROUBO_FURTO-12 107.9]", lineServices());
    }

    /** The options the stand-in holds on the cart's line of sku 10041, each with the price it charges. */
    static String lineServices() throws Exception {
        String cartId = B2WApplication.getCartManager().getCart().getId();
        HttpURLConnection cart = (HttpURLConnection) new URL(BackendServer.get().getBase() + "/cart/cart/" + cartId).openConnection();
        // The header has the "Basic <key>" form that BackendHandler.authorized compares with the
        // config's api_key.
        cart.setRequestProperty("Authorization", "Basic cart-key");
        List<String> options = new ArrayList<>();
        for (JsonNode line : new ObjectMapper().readTree(cart.getInputStream()).get("lines")) {
            for (JsonNode service : line.path("services")) {
                // The sku test sits inside the service loop, so lines of other skus add nothing. A
                // line without services gives an empty path, so it adds nothing either.
                if ("10041".equals(line.get("productSku").asText())) {
                    options.add(service.get("optionId").asText() + " " + service.get("salesPrice").asText());
                }
            }
        }
        return options.toString();
    }

    /** Taps an option card, scrolling its row of options to it first as a user would. */
    static void choose(Activity activity, String option) {
        for (RecyclerView row : rows(activity.getWindow().getDecorView(), new ArrayList<RecyclerView>())) {
            for (int position = 0; position < row.getAdapter().getItemCount(); position++) {
                // RecyclerView binds views only for positions in view. Each position is therefore
                // scrolled to, and the row is re-measured and laid out at its current size before
                // the search.
                row.scrollToPosition(position);
                row.measure(View.MeasureSpec.makeMeasureSpec(row.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(row.getHeight(), View.MeasureSpec.EXACTLY));
                row.layout(row.getLeft(), row.getTop(), row.getRight(), row.getBottom());
                View card = find(row, option);
                if (card != null) {
                    tap(activity, option);
                    return;
                }
            }
        }
        // Reached only when no horizontal row holds the option at any of its positions.
        throw new IllegalArgumentException("no option " + option);
    }

    static List<RecyclerView> rows(View view, List<RecyclerView> rows) {
        // Only rows with a horizontal LinearLayoutManager are collected, and the search does not
        // go down into them. Vertical lists are walked as ordinary ViewGroups.
        if (view instanceof RecyclerView && ((RecyclerView) view).getLayoutManager() instanceof LinearLayoutManager
                && ((LinearLayoutManager) ((RecyclerView) view).getLayoutManager()).getOrientation() == LinearLayoutManager.HORIZONTAL) {
            rows.add((RecyclerView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                rows(((ViewGroup) view).getChildAt(i), rows);
            }
        }
        return rows;
    }
}
