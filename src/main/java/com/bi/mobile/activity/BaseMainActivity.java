package com.bi.mobile.activity;

import android.os.Bundle;
import android.util.Log;

import com.bi.mobile.utils.VersionInfoUtil;

/**
 * 主页面：打开首页并检查APP更新
 */
public abstract class BaseMainActivity extends BaseActivity {

    public abstract String getIndex();

    public abstract String getLoginType();

    public abstract String loadingType();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ("online".equals(loadingType())) {
            loadUrl(getIndex());
        }
        VersionInfoUtil.checkApkVersion(this, new VersionInfoUtil.VersionCallback() {
            @Override
            public void onCallback(int resultCode) {
                Log.i("BaseMainActivity", "checkApkVersion: " + resultCode);
            }
        });
    }
}
