package com.bi.mobile.dream_http.entity.appVersion;

public class AppVersionData {
    public int state;
    public AppVersion data;

    public int getState() {
        return state;
    }

    public AppVersion getData() {
        return data;
    }
}
