package com.bi.mobile.dao.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;
import com.bi.mobile.dao.DBManager;
import com.bi.mobile.dream_http.entity.WebService.VersionInfo;
import com.bi.mobile.dream_http.entity.WebService.WebSqlInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面版本、页面脚本的本地保存
 */
public class VersionDBManager {
    private static final VersionDBManager instance = new VersionDBManager();

    public static VersionDBManager getInstance() {
        return instance;
    }

    public List<VersionInfo> getVersionInfoList() {
        List<VersionInfo> list = new ArrayList<>();
        SQLiteDatabase db = DBManager.getInstance().getReadableDatabase();
        try (Cursor cursor = db.query("dsfa_mobile_page_version", new String[]{"dsfa_mobile_page_id", "page_version", "db_version"},
                null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                VersionInfo info = new VersionInfo();
                info.dsfaMobilePageId = cursor.getString(0);
                info.pageVersion = cursor.getString(1);
                info.dbVersion = cursor.getString(2);
                list.add(info);
            }
        }
        return list;
    }

    /**
     * 在一个事务中替换版本信息、脚本、字段和表信息
     */
    public boolean saveVersionByTransaction(List<VersionInfo> resInfos, List<WebSqlInfo> sqlInfos, List<Object> columnInfos, List<Object> tableInfos) {
        SQLiteDatabase db = DBManager.getInstance().getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete("dsfa_mobile_page_version", null, null);
            db.delete("dsfa_mobile_sql", null, null);
            db.delete("dsfa_mobile_column", null, null);
            db.delete("dsfa_mobile_table", null, null);
            if (resInfos != null) {
                for (VersionInfo info : resInfos) {
                    ContentValues values = new ContentValues();
                    values.put("dsfa_mobile_page_id", info.getDsfaMobilePageId());
                    values.put("page_version", info.getPageVersion());
                    values.put("db_version", info.getDbVersion());
                    db.insertOrThrow("dsfa_mobile_page_version", null, values);
                }
            }
            if (sqlInfos != null) {
                for (WebSqlInfo info : sqlInfos) {
                    ContentValues values = new ContentValues();
                    values.put("table_name", info.getTableName());
                    values.put("type_value", info.getTypeValue());
                    values.put("sql_content", info.getSqlContent());
                    db.insertOrThrow("dsfa_mobile_sql", null, values);
                }
            }
            insertJson(db, "dsfa_mobile_column", columnInfos);
            insertJson(db, "dsfa_mobile_table", tableInfos);
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
    }

    private void insertJson(SQLiteDatabase db, String table, List<Object> items) {
        if (items == null) {
            return;
        }
        for (Object item : items) {
            ContentValues values = new ContentValues();
            values.put("content", JSON.toJSONString(item));
            db.insertOrThrow(table, null, values);
        }
    }
}
