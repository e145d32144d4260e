package com.bi.mobile.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bi.mobile.app.BIApplication;

/**
 * 应用数据库dsfa.db，表结构随res/raw/dsfa.db发布，启动时由initDatabase复制
 */
public class DBManager extends SQLiteOpenHelper {
    public static final String DB_NAME = "dsfa.db";
    private static DBManager instance;
    private final Context context;

    private DBManager(Context context) {
        super(context, DB_NAME, null, 1);
        this.context = context;
    }

    public static synchronized DBManager getInstance() {
        BIApplication app = BIApplication.getInstance();
        if (instance == null || instance.context != app) {
            instance = new DBManager(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 表结构来自复制的dsfa.db
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
