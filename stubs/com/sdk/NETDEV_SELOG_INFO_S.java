/*
 * Stand-in for the NetDEV camera SDK's login output structure (a device SDK, not served).
 */
package com.sdk;

public class NETDEV_SELOG_INFO_S {
}
