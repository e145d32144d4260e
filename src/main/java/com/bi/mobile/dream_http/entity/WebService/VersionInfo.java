package com.bi.mobile.dream_http.entity.WebService;

public class VersionInfo {
    public String dsfaMobilePageId;
    public String pageVersion;
    public String dbVersion;

    public String getDsfaMobilePageId() {
        return dsfaMobilePageId;
    }

    public String getPageVersion() {
        return pageVersion;
    }

    public String getDbVersion() {
        return dbVersion;
    }
}
