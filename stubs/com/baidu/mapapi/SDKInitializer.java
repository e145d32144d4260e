/*
 * Stand-in for the Baidu map SDK's initializer (not served): the map engine is not part of this
 * build, so initialize only logs.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.util.Log;

public class SDKInitializer {
    public static void initialize(Context context) {
        Log.i("SDKInitializer", "map SDK stand-in initialised for " + context.getPackageName());
    }
}
