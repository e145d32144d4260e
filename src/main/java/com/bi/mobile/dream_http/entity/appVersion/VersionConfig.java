package com.bi.mobile.dream_http.entity.appVersion;

/**
 * 版本配置文件：{"version":{"path","versionCode","versionName","type","desc","state"}}
 */
public class VersionConfig {
    public Version version;

    public Version getVersion() {
        return version;
    }

    public static class Version {
        public String path;
        public String versionCode;
        public String versionName;
        public String type;
        public String desc;
        public String state;

        public String getPath() {
            return path;
        }

        public String getVersionCode() {
            return versionCode;
        }

        public String getVersionName() {
            return versionName;
        }

        public String getType() {
            return type;
        }

        public String getDesc() {
            return desc;
        }

        public String getState() {
            return state;
        }
    }
}
