/*
 * Plain field holder that fastjson fills from the server's JSON reply in HttpServiceManager.
 */
package com.bi.mobile.models;

/**
 * 服务端通用返回
 */
public class HttpModel {
    public int state;
    public boolean success;
    public String message;
    public Object data;
}
