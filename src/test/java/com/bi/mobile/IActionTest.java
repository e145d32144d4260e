/*
 * Robolectric tests that drive plugin actions through Page.exec on a newly opened MainActivity and
 * check their side effects: started intents, permission requests, toasts, stored preferences,
 * cookies, files and the callback text that Page.result captures. setUp opens a new activity
 * before each test. started pops the next intent the activity launched, so each assertion takes
 * intents in the order they were launched.
 */
package com.bi.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.bi.mobile.activity.FuShengVideoWebViewActivity;
import com.bi.mobile.activity.WebViewNormalActivity;
import com.bi.mobile.utils.BiConfig;
import com.bi.mobile.utils.NetStatusUtils;
import com.dalvaro.gzdx_sec.MainActivity;
import com.dalvaro.gzdx_sec.Page;
import com.dalvaro.gzdx_sec.R;

import org.apache.cordova.CordovaActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class IActionTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        activity = Page.open();
    }

    private void exec(String action, String arg) {
        Page.exec(activity, "IActionPlugins", action, arg);
    }

    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void callPhoneDialsOrCalls() {
        // callType 1 dials without any permission and produces ACTION_DIAL with a tel: URI.
        exec("callPhone", "{\"phoneNumber\":\"10086\",\"callType\":\"1\"}");
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());

        // callType 0 needs CALL_PHONE; without it, the first intent started is the permission
        // request instead of a call.
        exec("callPhone", "{\"phoneNumber\":\"10086\",\"callType\":\"0\"}");
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", started().getAction());
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // Once the permission is granted, the same arguments produce ACTION_CALL.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        exec("callPhone", "{\"phoneNumber\":\"10086\",\"callType\":\"0\"}");
        assertEquals(Intent.ACTION_CALL, started().getAction());
    }

    @Test
    public void openAppLaunchesOrOpensDownload() {
        // An installed package is launched, and each entry in param becomes a string extra.
        exec("openApp", "{\"appUrl\":\"com.dalvaro.gzdx_sec\",\"param\":{\"user\":\"u1\"}}");
        Intent launch = started();
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals("u1", launch.getStringExtra("user"));

        // For a package that is not installed, appDownUrl is opened in a VIEW intent instead.
        exec("openApp", "{\"appUrl\":\"com.example.absent\",\"appDownUrl\":\"https://example.org/app.apk\"}");
        Intent view = started();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/app.apk", view.getDataString());

        // An empty appUrl starts nothing and reports false with an error message in the callback.
        exec("openApp", "{\"appUrl\":\"\"}");
        assertTrue(Page.result(activity).contains("false,\"appUrl不能为空\""));
    }

    @Test
    public void whiteboardDependsOnModel() {
        // On the model set here, the whiteboard activity is started with the caller's activity
        // name passed as an extra.
        ShadowBuild.setModel("IdeaHub");
        exec("openHuaweiWhiteboard", "{\"packageName\":\"p.k\",\"activityName\":\"p.k.A\"}");
        Intent board = started();
        assertEquals("com.huawei.cp.whiteboard.WhiteboardActivity", board.getComponent().getClassName());
        assertEquals("p.k.A", board.getStringExtra("EXTRA_WB_FLAG_OPEN_CLASS"));

        // On the other model set here, nothing starts and a toast is shown instead.
        ShadowBuild.setModel("maxhub");
        exec("openHuaweiWhiteboard", "{}");
        assertNull(started());
        assertEquals("请从屏幕下方上滑打开白板", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void versionNameAndCode() {
        // The callback carries the version as an escaped JSON string, so the expected text
        // contains quotes escaped with backslashes.
        exec("getVersionNameAndCode", null);
        assertTrue(Page.result(activity).contains("{\\\"versionName\\\":\\\"1.24\\\",\\\"versionCode\\\":124}"));
    }

    @Test
    public void checkNetGivesNoCallback() {
        // checkNet sends no callback text. The direct checks show that the local host is reachable
        // and that a host under the reserved .invalid name is not.
        exec("checkNet", null);
        assertNull(Page.result(activity));
        assertTrue(NetStatusUtils.checkIp("localhost"));
        assertFalse(NetStatusUtils.checkIp("no-such-host.invalid"));
    }

    @Test
    public void openWebPageShowsTitleAndOrientation() {
        // The callback is checked first, then the started intent is fed into a real
        // WebViewNormalActivity to inspect the page.
        exec("openWebPage", "{\"url\":\"https://example.org/a\",\"title\":\"公告\",\"showTitleBar\":false,\"orientation\":\"landscape\"}");
        assertTrue(Page.result(activity).contains("\"cb1\",true"));
        Intent intent = started();
        WebViewNormalActivity page = Robolectric.buildActivity(WebViewNormalActivity.class, intent).setup().get();
        TextView bar = page.findViewById(R.id.web_title_bar);
        assertEquals("公告", bar.getText().toString());
        // showTitleBar false hides the bar while its text is still set, and landscape maps to
        // SCREEN_ORIENTATION_LANDSCAPE.
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());
        assertEquals("https://example.org/a", shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void openVideoPage() {
        exec("openFuShengVideoWebViewActivity", "{\"url\":\"https://example.org/v\"}");
        assertTrue(Page.result(activity).contains("\"cb1\",true"));
        FuShengVideoWebViewActivity page = Robolectric.buildActivity(FuShengVideoWebViewActivity.class, started()).setup().get();
        // The video page is reached as the first child of the content root, not by a view id.
        WebView view = (WebView) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://example.org/v", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void unbindClearsCredentialsCookiesAndCache() {
        // commit writes synchronously, so the values exist before the action runs.
        activity.getSharedPreferences("bi_sharepreferences", Context.MODE_PRIVATE).edit().putString("sdp_name", "u").putString("sdp_password", "p").commit();
        CookieManager.getInstance().setCookie("https://office.example", "sid=1");
        exec("unbindTrusfort", null);
        // Unbinding overwrites the stored name and password with empty strings instead of removing
        // them, which is why the default null is not returned.
        assertEquals("", activity.getSharedPreferences("bi_sharepreferences", Context.MODE_PRIVATE).getString("sdp_name", null));
        assertEquals("", activity.getSharedPreferences("bi_sharepreferences", Context.MODE_PRIVATE).getString("sdp_password", null));
        assertNull(CookieManager.getInstance().getCookie("https://office.example"));
        assertTrue(shadowOf(activity.getAppView().getView()).wasClearCacheCalled());
    }

    @Test
    public void saveBase64ImageWritesFile() throws Exception {
        // The data-URL prefix is stripped and the rest decoded; the file is written under
        // BiConfig.getFilePath with the given name.
        exec("saveBase64Image", "{\"base64\":\"data:image/png;base64,aGVsbG8=\",\"fileName\":\"p.png\",\"mimetype\":\"image/png\"}");
        assertTrue(Page.result(activity).contains("\"cb1\",true"));
        assertEquals("hello", new String(Files.readAllBytes(new File(BiConfig.getFilePath(), "p.png").toPath()), "UTF-8"));
    }

    @Test
    public void reloadLoadsCurrentUrl() {
        // Loading a different URL first shows that reload returns to CordovaActivity.currentUrl
        // and not to the last loaded page.
        activity.getAppView().getView().loadUrl("https://office.example/other");
        exec("reload", null);
        assertEquals(CordovaActivity.currentUrl, shadowOf(activity.getAppView().getView()).getLastLoadedUrl());
    }

    @Test
    public void setScreenDirection() {
        // screenType 2 selects landscape and 1 selects portrait, and each change is confirmed in
        // the callback; the action name must match exactly as written.
        exec("setScreenirection", "{\"screenType\":\"2\"}");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue(Page.result(activity).contains("true,\"切换成功\""));
        exec("setScreenirection", "{\"screenType\":\"1\"}");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }
}
