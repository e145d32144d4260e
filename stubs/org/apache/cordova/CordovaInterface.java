/*
 * Stand-in for the web container's host interface (org.apache.cordova): what a plugin may ask of
 * the activity it runs in.
 */
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;

public interface CordovaInterface {
    Activity getActivity();

    void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode);
}
