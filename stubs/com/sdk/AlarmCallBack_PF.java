/*
 * Stand-in for the NetDEV camera SDK's AlarmCallBack_PF (a device SDK, not served): a callback holder the
 * stand-in SDK keeps but never fires, as no device sends alarms or exceptions here.
 */
package com.sdk;

public class AlarmCallBack_PF {
}
