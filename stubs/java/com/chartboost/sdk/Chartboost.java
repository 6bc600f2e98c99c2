/*
 * Stand-in for the ad SDK, which no registry here serves. There is no ad server: an ad cached for a
 * location is ready at once, and showing it puts it on screen until back dismisses it. Each call is
 * logged under the tag "Chartboost".
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

import com.chartboost.sdk.Libraries.CBLogging;

import java.util.HashSet;
import java.util.Set;

public final class Chartboost {
    private static final String TAG = "Chartboost";

    private static final Set<String> sCached = new HashSet<String>();
    private static String sOnScreen = null;
    private static CBLogging.Level sLoggingLevel = CBLogging.Level.NONE;

    private Chartboost() {
    }

    private static void log(String message) {
        if (sLoggingLevel == CBLogging.Level.ALL) {
            Log.i(TAG, message);
        }
    }

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        // Only logs, whatever the logging level is; the SDK's startWithAppId starts a session with
        // Chartboost's servers, which this stub never contacts.
        Log.i(TAG, "startWithAppId " + appId + " " + appSignature);
    }

    public static void setLoggingLevel(CBLogging.Level level) {
        sLoggingLevel = level;
    }

    public static void onCreate(Activity activity) {
        log("onCreate");
    }

    public static void onStart(Activity activity) {
        log("onStart");
    }

    public static void onResume(Activity activity) {
        log("onResume");
    }

    public static void onPause(Activity activity) {
        log("onPause");
    }

    public static void onStop(Activity activity) {
        log("onStop");
    }

    public static void onDestroy(Activity activity) {
        log("onDestroy");
    }

    /** Dismisses the ad on screen; false when there is none, so the caller handles back itself. */
    public static boolean onBackPressed() {
        if (sOnScreen == null) {
            return false;
        }
        log("dismissed " + sOnScreen);
        sOnScreen = null;
        return true;
    }

    public static void cacheInterstitial(String location) {
        // Marks the location ready at once, whereas the SDK fetches an ad over the network and may
        // fail to cache one.
        sCached.add(location);
        log("cacheInterstitial " + location);
    }

    public static boolean hasInterstitial(String location) {
        return sCached.contains(location);
    }

    /** Puts the ad ready for that location on screen; it is used up. */
    public static void showInterstitial(String location) {
        if (sCached.remove(location)) {
            sOnScreen = location;
            log("showInterstitial " + location);
        }
    }
}
