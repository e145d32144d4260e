/*
 * Fills in BIApplication's hooks: the version-update path, BiConfig settings built from an
 * external-storage root plus subclass-supplied base URL and loading type, and a copy of dsfa.db,
 * with push, analytics and sharing left empty and debug fixed off. After the parent start-up,
 * onCreate starts the Baidu map SDK, runs initConfig again and installs a second crash handler.
 */
package com.bi.mobile.app;

import android.os.Environment;

import com.baidu.mapapi.SDKInitializer;
import com.bi.mobile.utils.BiConfig;
import com.bi.mobile.utils.ICrashHandler;

import java.io.File;

public abstract class BaseApplication extends BIApplication {
    @Override
    public void setVersionServerFile() {
        /**
         * 配置版本更新服务器地址
         */
        setVersionServerFile("nbs/login/userlogin/upDateMsg");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        /**
         * 设置Map功能
         */
        SDKInitializer.initialize(getInstance());
        initConfig();
        /**
         * 配置异常捕获handler 是否重启应用 和 开启提示
         */
        ICrashHandler.getInstance().init(this, true, null);
    }

    /**
     * The root joins external storage, EMT/BI/DSFA, the package name and the app's full internal
     * files path, and ends with a separator.
     */
    @Override
    public void initConfig() {
        /**
         * 约定配置根目录
         */
        String base = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "EMT"
                + File.separator + "BI" + File.separator + "DSFA"
                + File.separator + BIApplication.getInstance().getPackageName()
                + File.separator + BIApplication.getInstance().getFilesDir().getAbsolutePath() + File.separator;

        /**
         * 设置环境配置
         */
        BiConfig instance = BiConfig.getInstance();
        instance.setBaseUrl(getBaseUrl()).setLoadingType(loadingType()).setConfigPath(base);

        /**
         * 初始化数据库
         */
        initDatabase("dsfa.db");
    }

    @Override
    public void initUmeng() {

    }

    @Override
    public void initUmShare() {
    }

    public abstract String getBaseUrl();

    public abstract String loadingType();

    @Override
    public void initJpush() {

    }

    @Override
    public boolean isDebug() {
        // Keeps HTTP body logging off, because onCreate copies this value into BiConfig.
        return false;
    }
}
