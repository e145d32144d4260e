/*
 * Stand-in for the Baidu map SDK's initializer (not served): the map engine is not part of this
 * build, so initialize only records that it ran.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.util.Log;

public class SDKInitializer {
    private static boolean initialized;

    public static void initialize(Context context) {
        initialized = context != null;
        Log.i("SDKInitializer", "map SDK stand-in initialised: " + initialized);
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
