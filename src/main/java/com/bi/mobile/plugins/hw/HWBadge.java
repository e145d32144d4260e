/*
 * Sets the launcher badge count on Huawei devices for a Cordova call. The first argument is parsed
 * as a JSON string, and its badgeNumber is packed into a Bundle with the app's package name and
 * the current activity's class name. That Bundle is passed on the UI thread to the launcher's
 * badge content provider through ContentResolver.call. The action name is never checked, so every
 * action does this.
 */
package com.bi.mobile.plugins.hw;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * explain:华为手机的Badge 设置插件
 */

public class HWBadge extends CordovaPlugin {
    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        Log.e("-TEST", args.toString());
        try {
            String data = args.getString(0);
            JSONObject obj = new JSONObject(data);
            int badgeNumber = obj.getInt("badgeNumber");
            final Bundle extra = new Bundle();
            extra.putString("package", cordova.getActivity().getPackageName());
            extra.putString("class", cordova.getActivity().getClass().getName());
            extra.putInt("badgenumber", badgeNumber);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        cordova.getActivity().getContentResolver().call(Uri.parse("content://" +
                                        "com.huawei.android.launcher.settings/badge/"),
                                "change_badge", null, extra);
                        callbackContext.success();
                    } catch (Exception e) {
                        e.printStackTrace();
                        callbackContext.error(e.toString());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error(e.toString());
        }
        // Returning true marks every action as handled; a bad or missing badgeNumber is reported
        // through the error callback instead.
        return true;
    }
}
