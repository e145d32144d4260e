/*
 * Stand-in for the web container's argument list (org.apache.cordova): the JSON array a page
 * passes to exec.
 */
package org.apache.cordova;

import org.json.JSONArray;
import org.json.JSONException;

public class CordovaArgs {
    private final JSONArray baseArgs;

    public CordovaArgs(JSONArray args) {
        this.baseArgs = args;
    }

    public String getString(int index) throws JSONException {
        return baseArgs.getString(index);
    }

    public boolean isNull(int index) {
        return baseArgs.isNull(index);
    }

    @Override
    public String toString() {
        return baseArgs.toString();
    }
}
