package com.b2w.americanas;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.Switch;
import android.widget.TextView;

import com.b2w.americanas.activity.DebugModeActivity;
import com.b2w.americanas.activity.DepartmentActivity;
import com.b2w.americanas.activity.FavoriteActivity;
import com.b2w.americanas.activity.FeedbackActivity;
import com.b2w.americanas.activity.MainActivity;
import com.b2w.americanas.activity.NotificationActivity;
import com.b2w.americanas.activity.WebViewActivity;
import com.b2w.americanas.activity.account.AmericanasAuthenticatorActivity;
import com.b2w.americanas.customview.search.ProductAutoCompleteSearchView;
import com.b2w.americanas.fragment.CustomerSupportFragment;
import com.b2w.droidwork.activity.NewCktWebViewActivity;
import com.b2w.droidwork.application.B2WApplication;
import com.b2w.droidwork.database.RecentItemDatabase;
import com.b2w.droidwork.model.Money;

import com.b2w.droidwork.network.service.AppConfigApiService;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One test a job of the start: each runs from the app's start through its own code. */
public class StartJobsTest extends AppHost {

    @Test
    public void homeShowsOffersRowsRecommendationsAndToolbar() {
        Activity main = launch(MainActivity.class);
        List<String> texts = texts(main);
        assertTrue(texts.toString(), texts.contains("3 ofertas do dia"));
        assertTrue(texts.contains("Informática"));
        assertTrue(texts.contains("Notebook Gamer 15,6\" Core i7 16GB GTX 1050"));
        // The price text is the element right after the product name. The pattern accepts any
        // characters between "R$" and "4.999,00", so the spacing used by the currency format does
        // not matter.
        assertTrue(texts.get(texts.indexOf("Notebook Gamer 15,6\" Core i7 16GB GTX 1050") + 1).matches("R\\$.+4\\.999,00"));
        assertTrue(texts.contains("Mais clicados"));
        Menu menu = find(main.getWindow().getDecorView(), Toolbar.class).getMenu();
        assertTrue(menu.findItem(R.id.action_search).getActionView() instanceof ProductAutoCompleteSearchView);
        assertTrue(menu.findItem(R.id.action_search).isVisible());
        assertTrue(main.findViewById(R.id.imageView).isShown());
    }

    @Test
    public void homeShowsRecentlySeenAfterAProductWasOpened() {
        // Writing item 1007 to the recent-items database before launching is what gives the home
        // screen its recently-seen row; the row title must be followed by that product's name.
        RecentItemDatabase.getInstance(RuntimeEnvironment.getApplication()).addItem("1007", new Money(89.90), true);
        List<String> texts = texts(launch(MainActivity.class));
        int row = texts.indexOf("Vistos recentemente");
        assertTrue(texts.toString(), row >= 0 && texts.get(row + 1).equals("Teclado USB ABNT2"));
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        Activity main = launch(MainActivity.class);
        // Pairs of a drawer entry's id name and the activity class its tap must start.
        Object[][] items = {{"departamentos", DepartmentActivity.class}, {"pedidos", NewCktWebViewActivity.class},
                {"favorites", FavoriteActivity.class}, {"notificacoes", NotificationActivity.class},
                {"atendimento_por_telefone", WebViewActivity.class}, {"compre_por_telefone", WebViewActivity.class},
                {"regras_do_site", WebViewActivity.class}, {"sobre_o_app", FeedbackActivity.class},
                {"atendimento_por_email", AmericanasAuthenticatorActivity.class}};
        for (Object[] item : items) {
            tap(main, (String) item[0]);
            // getNextStartedActivity removes the intent it returns, so each iteration reads the
            // intent started by its own tap.
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(item[0].toString(), ((Class<?>) item[1]).getName(), started.getComponent().getClassName());
            // Launching each started intent checks that the opened screen can be created.
            assertNotNull(launch(started));
        }
    }

    @Test
    public void webPagesLoadTheConfiguredUrls() {
        Activity main = launch(MainActivity.class);
        tap(main, "regras_do_site");
        Activity rules = next(main);
        // Each expected URL is read from the served feature config (with "" as the default) and
        // compared with the last URL the WebView loaded. On the orders screen the WebView is
        // searched for anywhere in the window.
        assertEquals(B2WApplication.getFeatureByService("customer_support_service").getExtra("url_site_rules", ""),
                shadowOf((WebView) rules.findViewById(R.id.webView)).getLastLoadedUrl());
        tap(main, "pedidos");
        Activity orders = next(main);
        assertEquals(B2WApplication.getFeatureByService("tracking_service").getExtra("url", ""),
                shadowOf(find(orders.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
    }

    @Test
    public void aboutTheAppShowsCustomerSupport() {
        Activity main = launch(MainActivity.class);
        tap(main, "sobre_o_app");
        FeedbackActivity about = (FeedbackActivity) next(main);
        assertEquals(about.getString(R.string.new_drawer_about_app), about.getSupportActionBar().getTitle());
        assertTrue(about.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CustomerSupportFragment);
        // The version text shown here is 2.26.0, the same version the brick test targets.
        assertTrue(texts(about).containsAll(Arrays.asList("Versão 2.26.0", "Avalie o aplicativo")));
    }

    @Test
    public void debugScreenTogglesBannerDebugMode() {
        // Started directly by intent rather than through the drawer.
        Activity debug = launch(new Intent(RuntimeEnvironment.getApplication(), DebugModeActivity.class));
        Switch banner = (Switch) debug.findViewById(R.id.debug_mode_banner);
        // Reading the current value first lets the test pass whatever state an earlier test left
        // in the shared preferences.
        boolean before = B2WApplication.getSharedPreferences().getBoolean(B2WApplication.BANNER_DEBUG_MODE, false);
        banner.performClick();
        assertEquals(!before, B2WApplication.getSharedPreferences().getBoolean(B2WApplication.BANNER_DEBUG_MODE, false));
        // No assertion follows; this tap only has to run without throwing.
        tap(debug, "debug_force_notification");
    }

    @Test
    public void softBrickForThisVersionAsksToUpdateAndLetsTheHomeLoad() {
        BackendServer.get().setBrick("soft", "Atualize já", "Há uma versão nova do app.", "2.26.0");
        try {
            // The config is loaded once at start into a static field, so the brick is seen only
            // after this reload.
            reloadConfig();
            Activity main = launch(MainActivity.class);
            Dialog brick = ShadowDialog.getLatestDialog();
            assertTrue(brick.isShowing());
            assertEquals("Atualize já", ((TextView) brick.findViewById(R.id.alert_title)).getText().toString());
            // Dismissing the soft brick must leave the home screen to finish loading, which idle
            // lets happen before the texts are read.
            brick.findViewById(R.id.dismiss_button).performClick();
            idle();
            assertTrue(texts(main).contains("3 ofertas do dia"));
        } finally {
            // Removes the brick and reloads, so tests that run later get the config without it.
            BackendServer.get().clearBricks();
            reloadConfig();
        }
    }

    /** Loads the config again the way the app's start does (the app keeps it in a static field). */
    public static void reloadConfig() {
        // Blocks until the config call emits its first value and stores that value in the field
        // the app reads.
        ReflectionHelpers.setStaticField(B2WApplication.class, "mAppConfig",
                new AppConfigApiService(RuntimeEnvironment.getApplication()).getConfigs().toBlocking().first());
    }
}
