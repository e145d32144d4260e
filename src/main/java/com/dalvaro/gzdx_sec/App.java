/*
 * Supplies BaseApplication with a fixed base URL and the "online" loading type.
 */
package com.dalvaro.gzdx_sec;

import com.bi.mobile.app.BaseApplication;

public class App extends BaseApplication {
    @Override
    public String getBaseUrl() {
        return "https://office.example/dsfa/";
    }
    @Override
    public String loadingType() {
        return "online";
    }
}
