package com.bi.mobile.dream_http.entity.WebService;

/**
 * typeValue为"0"时是建表语句
 */
public class WebSqlInfo {
    public String sqlContent;
    public String typeValue;
    public String tableName;

    public String getSqlContent() {
        return sqlContent;
    }

    public String getTypeValue() {
        return typeValue;
    }

    public String getTableName() {
        return tableName;
    }
}
