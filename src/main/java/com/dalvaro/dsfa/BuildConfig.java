package com.dalvaro.dsfa;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final boolean ONLINE = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.dalvaro.gzdx_sec";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "gzdx_sec";
  public static final int VERSION_CODE = 124;
  public static final String VERSION_NAME = "1.24";
  public static final String BASE_URL ="https://office.example/dsfa/";
  public static final boolean OA_OFFLINE = false;
  public static final String INDEX_URL = "https://office.example/dsf5/CommonLogin/appAutoLogin";
  public static final String LOADING_TYPE = "online";
  public static final String AUTO_LOGIN_TYPE = "userId";
}
