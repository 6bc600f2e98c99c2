/*
 * Checks what launching Main sets up: its GL view as the content root, the ad SDK started with the
 * app's ids, a bind to the store's billing package, and the engine's init once the first surface
 * arrives. The last argument of init tells whether the screen counts as retina.
 */
package com.braroria.mahjongtravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

public class LaunchTest extends GameTest {
    @Test
    @Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
    public void launchShowsTheGameAndItsFirstSurfaceStartsTheEngine() throws Exception {
        start();

        ViewGroup content = (ViewGroup) main.findViewById(android.R.id.content);
        assertEquals(main.mView, content.getChildAt(0));
        assertEquals("startWithAppId " + main.getString(R.string.appId) + " " + main.getString(R.string.appSignature),
                ShadowLog.getLogsForTag("Chartboost").get(0).msg);
        Intent bind = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("com.android.vending", bind.getPackage());

        renderer().onSurfaceChanged(null, 1920, 1080);
        // init receives the width, the height and the files directory, then "assets eng false"; at
        // mdpi, which is 160 dpi, the screen is not retina.
        assertTrue(log().contains("init 1920 1080 " + main.getFilesDir().getAbsolutePath() + " assets eng false"));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void aScreenOf260DpiOrMoreIsRetina() throws Exception {
        start();

        renderer().onSurfaceChanged(null, 640, 360);
        assertTrue(log().contains("init 640 360 " + main.getFilesDir().getAbsolutePath() + " assets eng true"));
    }
}
