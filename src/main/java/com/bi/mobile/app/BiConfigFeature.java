/*
 * Holds global, mutable defaults for the hybrid web shell: debug mode, network timeout checks,
 * colours, screen flags, user agent, the web engine class name, page-load timeout, splash-screen
 * behaviour, log level and VPN host and port. Every field is public static and non-final, so other
 * code can overwrite any of them at run time; nothing in this class reads them.
 */
package com.bi.mobile.app;

import android.graphics.Color;

/**
 * 自定义的配置信息
 */
public class BiConfigFeature {
    //配置调试模式
    public static boolean DEBUG = true;
    //配置模拟超时的终端IP
    public static String CHECK_NET_IP = "";
    //配置禁止超时终端IP
    public static boolean CHECK_NET = false;
    //配置禁止超时提示信息
    public static String NET_ERROR_MESSAGE = "";
    //判断超时后返回用户
    public static boolean NET_ERROR_EXIT = false;
    //背景色
    public static int BACKGROUNDCOLOR = Color.WHITE;
    //状态栏背景色
    public static String STATUSBARBACKGROUNDCOLOR = "#000000";
    //是否要全屏
    public static boolean FLAG_NO_STATUS_BAR = false;
    //设置禁止截屏
    public static boolean FLAG_SECURE = false;
    //开启权限申请，仅适用android6.0上以上
    public static boolean PERMISSION_USE_REQUEST = false;
    //WebView UserAgent
    public static String APPUSERAGENT = "Android DreamSoft";
    //配置引擎
    public static String webView = "org.apache.cordova.x5engine.X5WebViewEngine";
    //是否拆分X5组件
    public static boolean X5_REPLACE = false;
    /** 页面加载超时都配置 **/
    public static int LOADURLTIMEOUTVALUE = 40000;
    /**
     * Key string that shares its name with LOADURLTIMEOUTVALUE above; this class only stores it.
     */
    public static String loadurltimeoutkey = "loadurltimeoutvalue";
    //启动页面图片格式png，竖屏
    public static String SPLASHSCREEN = "qidongye";
    //启动页面图片格式png，横屏
    public static String SPLASHSCREEN_LAND = "qidongye_land";

    /**
     * 启动图 是否只在首次启动时展示
     **/
    public static boolean SPLASHSHOWONLYFIRSTTIME = false;

    /**
     * 启动图 隐藏前等待时间
     **/
    public static int SPLASHSCREENDELAY = 10000;
    /**
     * 启动图 是否自动结束动画
     **/
    public static boolean AUTOHIDESPLASHSCREEN = true;
    /**
     * 启动图 延迟等待时间
     **/
    public static int DELAYHIDESPLASHSCREEN = 0;
    /**
     * 启动图 是否展示加载
     **/
    public static boolean SHOWSPLASHSCREENSPINNER = false;
    /**
     * 日志打印设置
     **/
    public static String LOGLEVEL = "DEBUG";
    //启动图片显示模式
    public static int SPLASHIMAGEVIEWSCALETYPE = 0;
    //是否开启VPN，仅适用android5.0及以上系统
    public static boolean VPN_FEATURE = false;

    //VPN服务器Host
    public static String VPN_HOST = "";

    //VPN服务器Port
    public static String VPN_PORT = "";

    /**
     * Empty by default, unlike the png splash names above.
     */
    public static String SPLASHSCREEN_GIF = "";

    /**
     * Empty by default, like the VPN host and port.
     */
    public static String VERSION_CONFIG="";
    //是否展示启动页的一些新配置
    public static boolean FEATURE_SPLASHSCREEN_HIDE=false;
    //启动页展示时间
    public static int FEATURE_SPLASHSCREEN_HIDE_TIME=0;
}
