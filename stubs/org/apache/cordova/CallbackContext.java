/*
 * Stand-in for the web container's callback (org.apache.cordova): hands a plugin's result back to
 * the page that called exec, by its callback id.
 */
package org.apache.cordova;

import org.json.JSONArray;
import org.json.JSONObject;

public class CallbackContext {
    private final String callbackId;
    private final CordovaWebView webView;
    private boolean finished;

    public CallbackContext(String callbackId, CordovaWebView webView) {
        this.callbackId = callbackId;
        this.webView = webView;
    }

    public void success() {
        send(true, "null");
    }

    public void success(String message) {
        send(true, JSONObject.quote(message));
    }

    public void success(JSONArray message) {
        send(true, message.toString());
    }

    public void error(String message) {
        send(false, JSONObject.quote(message));
    }

    public void error(JSONObject message) {
        send(false, message.toString());
    }

    /** The first result finishes the call; later ones are dropped, as the page has its answer. */
    private void send(boolean ok, String payload) {
        if (finished) {
            return;
        }
        finished = true;
        webView.sendJavascript("cordova.callbackFromNative(" + JSONObject.quote(callbackId) + "," + ok + "," + payload + ");");
    }
}
