package com.bi.mobile.dream_http.entity.upload;

import java.util.List;

public class UploadBackEntity {
    public int state;
    public boolean success;
    public String message;
    public List<UploadResult> data;

    public boolean isSuccess() {
        return success;
    }

    public List<UploadResult> getData() {
        return data;
    }
}
