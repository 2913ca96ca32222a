/*
 * Checks that the application built from the manifest is AcomApplication, and that
 * IdentifierUtils, given that application, resolves a layout, a view id and a string by resource
 * name, each to a value other than 0 or the empty string.
 */
package com.b2w.americanas;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.b2w.americanas.application.AcomApplication;
import com.b2w.droidwork.IdentifierUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ApplicationStartTest extends AppHost {

    @Test
    public void applicationFromManifestFindsResourcesByName() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AcomApplication);
        IdentifierUtils identifierUtils = IdentifierUtils.getInstance(RuntimeEnvironment.getApplication());
        assertNotEquals(0, identifierUtils.getLayoutByIdentifier("activity_main"));
        assertNotEquals(0, identifierUtils.getItemIdByIdentifier("toolbar"));
        assertNotEquals("", identifierUtils.getStringByIdentifier("app_name"));
    }
}
