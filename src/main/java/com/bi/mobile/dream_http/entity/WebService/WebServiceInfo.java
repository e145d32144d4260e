package com.bi.mobile.dream_http.entity.WebService;

import java.util.List;

public class WebServiceInfo {
    public List<VersionInfo> mobileResInfoList;
    public List<VersionInfo> mobileUpdateResInfoList;
    public List<WebSqlInfo> mobileSqlList;
    public List<WebSqlInfo> mobileUpdateSqlList;
    public List<Object> mobileColumnList;
    public List<Object> mobileTableList;

    public List<VersionInfo> getMobileResInfoList() {
        return mobileResInfoList;
    }

    public List<VersionInfo> getMobileUpdateResInfoList() {
        return mobileUpdateResInfoList;
    }

    public List<WebSqlInfo> getMobileSqlList() {
        return mobileSqlList;
    }

    public List<WebSqlInfo> getMobileUpdateSqlList() {
        return mobileUpdateSqlList;
    }

    public List<Object> getMobileColumnList() {
        return mobileColumnList;
    }

    public List<Object> getMobileTableList() {
        return mobileTableList;
    }
}
