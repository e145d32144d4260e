/*
 * Returns the model name the device reports.
 */
package com.bi.mobile.utils;

import android.os.Build;

public class SystemUtils {
    public static String getDeviceModel() {
        return Build.MODEL;
    }
}
