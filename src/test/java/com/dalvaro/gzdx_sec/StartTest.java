/*
 * Robolectric tests of the app's start-up under a simulated Android runtime. They check the URL
 * the main screen loads first and the state the application object sets up when it starts:
 * configuration, database, preferences and network clients. They also check what the default
 * uncaught-exception handler does on a crash, and how the push manager handles an open-click.
 * Page.open() supplies a MainActivity where a test needs one, and the application comes from
 * RuntimeEnvironment, so every test sees the App instance Robolectric created for that test.
 */
package com.dalvaro.gzdx_sec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.Process;

import com.bi.mobile.app.BIApplication;
import com.bi.mobile.app.BiConfigFeature;
import com.bi.mobile.utils.RetrofitTool;
import com.torronex.hybridmobilelib.jpush.JPushManager;
import com.zhy.http.okhttp.OkHttpUtils;
import com.bi.mobile.utils.BiConfig;

import org.apache.cordova.CordovaActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void mainScreenOpensIndex() {
        MainActivity activity = Page.open();
        // The WebView's shadow records the last URL given to loadUrl, so this reads what the
        // activity opened without any network load.
        String opened = shadowOf(activity.getAppView().getView()).getLastLoadedUrl();
        System.out.println("Main screen opened: " + opened);
        assertEquals("https://office.example/dsf5/CommonLogin/appAutoLogin", opened);
        // CordovaActivity.currentUrl is static and set by loadUrl, so it must equal the URL the
        // WebView received.
        assertEquals(opened, CordovaActivity.currentUrl);
    }

    @Test
    public void startChainRuns() {
        App app = (App) RuntimeEnvironment.getApplication();
        // The cast needs the manifest's application class to be App, and the identity check needs
        // it to be the object BIApplication.getInstance returns.
        assertTrue(BIApplication.getInstance() == app);
        assertEquals("https://office.example/dsfa/", BiConfig.getInstance().getBaseUrl());
        assertEquals("https://office.example/dsfa/nbs/login/userlogin/upDateMsg", app.getVersionServerFile());
        assertTrue(app.getDatabasePath("dsfa.db").exists());
        assertNotNull(app.getSharedPreferences("bi_sharepreferences", 0));
        assertTrue(new File(BiConfig.getFilePath()).getPath().contains(app.getPackageName()));
        assertFalse(BiConfigFeature.DEBUG);
        assertTrue(RetrofitTool.getRetrofit().baseUrl().toString().equals(BiConfig.getInstance().getBaseUrl()));
        assertTrue(OkHttpUtils.getInstance().getOkHttpClient().connectTimeoutMillis() == 10000);
        assertFalse(BIApplication.mConnectionManager.getConnectState());
    }

    @Test
    public void crashIsRecordedAndAppRestarts() {
        App app = (App) RuntimeEnvironment.getApplication();
        // Calling the default handler directly runs the app's crash path on the test thread
        // without throwing; the assertions below expect one log under files/crash, a MainActivity
        // restart with CLEAR_TASK, a killed process and a toast.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        File[] logs = new File(app.getFilesDir(), "crash").listFiles();
        assertEquals(1, logs.length);
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // Under Robolectric killProcess only records the pid, so the test keeps running to check
        // the toast.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertEquals("程序出现异常，即将重启", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pushManagerAsWritten() {
        JPushManager.initPush(RuntimeEnvironment.getApplication());
        assertNull(JPushManager.handleOpenClick(Page.open()));
    }
}
