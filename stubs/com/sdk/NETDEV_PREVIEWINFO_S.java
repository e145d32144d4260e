/*
 * Stand-in for the NetDEV camera SDK's live-view request (a device SDK, not served).
 */
package com.sdk;

public class NETDEV_PREVIEWINFO_S {
    public int dwChannelID;
    public int dwStreamIndex;
    public int dwLinkMode;

    @Override
    public String toString() {
        return "NETDEV_PREVIEWINFO_S{channel=" + dwChannelID + ", stream=" + dwStreamIndex + ", link=" + dwLinkMode + "}";
    }
}
