package com.dalvaro.gzdx_sec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.robolectric.RuntimeEnvironment;

import com.bi.mobile.app.BIApplication;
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
        String opened = shadowOf(activity.getAppView().getView()).getLastLoadedUrl();
        System.out.println("Main screen opened: " + opened);
        assertEquals("https://office.example/dsf5/CommonLogin/appAutoLogin", opened);
        assertEquals(opened, CordovaActivity.currentUrl);
    }

    @Test
    public void startChainRuns() {
        App app = (App) RuntimeEnvironment.getApplication();
        assertTrue(BIApplication.getInstance() == app);
        assertEquals("https://office.example/dsfa/", BiConfig.getInstance().getBaseUrl());
        assertEquals("https://office.example/dsfa/nbs/login/userlogin/upDateMsg", app.getVersionServerFile());
        assertTrue(app.getDatabasePath("dsfa.db").exists());
        assertNotNull(app.getSharedPreferences("bi_sharepreferences", 0));
        assertTrue(new File(BiConfig.getFilePath()).getPath().contains(app.getPackageName()));
    }
}
