/*
 * Writes debug logs only while BiConfig reports debug mode.
 */
package com.bi.mobile.utils;

import android.util.Log;

public class LogHelper {
    public static void d(String tag, String msg) {
        if (BiConfig.getInstance().isDebug()) {
            Log.d(tag, msg);
        }
    }
}
