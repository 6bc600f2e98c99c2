/*
 * Hosts the game's OpenGL ES surface and forwards frame, lifecycle and touch events to the object
 * returned by Main.getInstance(). The first surface-size callback initializes the game with the
 * size, files directory, asset manager, language and display flag. Later callbacks report the new
 * size and reload textures, and every frame calls update. Touches are scaled to a fixed 1024x576
 * space and reported through pointerPosition with an event code. Static flags record whether the
 * game has started and is paused, so pause and resume reach the game only after initialization and
 * only once per change.
 */
package com.braroria.mahjongtravel;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.MotionEvent;

import java.util.Locale;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

/**
 * This is the main view for the game - think of it like a UIView that OpenGL
 * draws onto
 */
public class EAGLView extends GLSurfaceView implements
        Main.NativeEventListener {
	private static String TAG = "MT";

    /**
     * Set when a second finger goes down and cleared by processpinch; nothing else here reads it.
     */
    private boolean mFirstTouch = true;
    /**
     * True from a one-finger down until the touch ends or moves more than 16 scaled units; it
     * decides which code is sent on release.
     */
    private boolean mHasTap;
    private float mStartX;
    private float mStartY;

    /**
     * Static so the state outlives any single view instance; once the game is initialized, later
     * surface changes must not initialize it again.
     */
    private static boolean s_gameStarted = false;
    private static boolean s_gamePaused = false;

	public EAGLView(Context context) {
		super(context);

        // Registers this view as the target for calls such as opening a URL or the store page.
        Main.setListener(this);

		init(false, 0, 0);
	}

	/**
	 * Unlike the one-argument constructor, this one does not call Main.setListener.
	 */
	public EAGLView(Context context, boolean translucent, int depth, int stencil) {
		super(context);
		init(translucent, depth, stencil);
	}

	private void init(boolean translucent, int depth, int stencil) {
		if (translucent) {
			getHolder().setFormat(PixelFormat.TRANSLUCENT);
		}
		setEGLContextFactory(new ContextFactory());
		setRenderer(new Renderer());
	}

    private static class ContextFactory implements GLSurfaceView.EGLContextFactory {
        /**
         * Attribute key for eglCreateContext; paired with the value 1 it requests an OpenGL ES 1.x
         * context.
         */
        private static int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

        public EGLContext createContext(EGL10 egl, EGLDisplay display,
                EGLConfig eglConfig) {
            Log.w(TAG, "Creating OpenGL ES context...");
            // Drains any earlier EGL errors, so the check after creation reports only errors from
            // eglCreateContext.
            checkEglError("Before eglCreateContext", egl);

            int[] attrib_list = {
                    EGL_CONTEXT_CLIENT_VERSION, 1,
                    EGL10.EGL_NONE
            };
            EGLContext context = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attrib_list);
            checkEglError("After eglCreateContext", egl);
            return context;
        }

        public void destroyContext(EGL10 egl, EGLDisplay display,
                EGLContext context) {
            egl.eglDestroyContext(display, context);
        }
    }

    private static void checkEglError(String prompt, EGL10 egl) {
        int error;
        // eglGetError returns and clears one pending error per call, so the loop logs each code
        // until EGL_SUCCESS comes back.
        while ((error = egl.eglGetError()) != EGL10.EGL_SUCCESS) {
            Log.e(TAG, String.format("%s: EGL error: 0x%x", prompt, error));
        }
	}

    private static class Renderer implements GLSurfaceView.Renderer {
        /**
         * Runs on the GL thread once per frame; the game does both its logic and its drawing
         * inside update.
         */
        public void onDrawFrame(GL10 gl) {
			Main.getInstance().update();
		}

        public void onSurfaceChanged(GL10 gl, int width, int height) {
            // Textures belong to the GL context, so on any call after the first the game gets the
            // new size and reloads its textures instead of initializing again.
            if (!s_gameStarted) {
                Main.getInstance().init(width,height,Main.getInstance().getFilesDir().getAbsolutePath(),
                                        Main.getInstance().getAssetManager(), Locale.getDefault().getISO3Language(),
                                        Main.s_isRetinaDisplay);
            } else {
                Main.getInstance().surfaceChanged(width,height);
                Main.getInstance().reloadTextures();
            }
            s_gameStarted = true;
            Log.i(TAG, "GLSurfaceView.Renderer.Width: " + width);
            Log.i(TAG, "GLSurfaceView.Renderer.Height: " + height);
            Log.i(TAG, "GLSurfaceView.Renderer::onSurfaceChanged()");
        }

        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			Log.w(TAG, "EAGL ES Surface created!");
		}
	}

    /***
     * Display the specified URL using the built-in browser
     * @param url The http or https url to display
     */
    @Override
    public void displayBrowserForURL(String url)
    {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        Main.getInstance().startActivity(browserIntent);
    }

    /**
     * Go to the store page for this app
     */
    @Override
    public void displayStorePage()
    {
        Context context = Main.getInstance().getApplicationContext();
        final String appPackageName = context.getPackageName();
        // The market scheme opens the store app; if no activity handles it, the catch falls back
        // to the store's web page.
        Uri marketUri = Uri.parse("market://details?id=" + appPackageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, marketUri);
        // NO_HISTORY keeps the store out of the back stack; NEW_DOCUMENT with MULTIPLE_TASK opens
        // it in a task of its own.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            Main.getInstance().startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            // Play store not installed
            Main.getInstance().startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Only clears mFirstTouch; the coordinates are not read.
     */
    private void processpinch(int p1x, int p1y, int p2x, int p2y) {
        if (mFirstTouch) {
            mFirstTouch = false;
        }
    }

    private double distPointToPoint(float x1, float y1, float x2, float y2) {
        return Math.hypot(x2 - x1, y2 - y1);
    }

    @Override
    @SuppressWarnings("deprecation")
	public boolean onTouchEvent(final MotionEvent event) {
        final int actionCode = event.getAction();
        // touches are scaled to a fixed 1024x576 game screen
        final float windowWidth  = 1024;
        final float windowHeight = 576;

        int numFingers = event.getPointerCount();

        // Masking strips the pointer index bits packed into the action, so extra fingers going
        // down or up match the POINTER cases.
        switch (actionCode & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_UP:
                processpinch((int)event.getX(0),(int)event.getY(0),(int)event.getX(1),(int)event.getY(1));
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                mFirstTouch = true;//our original one is gone who cares anymore
                processpinch((int)event.getX(0),(int)event.getY(0),(int)event.getX(1),(int)event.getY(1));
                break;
            case MotionEvent.ACTION_MOVE:

                if (numFingers == 1)
                {
                    // Coordinates are view-relative. Example: on a 1920x1080 view, (960, 540)
                    // maps to (512, 288).
                    float x = (event.getX()*windowWidth)/getWidth();
                    float y = (event.getY()*windowHeight)/getHeight();

                    // Example: a touch starting at (100,100) that moves to (110,110) is about 14.1
                    // away and sends nothing. At (112,112), about 17 away, it sends code 5 once
                    // and clears mHasTap, so later moves send nothing.
                    if (mHasTap && distPointToPoint(x,y,mStartX,mStartY) > 16 )
                    {
                        mHasTap = false;
                        Main.getInstance().pointerPosition((int)x, (int)y, 5); //touch moved
                    }
                }
                else if (numFingers == 2)
                {
                    processpinch((int)event.getX(0),(int)event.getY(0),(int)event.getX(1),(int)event.getY(1));
                }

                break;
            case MotionEvent.ACTION_DOWN:
                // Example: on a 1280x720 view, (640,360) scales to (512,288); the scaled point is
                // kept as the origin for the movement threshold.
                float x = (event.getX()*windowWidth)/getWidth();
                float y = (event.getY()*windowHeight)/getHeight();//scale touch to the super-scaled screen
                mStartX = x;
                mStartY = y;
                mHasTap = true; //1 finger tapped the screen
                Main.getInstance().pointerPosition((int)x,(int)y, 1); //start touch event at that position
                break;
            case MotionEvent.ACTION_UP:
                float x2 = (event.getX()*windowWidth)/getWidth();
                float y2 = (event.getY()*windowHeight)/getHeight();//scale touch to the super-scaled screen
                // A touch that never passed the movement threshold ends with code 2; one that did
                // ends with code 8.
                if (mHasTap)
                {
                    mHasTap = false;
                    Main.getInstance().pointerPosition((int)x2,(int)y2, 2); //end touch event at that position
                }
                else {
                    Main.getInstance().pointerPosition((int)x2, (int)y2, 8); //display touch event at that position
                }
                break;
        }

        // Returning true consumes every event, so the view keeps receiving the rest of the
        // gesture.
        return true;
	}

    @Override
    public void onPause() {
        super.onPause();

        // The game is paused only if it was initialized and is not already paused, so repeated
        // calls pause it once.
        if (s_gameStarted && !s_gamePaused) {
            Main.getInstance().pause();
            s_gamePaused = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Mirrors onPause: the game resumes only after it was started and paused here.
        if (s_gameStarted && s_gamePaused) {
            Main.getInstance().resume();
            s_gamePaused = false;
        }
    }
}
