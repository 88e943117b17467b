/*
 * Runs Splashscreen under Robolectric against the shared test server, one test for each config
 * "version" value. 12 leads to MainActivity with the config saved in shared preferences, 13 gives
 * an update dialog whose button opens the store page, 0 shows the server's message, and a
 * non-numeric value shows the error text. The config reply comes from network threads while the
 * main looper only runs when asked, so each test builds the activity and then polls with await.
 */
package watch.allanime.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static watch.allanime.online.TestApp.await;
import static watch.allanime.online.TestApp.texts;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.ApiServer;

/** The start: Splashscreen reads the remote config and lets a matching version in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * TestApp.reset starts the server once and hands back the same instance, so a config change
     * lasts into later tests unless it is undone.
     */
    ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestApp.reset();
        // Some tests change the version on the shared server, so each test starts again from 12.
        server.config.put("version", 12);
    }

    @After
    public void tearDown() throws Exception {
        // Puts 12 back, so a later test class reading the same server config sees the value it
        // expects.
        server.config.put("version", 12);
    }

    @Test
    public void matchingVersionOpensMainActivityAndStoresTheConfig() {
        Splashscreen splash = Robolectric.buildActivity(Splashscreen.class).setup().get();
        // Peek leaves the started intent queued, so getNextStartedActivity below still returns it.
        await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertEquals("000000000000000_1111111111111111", splash.getSharedPreferences("Facebookad", 0).getString("Facebookad", null));
        assertEquals("200000000", splash.getSharedPreferences("StartAppad", 0).getString("StartAppad", null));
        assertEquals("document.documentElement.outerHTML", splash.getSharedPreferences("GooglePlay", 0).getString("GooglePlay", null));
        // Only membership is checked, because a string set has no order.
        assertTrue(splash.getSharedPreferences("url", 0).getStringSet("urls", null).contains("Old Mirror"));
    }

    @Test
    public void otherVersionAsksToUpdateThroughTheStore() throws Exception {
        server.config.put("version", 13);
        Splashscreen splash = Robolectric.buildActivity(Splashscreen.class).setup().get();
        // The dialog only appears after the config reply arrives, so the test polls for it.
        await(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("Please update to latest version 1.2 to continue"));
        // A dialog that cannot be cancelled can't be skipped with back or by tapping outside it.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // AlertDialog delivers button clicks through a handler message, so the looper is idled
        // before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent market = shadowOf(splash).getNextStartedActivity();
        assertEquals("market://details?id=watch.allanime.online", market.getDataString());
    }

    @Test
    public void versionZeroShowsTheServersMessage() throws Exception {
        server.config.put("version", 0);
        Splashscreen splash = Robolectric.buildActivity(Splashscreen.class).setup().get();
        // The expected text is read from the same config the server answers with, so the test does
        // not depend on its wording.
        String message = server.config.getString("message");
        await(() -> texts(splash.getWindow().getDecorView()).contains(message));
        // null means version 0 started no activity.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void unreadableConfigShowsTheErrorSnackbar() throws Exception {
        // The reply is still valid JSON, so only the version's type is wrong.
        server.config.put("version", "unreadable");
        Splashscreen splash = Robolectric.buildActivity(Splashscreen.class).setup().get();
        await(() -> texts(splash.getWindow().getDecorView()).contains("Something went wrong. Please try again later!"));
    }
}
