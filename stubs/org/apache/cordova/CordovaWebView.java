/*
 * Stand-in for the web container's web view (org.apache.cordova): wraps the Android WebView the
 * pages run in and carries results back to them as JavaScript.
 */
package org.apache.cordova;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

public class CordovaWebView {
    private final WebView view;

    public CordovaWebView(WebView view) {
        this.view = view;
    }

    public WebView getView() {
        return view;
    }

    public Context getContext() {
        return view.getContext();
    }

    public void loadUrl(String url) {
        view.loadUrl(url);
    }

    public void clearCache() {
        view.clearCache(true);
    }

    public void sendJavascript(final String script) {
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.evaluateJavascript(script, null);
            }
        });
    }
}
