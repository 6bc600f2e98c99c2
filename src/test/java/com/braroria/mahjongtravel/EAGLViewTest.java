/*
 * Checks how EAGLView connects Android to the engine on a 1920 by 1080 landscape screen. The
 * renderer's first surface inits the engine and later surfaces resize it, touches become
 * pointerPosition calls in game units, pause and resume are forwarded, and the orientation
 * listener locks landscape. Every assertion reads engine calls as lines logged under "MT", which
 * engineLog filters down to the engine's own messages.
 */
package com.braroria.mahjongtravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.OrientationEventListener;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * At mdpi one dp is one pixel, so the view measures 1920 by 1080 pixels, as the touch test asserts
 * before scaling.
 */
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class EAGLViewTest extends GameTest {
    @Before
    public void setUp() throws Exception {
        start();
    }

    private List<String> engineLog() {
        List<String> calls = log();
        // Keeps only lines that start with an engine call name as a whole word, so Main's other
        // messages drop out. log() returns a fresh list, so removing entries leaves ShadowLog
        // untouched.
        calls.removeIf(message -> !message.matches("(init|update|surfaceChanged|reloadTextures|pause|resume|pointerPosition)\\b.*"));
        return calls;
    }

    @Test
    public void firstSurfaceInitsTheEngineLaterOnesResizeItAndFramesUpdateIt() throws Exception {
        GLSurfaceView.Renderer renderer = renderer();
        renderer.onSurfaceChanged(null, 1920, 1080);
        renderer.onDrawFrame(null);
        renderer.onSurfaceChanged(null, 1080, 1920);

        List<String> calls = engineLog();
        assertTrue(calls.get(0).startsWith("init 1920 1080 "));
        // Entry 0 is init, whose remaining arguments depend on the files directory. The second
        // surface gives surfaceChanged and then reloadTextures, not a second init.
        assertEquals(Arrays.asList("update", "surfaceChanged 1080 1920", "reloadTextures"), calls.subList(1, 4));
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        main.mView.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void touchesAreScaledToTheGameScreenAndAMovePast16UnitsCancelsTheTap() {
        assertEquals(1920, main.mView.getWidth());
        assertEquals(1080, main.mView.getHeight());

        touch(MotionEvent.ACTION_DOWN, 960, 540);
        touch(MotionEvent.ACTION_UP, 960, 540);
        // a move of 15 game units (28.1 pixels across) stays a tap
        touch(MotionEvent.ACTION_DOWN, 960, 540);
        touch(MotionEvent.ACTION_MOVE, 960 + 28.1f, 540);
        touch(MotionEvent.ACTION_UP, 960 + 28.1f, 540);
        // 12 units across and 12 down are 17 units away
        touch(MotionEvent.ACTION_DOWN, 960, 540);
        touch(MotionEvent.ACTION_MOVE, 960 + 22.5f, 540 + 22.5f);
        touch(MotionEvent.ACTION_UP, 960 + 22.5f, 540 + 22.5f);

        // The point 960,540 scales by 512/960 to 512,288. The point 960+28.1 gives 526.99 and is
        // logged as 526, so coordinates are cut to whole units. The 15-unit move logs nothing and
        // its up keeps code 2. The 17-unit move logs code 5, and its up logs code 8.
        assertEquals(Arrays.asList("pointerPosition 512 288 1", "pointerPosition 512 288 2",
                "pointerPosition 512 288 1", "pointerPosition 526 288 2",
                "pointerPosition 512 288 1", "pointerPosition 524 300 5", "pointerPosition 524 300 8"), engineLog());

        // below a 24-pixel bar, the view's centre is 564 pixels down the screen
        ShadowLog.clear();
        // offsetLocation moves getY from 564 to 540 while the raw position stays at 564, so the
        // expected 288 shows that the view-relative position is used. The 60-pixel move is 32
        // units, past 16, so it gives 5 and then 8.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            MotionEvent event = MotionEvent.obtain(now, now, action, action == MotionEvent.ACTION_DOWN ? 960 : 1020, 564, 0);
            event.offsetLocation(0, -24);
            main.mView.onTouchEvent(event);
        }
        assertEquals(Arrays.asList("pointerPosition 512 288 1", "pointerPosition 544 288 5", "pointerPosition 544 288 8"), engineLog());
    }

    @Test
    public void pauseReachesTheEngineOnceAndResumeWaitsForWindowFocus() throws Exception {
        // With no surface yet the game has not started, so neither pause nor resume reaches the
        // engine.
        controller.pause().resume();
        assertEquals(Collections.emptyList(), engineLog());   // the game has not started

        renderer().onSurfaceChanged(null, 1920, 1080);
        controller.pause();
        main.mView.onPause();
        controller.resume();
        // subList(1, ...) drops the init entry. After the surface has started the game, the
        // activity's resume adds nothing; only the focus change below logs resume.
        assertEquals(Arrays.asList("pause"), engineLog().subList(1, engineLog().size()));

        controller.windowFocusChanged(true);
        assertEquals(Arrays.asList("pause", "resume"), engineLog().subList(1, engineLog().size()));
    }

    @Test
    public void aKnownOrientationLocksSensorLandscape() {
        int before = main.getRequestedOrientation();
        // ORIENTATION_UNKNOWN, which is -1, leaves the requested orientation as it was.
        Main.mOrientationEventListener.onOrientationChanged(OrientationEventListener.ORIENTATION_UNKNOWN);
        assertEquals(before, main.getRequestedOrientation());

        // A known angle, 90 here, requests SENSOR_LANDSCAPE.
        Main.mOrientationEventListener.onOrientationChanged(90);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, main.getRequestedOrientation());
    }
}
