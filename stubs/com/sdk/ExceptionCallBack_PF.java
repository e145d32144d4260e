/*
 * Stand-in for the NetDEV camera SDK's ExceptionCallBack_PF (a device SDK, not served): a callback holder the
 * stand-in SDK keeps but never fires, as no device sends alarms or exceptions here.
 */
package com.sdk;

public class ExceptionCallBack_PF {
}
