/*
 * Short toasts. toast must run on a thread with a looper, while toastOnUi posts through the
 * activity's UI thread so that callers on background threads can use it.
 */
package com.bi.mobile.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    public static void toast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void toastOnUi(final Activity activity, final String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toast(activity, msg);
            }
        });
    }
}
