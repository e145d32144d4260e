/*
 * Stand-in for the NetDEV camera SDK's in/out integer (a device SDK, not served).
 */
package com.sdk;

public class MutableInteger {
    public int iValue;

    public MutableInteger(int value) {
        this.iValue = value;
    }
}
