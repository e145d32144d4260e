package com.bi.mobile.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dalvaro.gzdx_sec.R;

/**
 * 打开普通网页，可带标题栏、指定屏幕方向
 */
public class WebViewNormalActivity extends Activity {
    public static final String WEB_URL = "web_url";
    public static final String TITLE = "title";
    public static final String SCREEN_ORIENTATION = "screen_orientation";
    public static final String SHOW_TITLE_BAR = "show_title_bar";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String orientation = getIntent().getStringExtra(SCREEN_ORIENTATION);
        if ("landscape".equals(orientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if ("portrait".equals(orientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_web_normal);
        TextView titleBar = findViewById(R.id.web_title_bar);
        titleBar.setText(getIntent().getStringExtra(TITLE));
        titleBar.setVisibility(getIntent().getBooleanExtra(SHOW_TITLE_BAR, true) ? View.VISIBLE : View.GONE);
        WebView webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra(WEB_URL));
    }
}
