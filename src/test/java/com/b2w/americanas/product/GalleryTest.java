/*
 * Follows a carousel image into the gallery and on to video playback. The gallery first shows its
 * 1/3 position count, then hides its bar and count after three seconds of idling. Its video button
 * at first starts an intent for the video player app; once checkActivities is on, the same tap
 * opens the in-app web page with the embed address instead.
 */
package com.b2w.americanas.product;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.b2w.americanas.activity.GalleryActivity;
import com.b2w.droidwork.activity.NewCktWebViewActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: a carousel image opens the gallery; the video opens the player, or the web page without one. */
public class GalleryTest extends ProductHost {

    @Test
    public void imageOpensTheGalleryAndTheVideoItsPlayer() {
        Activity page = productPage("1003");
        tap(page, "imageView");
        Activity gallery = next(page);
        assertTrue(gallery instanceof GalleryActivity);
        // 1/3 means the first of three images.
        assertTrue(shown(gallery).contains("1/3"));
        // the bar and the count hide by themselves after a while
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(((AppCompatActivity) gallery).getSupportActionBar().isShowing());
        assertFalse(shown(gallery).contains("1/3"));

        tap(gallery, "video_icon");
        Intent player = shadowOf(gallery).getNextStartedActivity();
        // The player intent is aimed at the video app's package and carries the video id as its
        // video_id extra.
        assertEquals("com.google.android.youtube", player.getPackage());
        assertEquals("raio1003", player.getStringExtra("video_id"));

        // With activity checking on, Robolectric throws when no installed activity resolves an
        // intent, so the gallery falls back to the web page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tap(gallery, "video_icon");
        Intent web = shadowOf(gallery).getNextStartedActivity();
        assertEquals(NewCktWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.youtube.com/embed/raio1003?rel=0", web.getStringExtra("url"));
    }
}
