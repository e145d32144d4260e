/*
 * Stand-in for the NetDEV camera SDK's login input (a device SDK, not served).
 */
package com.sdk;

public class NETDEV_DEVICE_LOGIN_INFO_S {
    public String szIPAddr;
    public int dwPort;
    public String szUserName;
    public String szPassword;
}
