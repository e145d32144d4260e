/*
 * Runs a fixed chain of start-up steps when the process starts and keeps process-wide state in
 * static fields. onCreate suppresses a framework warning, stores the instance for getInstance,
 * loads an asset properties file and installs the crash handler. It then asks the subclass for the
 * version-update path and debug flag before configuring, building the shared OkHttp client, and
 * starting push, analytics, the X5 web engine, Stetho, shared preferences and a default VPN
 * manager. Several steps read BiConfig values that earlier hooks must already have set, so the
 * call order matters.
 */
package com.bi.mobile.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.bi.mobile.config.PropertyUtil;
import com.bi.mobile.crash.CrashHandler;
import com.bi.mobile.utils.BiConfig;
import com.bi.mobile.utils.DebugCfgHelper;
import com.bi.mobile.utils.FileHelper;
import com.bi.mobile.utils.LogHelper;
import com.bi.mobile.utils.RetrofitTool;
import com.bi.mobile.utils.SharedPreferencesUtil;
import com.torronex.hybridmobilelib.ConnectionListening;
import com.torronex.hybridmobilelib.IConnectionManager;
import com.facebook.stetho.Stetho;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsListener;
import com.zhy.http.okhttp.OkHttpUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * 应用基类
 * <p>
 * - 全局异常捕获
 * - 腾讯x5引擎初始化
 */
public abstract class BIApplication extends Application {
    /**
     * Holds the lower-cased project key set by initProperties; stays empty until onCreate runs it.
     */
    public static String projectName = "";
    private static BIApplication biApplication;
    public static String USER_ID="";
    public static boolean IFlytekRtasr=false;//是否启动讯飞即时语音转写
    public static boolean IFlytekWake=false;//是否启动讯飞唤醒
    public static boolean isLifePush=false;//是否启动极光生活推送
    /**
     * Shared connection manager; initVPN fills it only while it is still null, so a value assigned
     * earlier is kept.
     */
    public static IConnectionManager mConnectionManager;
    private String versionServerFile = "";

    /**
     * Builds a new formatter on each call, as SimpleDateFormat is not thread-safe; the output runs
     * year to milliseconds with Chinese unit characters and no separators.
     */
    public static String getTime() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒SSS", Locale.getDefault());
        return df.format(System.currentTimeMillis());
    }

    public static String tag = BIApplication.class.getSimpleName() + " time";

    public static BIApplication getInstance() {
        return biApplication;
    }

    /**
     * Read once in onCreate and copied into BiConfig, where initOkhttp picks it up.
     */
    public abstract boolean isDebug();

    /**
     * Passes the stored path through DebugCfgHelper and returns its result, so callers should use
     * this getter rather than the field.
     */
    public String getVersionServerFile() {
        return DebugCfgHelper.getInstance().getVersionServerFile(versionServerFile);
    }

    /**
     * Called during onCreate before initConfig; implementations are expected to call the
     * one-argument overload.
     */
    public abstract void setVersionServerFile();

    public void setVersionServerFile(String versionServerFile) {
        this.versionServerFile = versionServerFile;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        closeAndroidPDialog();
        // Must come before initProperties and the crash handler, which both reach the application
        // through getInstance.
        biApplication = this;

        /**
         * 读取配置文件
         */
        initProperties();

        /**
         * 设置全局异常捕获
         */
        CrashHandler.getInstance().init(getInstance());

        /**
         * 设置版本更新文件
         */
        setVersionServerFile();

        /**
         * 初始化函数
         */
        BiConfig.getInstance().isDebug(isDebug());
        // Runs before initOkhttp, which reads the base URL and debug flag from BiConfig when
        // building the client.
        initConfig();
        initOkhttp();
        initUmeng();
        initJpush();
        initTencentWV();
        /***
         *
         * 日志打印  用chrome内核的F12调试功能
         */
        Stetho.initializeWithDefaults(this);
        /*友盟第三方分享*/
        initUmShare();
        /*共享存储初始化*/
        initSharedPreferences();
        /*VPN初始化*/
        initVPN();
    }

    /**
     * 初始化共享存储
     */
    private void initSharedPreferences() {
        // Called only for its side effect; the returned instance is not kept here.
        SharedPreferencesUtil.getInstance(this, "bi_sharepreferences");
    }

    /**
     * 初始化腾讯WV
     */
    private void initTencentWV() {
        // x5内核初始化接口
        HashMap<String, Object> map = new HashMap<>();
        // These settings are applied before initX5Environment so they take effect for that
        // initialisation.
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        QbSdk.initTbsSettings(map);
        QbSdk.setDownloadWithoutWifi(true);
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

            @Override
            public void onViewInitFinished(boolean isX5Core) {
                // x5內核初始化完成的回调，为true表示x5内核加载成功，否则表示x5内核加载失败，会自动切换到系统内核。
                Log.e("-TEST", "onViewInitFinished:" + isX5Core);
            }

            @Override
            public void onCoreInitFinished() {
                Log.e("-TEST", "onCoreInitFinished:");
            }
        };
        QbSdk.setTbsListener(new TbsListener() {
            @Override
            public void onDownloadFinish(int code) {
                Log.e("-TEST", "onDownloadFinish:" + code);
            }

            @Override
            public void onInstallFinish(int code) {
                Log.e("-TEST", "onInstallFinish:" + code);
            }

            @Override
            public void onDownloadProgress(int progress) {
            }
        });
        // Starts X5 initialisation; results arrive only through the callback and listener above,
        // which just log them.
        QbSdk.initX5Environment(getApplicationContext(), cb);
    }

    public void initOkhttp() {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                LogHelper.d("HttpRequest", message);
            }
        });
        // BODY logs headers and bodies of every request and response; NONE turns logging off
        // outside debug.
        if (BiConfig.getInstance().isDebug()) {
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        } else {
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        }
        // Both timeouts are 10000 ms, i.e. 10 seconds to connect and 10 seconds per read.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(httpLoggingInterceptor)
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(10000L, TimeUnit.MILLISECONDS)
                .build();
        // The same client goes to OkHttpUtils and to the Retrofit builder below, so both share its
        // interceptor and timeouts.
        OkHttpUtils.initClient(okHttpClient);
        /**
         * 初始化调用，初始化库信息
         */
        new RetrofitTool.Builder()
                .baseUrl(BiConfig.getInstance().getBaseUrl())
                .client(okHttpClient)
                .build();
    }


    /**
     * 初始化友盟分享
     */
    public void initUmShare() {

    }

    /**
     * 初始化极光服务
     */
    public abstract void initJpush();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs the secondary dex files before onCreate, so classes they hold can be loaded
        // during start-up.
        MultiDex.install(this);
    }

    public abstract void initUmeng();

    /**
     * 初始化数据库
     *
     * @param name
     */
    public void initDatabase(String name) {
        // Takes the text before the first dot as the raw resource name, e.g. "dsfa.db" gives
        // "dsfa"; a name without a dot is used whole, and a null name throws.
        final String rawName = name.split("\\.")[0];
        final String databasePath = getInstance().getApplicationContext().getDatabasePath(name).getAbsolutePath();
        FileHelper.copyRawFile(getApplicationContext(), databasePath, rawName);
    }

    public abstract void initConfig();

    /**
     * 设置统一配置
     */
    public void initProperties() {
        // The key is fixed and lower-cased, so the asset read below is
        // "config_gzdx_sec.properties".
        projectName = "gzdx_sec";
        projectName = projectName.toLowerCase(Locale.ROOT);
        final String dsfaConfigPath = "config_" + projectName + ".properties";
        /**
         * 读取配置文件
         */
        PropertyUtil.initAssetProperties(getInstance().getApplicationContext(), dsfaConfigPath);
    }

    /**
     * 初始化VPN控制
     */
    private void initVPN() {
        // Default manager: getConnectState always returns false and every other method does
        // nothing.
        if (mConnectionManager == null) {
            mConnectionManager = new IConnectionManager() {
                @Override
                public void init(Application application) {

                }

                @Override
                public void setting(Context context, boolean isStartCommand, ConnectionListening listening) {

                }

                @Override
                public void close(Context context, ConnectionListening listening) {

                }

                @Override
                public boolean getConnectState() {
                    return false;
                }

                @Override
                public void destroy(Context context) {

                }

                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {

                }
            };

        }
    }

    /**
     * 干掉Android P 弹出的非官方api警告框
     */
    private static void closeAndroidPDialog() {
        // Looks up the hidden constructor and makes it accessible; the result is not kept, and any
        // failure is printed and ignored.
        try {
            Class aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Gets the current ActivityThread through its static method and sets its
        // mHiddenApiWarningShown flag to true, so the warning dialog counts as already shown;
        // errors are printed and start-up continues.
        try {
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
