/*
 * Reachability probe for a host name or address that logs the result.
 */
package com.bi.mobile.utils;

import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;

public class NetStatusUtils {
    /**
     * 检测主机是否可达
     */
    public static boolean checkIp(String host) {
        try {
            // The name lookup and the probe share the IOException path, so an unknown host also
            // returns false. isReachable blocks the calling thread for up to 3000 ms.
            boolean reachable = InetAddress.getByName(host).isReachable(3000);
            Log.i("NetStatusUtils", host + " reachable: " + reachable);
            return reachable;
        } catch (IOException e) {
            Log.i("NetStatusUtils", host + " unreachable: " + e);
            return false;
        }
    }
}
