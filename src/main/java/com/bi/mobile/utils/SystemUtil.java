/*
 * Reads this app's versionCode from the package manager and returns 0 if its own package cannot be
 * found.
 */
package com.bi.mobile.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

public class SystemUtil {
    public static int getVersionCode(Activity activity) {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
