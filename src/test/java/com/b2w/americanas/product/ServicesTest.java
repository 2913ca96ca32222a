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
    public void chosenServicesGoOnTheCartLineAndOneComesOff() throws Exception {
        Activity page = productPage("1001");
        tap(page, "buy_button_add_to_cart");
        Intent servicesIntent = started(page, ProductServicesActivity.class);
        Activity services = launch(servicesIntent);
        choose(services, "+12 meses de garantia");
        choose(services, "12 meses de seguro");
        List<String> summary = shown(services);
        assertTrue(summary.contains("Garantia estendida: +12 meses de garantia"));
        assertTrue(summary.contains("R$ 521,82"));
        tap(services, "submit_button");
        assertTrue(services.isFinishing());
        assertEquals("[GARANTIA_ESTENDIDA-12, ROUBO_FURTO-12]", lineServices());

        Activity again = launch(servicesIntent);
        choose(again, "Sem garantia estendida");
        tap(again, "submit_button");
        assertEquals("[ROUBO_FURTO-12]", lineServices());
    }

    /** The options the stand-in holds on the cart's line of sku 10011. */
    static String lineServices() throws Exception {
        String cartId = B2WApplication.getCartManager().getCart().getId();
        HttpURLConnection cart = (HttpURLConnection) new URL(BackendServer.get().getBase() + "/cart/cart/" + cartId).openConnection();
        cart.setRequestProperty("Authorization", "Basic cart-key");
        List<String> options = new ArrayList<>();
        for (JsonNode line : new ObjectMapper().readTree(cart.getInputStream()).get("lines")) {
            for (JsonNode service : line.path("services")) {
                if ("10011".equals(line.get("productSku").asText())) {
                    options.add(service.get("optionId").asText());
                }
            }
        }
        return options.toString();
    }

    /** Taps an option card, scrolling its row of options to it first as a user would. */
    static void choose(Activity activity, String option) {
        for (RecyclerView row : rows(activity.getWindow().getDecorView(), new ArrayList<RecyclerView>())) {
            for (int position = 0; position < row.getAdapter().getItemCount(); position++) {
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
        throw new IllegalArgumentException("no option " + option);
    }

    static List<RecyclerView> rows(View view, List<RecyclerView> rows) {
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
