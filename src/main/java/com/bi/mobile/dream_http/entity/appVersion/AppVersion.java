package com.bi.mobile.dream_http.entity.appVersion;

public class AppVersion {
    public String appVersionId;
    public String isUpdate;
    public String isForced;
    public String versionName;

    public String getAppVersionId() {
        return appVersionId;
    }

    public String getIsUpdate() {
        return isUpdate;
    }

    public String getIsForced() {
        return isForced;
    }

    public String getVersionName() {
        return versionName;
    }
}
