/*
 * These tests set the backend's config and bricks, reload the app's static config, and check what
 * B2WApplication gives back. Each test that changes the backend or static state puts it back in a
 * finally block, so the next test sees the normal config.
 */
package com.b2w.americanas;

import android.app.Dialog;

import com.b2w.americanas.activity.MainActivity;
import com.b2w.droidwork.application.B2WApplication;
import com.b2w.droidwork.model.config.AppConfig;
import com.b2w.droidwork.network.service.AppConfigApiService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the start rests on: where the config comes from, which feature a version gets, the brick. */
public class AppConfigRulesTest extends AppHost {

    @Test
    public void startTakesTheConfigFromTheAssetWhenTheBackendIsDown() {
        // A brick is set on the backend before it stops. A null brick afterwards shows that the
        // config was read from the asset and not from the backend.
        BackendServer.get().setBrick("soft", "Atualize", "Versão nova", "2.26.0");
        BackendServer.get().stop();
        try {
            // Clearing the static config makes onCreate load it again instead of keeping the
            // earlier one.
            ReflectionHelpers.setStaticField(B2WApplication.class, "mAppConfig", null);
            RuntimeEnvironment.getApplication().onCreate();
            assertTrue(B2WApplication.getFeatureByService("spacey_service").isEnabled());
            assertNull(B2WApplication.getBrickByVersion());
        } finally {
            // Starting the backend again on the same port and reloading leaves the normal config
            // for the tests that follow.
            BackendServer.start(BackendServer.PORT).clearBricks();
            StartJobsTest.reloadConfig();
        }
    }

    @Test
    public void theAppVersionsFeatureOverridesTheGlobalOneAndUnknownKeysAreEmpty() {
        // Globally the feature's extra is "true", but version 2.25.0's own entry says "false", so
        // that version's entry wins.
        assertEquals("true", B2WApplication.getFeatureByService("new_buy_button_behavior").getExtra("buy_button_active", ""));
        AppConfig config = ReflectionHelpers.getStaticField(B2WApplication.class, "mAppConfig");
        assertEquals("false", config.getFeatureByKey("2.25.0", "new_buy_button_behavior").getExtra("buy_button_active", ""));
        // An unknown service gives a disabled feature and not null, since isEnabled is called on
        // it directly.
        assertFalse(B2WApplication.getFeatureByService("no_such_service").isEnabled());
    }

    @Test
    public void brickAppliesOnlyToItsVersionsOutsideDebugAndAHardOneCannotBeDismissed() {
        assertNull(B2WApplication.getBrickByVersion());
        BackendServer.get().setBrick("hard", "Atualização obrigatória", "Esta versão não funciona mais.", "2.26.0");
        try {
            StartJobsTest.reloadConfig();
            // A hard brick is a blocker, and its dialog can be neither cancelled nor dismissed
            // with the button.
            assertTrue(B2WApplication.getBrickByVersion().isBlocker());
            launch(MainActivity.class);
            Dialog brick = ShadowDialog.getLatestDialog();
            assertFalse(shadowOf(brick).isCancelable());
            assertFalse(brick.findViewById(R.id.dismiss_button).isShown());
            // With IS_DEBUG set, no brick is returned even though one is configured.
            ReflectionHelpers.setStaticField(B2WApplication.class, "IS_DEBUG", true);
            assertNull(B2WApplication.getBrickByVersion());
        } finally {
            ReflectionHelpers.setStaticField(B2WApplication.class, "IS_DEBUG", false);
            BackendServer.get().clearBricks();
            StartJobsTest.reloadConfig();
        }
    }
}
