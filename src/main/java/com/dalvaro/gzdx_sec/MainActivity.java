/*
 * Gives BaseMainActivity fixed values: the auto-login page URL as its index, "userId" as login
 * type and "online" as loading type.
 */
package com.dalvaro.gzdx_sec;

import com.bi.mobile.activity.BaseMainActivity;

public class MainActivity extends BaseMainActivity {
    @Override
    public String getIndex(){
        return "https://office.example/dsf5/CommonLogin/appAutoLogin";
    }
    @Override
    public String getLoginType(){
        return "userId";
    }
    @Override
    public String loadingType(){
        return "online";
    }

}
