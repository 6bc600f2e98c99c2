/*
 * Stand-in for the ad SDK's logging settings, which no registry here serves: the level that
 * Main sets and nothing more.
 */
package com.chartboost.sdk.Libraries;

public final class CBLogging {
    public enum Level {
        NONE, ALL
    }
}
