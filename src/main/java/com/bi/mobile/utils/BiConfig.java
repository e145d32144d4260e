/*
 * Process-wide configuration singleton with chaining setters. Debug mode, base URL and loading
 * type live on the instance, while the config path is static so that getFilePath can be called
 * without an instance.
 */
package com.bi.mobile.utils;

import java.io.File;

/**
 * 应用环境配置：调试开关、服务地址、加载方式、文件目录
 */
public class BiConfig {
    private static BiConfig instance;
    private static String configPath = "";
    private boolean debug;
    private String baseUrl;
    private String loadingType;

    public static synchronized BiConfig getInstance() {
        if (instance == null) {
            instance = new BiConfig();
        }
        return instance;
    }

    /**
     * Setter overload of isDebug; the form with no argument is the getter.
     */
    public BiConfig isDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public boolean isDebug() {
        return debug;
    }

    public BiConfig setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public BiConfig setLoadingType(String loadingType) {
        this.loadingType = loadingType;
        return this;
    }

    /**
     * 配置根目录，文件下载目录在其下
     */
    public BiConfig setConfigPath(String path) {
        // This instance method writes the static field, so getFilePath sees the value no matter
        // which instance set it.
        configPath = path;
        return this;
    }

    /**
     * Returns the absolute path of a download subdirectory under the config path; it does not
     * create the directory.
     */
    public static String getFilePath() {
        return new File(configPath, "download").getAbsolutePath();
    }
}
