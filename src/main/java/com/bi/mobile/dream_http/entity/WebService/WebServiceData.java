package com.bi.mobile.dream_http.entity.WebService;

public class WebServiceData {
    public int state;
    public boolean success;
    public WebServiceInfo data;

    public int getState() {
        return state;
    }

    public boolean isSuccess() {
        return success;
    }

    public WebServiceInfo getData() {
        return data;
    }
}
