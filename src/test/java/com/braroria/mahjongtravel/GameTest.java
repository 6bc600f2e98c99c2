/*
 * Base of the Robolectric game tests. start() resets EAGLView's static game flags and builds Main
 * through its full lifecycle, and subclasses then reach into Main by reflection. renderer()
 * exposes the GLSurfaceView renderer, so a test can call its surface and frame callbacks itself.
 * log() reads what was logged under "MT", and engineCalls invokes Main's methods as JNI would.
 */
package com.braroria.mahjongtravel;

import android.opengl.GLSurfaceView;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** Starts Main as Android would, and reads what reached the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    protected ActivityController<Main> controller;
    protected Main main;

    /** Starts Main in a process where the game has not started yet (EAGLView's flags are static). */
    protected Main start() throws Exception {
        // These statics can outlive an earlier test's Main, and without the reset a later test
        // could find the game already started or paused.
        setStatic(EAGLView.class, "s_gameStarted", false);
        setStatic(EAGLView.class, "s_gamePaused", false);
        // setup() runs create, start, postCreate, resume and visible, so the view is attached and
        // laid out before a test begins.
        controller = Robolectric.buildActivity(Main.class).setup();
        main = controller.get();
        return main;
    }

    /** The renderer that the GL thread would call, which Robolectric never starts. */
    protected GLSurfaceView.Renderer renderer() throws Exception {
        // GLSurfaceView has no getter for its renderer, so the private field is read by name.
        Field field = GLSurfaceView.class.getDeclaredField("mRenderer");
        field.setAccessible(true);
        return (GLSurfaceView.Renderer) field.get(main.mView);
    }

    /** Every message logged under the tag "MT" (Main's own and the engine's), in order. */
    protected static List<String> log() {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MT")) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** Calls a method of Main as the engine does through JNI, which ignores access. */
    protected Object engineCalls(String name, Object... args) throws Exception {
        // The first declared method with the given name wins, whatever its parameters, so an
        // overload would be ambiguous. An exception thrown inside the method comes out wrapped in
        // InvocationTargetException.
        for (Method method : Main.class.getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                return method.invoke(main, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    protected static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
