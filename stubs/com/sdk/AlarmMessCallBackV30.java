/*
 * Stand-in for the NetDEV camera SDK's AlarmMessCallBackV30 (a device SDK, not served): a callback holder the
 * stand-in SDK keeps but never fires, as no device sends alarms or exceptions here.
 */
package com.sdk;

public class AlarmMessCallBackV30 {
}
