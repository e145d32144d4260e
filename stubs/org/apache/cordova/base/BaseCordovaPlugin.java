/*
 * Stand-in for the web container's plugin base (org.apache.cordova.base): hands its subclasses the
 * first argument of exec as a JSONObject.
 */
package org.apache.cordova.base;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseCordovaPlugin extends CordovaPlugin {

    public abstract void execute(String action, JSONObject params, CallbackContext callbackContext) throws JSONException;

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        JSONObject params;
        try {
            params = args.isNull(0) ? new JSONObject() : new JSONObject(args.getString(0));
        } catch (JSONException e) {
            params = new JSONObject();
        }
        try {
            execute(action, params, callbackContext);
        } catch (JSONException e) {
            callbackContext.error(e.getMessage());
        }
        return true;
    }

    /** The value under key as text, or "" when absent. */
    protected String getString(JSONObject params, String key) {
        return getString(params, key, "");
    }

    protected String getString(JSONObject params, String key, String defaultValue) {
        return params == null || params.isNull(key) ? defaultValue : params.optString(key, defaultValue);
    }

    /** The object under key, or an empty one when absent. */
    protected JSONObject getJSONObject(JSONObject params, String key) {
        JSONObject value = params == null ? null : params.optJSONObject(key);
        return value == null ? new JSONObject() : value;
    }

    public PluginError error() {
        return new PluginError();
    }

    public static class PluginError {
        public JSONObject setMessage(String message) {
            JSONObject result = new JSONObject();
            try {
                result.put("success", false);
                result.put("message", message);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            return result;
        }
    }
}
