/*
 * Calls Main's engine-facing methods by name through engineCalls, as the engine does over JNI. It
 * checks their Android side effects through Robolectric's shadows: the activities started for web
 * and store pages, the toast, the network check, and the ad shown and then dismissed by back.
 * setUp starts a fresh Main before each test.
 */
package com.braroria.mahjongtravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.HandlerThread;
import android.view.Gravity;
import android.widget.Toast;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Main's methods that the engine calls through JNI. */
public class EngineServicesTest extends GameTest {
    @Before
    public void setUp() throws Exception {
        start();
    }

    @Test
    public void aWebPageOpensInTheBrowser() throws Exception {
        engineCalls("displayBrowserForURL", "https://example.org/help");

        // getNextStartedActivity removes the intent it returns, so each read sees the next start
        // in order.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://example.org/help"), intent.getData());
    }

    @Test
    public void theStorePageOpensInTheStoreElseOnTheWeb() throws Exception {
        engineCalls("displayStorePage");
        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=com.braroria.mahjongtravel"), market.getData());
        // The flags must be exactly these three; any extra flag makes the equality fail.
        assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK,
                market.getFlags());

        // no store app; a browser takes web pages
        ComponentName browser = new ComponentName("org.example.browser", "Browser");
        // Activity checking is off until checkActivities(true), after which startActivity throws
        // for an intent that no registered activity handles. The market scheme therefore fails,
        // and Main falls back to the http page that this browser's filter accepts.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, web);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        engineCalls("displayStorePage");
        assertEquals(Uri.parse("http://play.google.com/store/apps/details?id=com.braroria.mahjongtravel"),
                shadowOf(main).getNextStartedActivity().getData());
    }

    @Test
    public void aMessageIsALongCentredToast() throws Exception {
        engineCalls("displayMessage", "Board pack unlocked");
        // The toast is posted to Main's private uiThread HandlerThread, so the test idles that
        // thread's looper to run the posted work before reading the toast.
        Field uiThread = Main.class.getDeclaredField("uiThread");
        uiThread.setAccessible(true);
        shadowOf(((HandlerThread) uiThread.get(main)).getLooper()).idle();

        Toast toast = ShadowToast.getLatestToast();
        assertEquals("Board pack unlocked", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, toast.getDuration());
        assertEquals(Gravity.CENTER, toast.getGravity());
    }

    @Test
    public void onlineFollowsTheActiveNetwork() throws Exception {
        // Robolectric starts with a connected active network, so the result is true; clearing the
        // active network info turns it false.
        assertEquals(true, engineCalls("isOnline"));
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(false, engineCalls("isOnline"));
    }

    @Test
    public void aShownAdIsDismissedByBackBeforeBackLeaves() throws Exception {
        engineCalls("cacheAd", "Level Complete");
        assertEquals(true, engineCalls("isAdCached", "Level Complete"));
        assertEquals(false, engineCalls("isAdCached", "Main Menu"));

        engineCalls("showAd", "Level Complete");
        // The first back dismisses the ad on screen and leaves the activity running; the second,
        // with no ad showing, finishes it.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
