/*
 * Contract for a connection manager: init with the application, set up or close the connection
 * with a listener, query the connection state, destroy it, and receive activity results forwarded
 * through onActivityResult.
 */
package com.torronex.hybridmobilelib;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

/**
 * VPN连接管理
 */
public interface IConnectionManager {
    void init(Application application);

    void setting(Context context, boolean isStartCommand, ConnectionListening listening);

    void close(Context context, ConnectionListening listening);

    boolean getConnectState();

    void destroy(Context context);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
