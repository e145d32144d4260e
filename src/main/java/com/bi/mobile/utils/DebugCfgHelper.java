/*
 * Resolves a version-server file path against the base URL in BiConfig, and returns absolute http
 * and https paths and null unchanged.
 */
package com.bi.mobile.utils;

/**
 * 调试配置：版本更新地址
 */
public class DebugCfgHelper {
    private static final DebugCfgHelper instance = new DebugCfgHelper();

    public static DebugCfgHelper getInstance() {
        return instance;
    }

    /**
     * 相对路径拼在服务地址之后，完整地址原样返回
     */
    public String getVersionServerFile(String path) {
        if (path == null || path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        // A blank or null base URL becomes empty, so a relative path is then returned as it was
        // given.
        String base = StringUtils.isBlank(BiConfig.getInstance().getBaseUrl()) ? "" : BiConfig.getInstance().getBaseUrl();
        // Avoids a double slash: base a/ with path /b gives a/b.
        if (base.endsWith("/") && path.startsWith("/")) {
            path = path.substring(1);
        }
        return base + path;
    }
}
