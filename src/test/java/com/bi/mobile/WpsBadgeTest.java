/*
 * Covers two Cordova services: WPSPlugin, which downloads a document from a StubServer and opens
 * it with the package in WPSUtil.WPS_PACKAGE, and HWBadge, which sets an icon badge through a
 * launcher content provider. Options go to WPSPlugin as one JSON string argument. Launches are
 * checked through the activity started next. Saves are simulated by broadcasting the AfterSaved
 * action with the saved path, and the file is then expected on the server. setUp serves
 * files/plan.docx and tearDown stops the server.
 */
package com.bi.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.bi.mobile.utils.BiConfig;
import com.bi.mobile.wps.util.WPSUtil;
import com.dalvaro.gzdx_sec.FakeProvider;
import com.dalvaro.gzdx_sec.MainActivity;
import com.dalvaro.gzdx_sec.Page;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WpsBadgeTest {
    private MainActivity activity;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        activity = Page.open();
        server = Page.server();
        Page.file(new File(server.folder(), "files"), "plan.docx", "docx-content");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void downAndOpen(String json) {
        // JSONObject.quote turns the JSON into an escaped string literal, so the plugin receives a
        // string element rather than an object.
        Page.exec(activity, "WPSPlugin", "downAndOpen", JSONObject.quote(json));
    }

    private String docUrl() {
        return server.baseUrl() + "files/plan.docx";
    }

    @Test
    public void downAndOpenDownloadsThenOpensInWps() throws Exception {
        downAndOpen("{\"downUrl\":\"" + docUrl() + "\",\"fileName\":\"plan.docx\",\"openWithWPS\":true,\"openMode\":\"Normal\",\"userName\":\"张三\"}");
        // The result comes only after the download, so this polls instead of reading once.
        Page.waitFor(() -> Page.result(activity) != null);
        assertTrue(Page.result(activity).contains("true,\"下载成功\""));
        File local = new File(BiConfig.getFilePath(), "plan.docx");
        assertEquals("docx-content", new String(Files.readAllBytes(local.toPath()), "UTF-8"));
        Intent wps = shadowOf(activity).getNextStartedActivity();
        // The launch must carry openMode and userName as the OpenMode and UserName extras, with
        // SendSaveBroad set to true.
        assertEquals(WPSUtil.WPS_PACKAGE, wps.getComponent().getPackageName());
        assertEquals("Normal", wps.getStringExtra("OpenMode"));
        assertEquals("张三", wps.getStringExtra("UserName"));
        assertTrue(wps.getBooleanExtra("SendSaveBroad", false));

        // openFile reopens an already downloaded file by name, and the started intent's data URI
        // must end in that name.
        Page.exec(activity, "WPSPlugin", "openFile", JSONObject.quote("{\"fileName\":\"plan.docx\"}"));
        assertTrue(shadowOf(activity).getNextStartedActivity().getData().toString().endsWith("plan.docx"));
        assertTrue(Page.result(activity).contains("true,\"调用成功\""));
    }

    @Test
    public void downAndOpenWithoutWpsToastsPath() {
        downAndOpen("{\"downUrl\":\"" + docUrl() + "\",\"fileName\":\"plan.docx\",\"openWithWPS\":false}");
        Page.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // Without openWithWPS, the only feedback is a toast showing the full local path.
        assertEquals("文件已下载到：" + BiConfig.getFilePath() + "/plan.docx", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void readLocalFirstSkipsDownload() throws Exception {
        // The file already exists locally and the server is stopped, so readLocalFirst must open
        // it with no download at all.
        Page.file(new File(BiConfig.getFilePath()), "local.docx", "local");
        server.stop();
        downAndOpen("{\"downUrl\":\"" + docUrl() + "\",\"fileName\":\"local.docx\",\"openWithWPS\":true,\"readLocalFirst\":true}");
        assertTrue(Page.result(activity).contains("true,\"调用成功\""));
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void blankUrlOrNameRefused() {
        // An empty downUrl and an empty fileName are each refused at once, with different
        // messages.
        downAndOpen("{\"downUrl\":\"\",\"fileName\":\"a.docx\",\"openWithWPS\":true}");
        assertTrue(Page.result(activity).contains("false,\"无效下载路径\""));
        downAndOpen("{\"downUrl\":\"" + docUrl() + "\",\"fileName\":\"\",\"openWithWPS\":true}");
        assertTrue(Page.result(activity).contains("false,\"无效文件名称\""));
    }

    @Test
    public void savedFileIsUploadedBack() throws Exception {
        downAndOpen("{\"downUrl\":\"" + docUrl() + "\",\"fileName\":\"plan.docx\",\"openWithWPS\":true,\"openMode\":\"Normal\","
                + "\"uploadFile\":true,\"saveUrl\":\"" + server.baseUrl() + "upload\"}");
        Page.waitFor(() -> Page.result(activity) != null);
        File local = new File(BiConfig.getFilePath(), "plan.docx");
        // Overwrites the downloaded file and broadcasts the save with CurrentPath, as the editor
        // would; the new bytes must then reach the server's upload folder.
        Files.write(local.toPath(), "edited".getBytes("UTF-8"));
        activity.sendBroadcast(new Intent("cn.wps.moffice.broadcast.AfterSaved").putExtra("CurrentPath", local.getAbsolutePath()));
        File uploaded = new File(server.folder(), "upload/plan.docx");
        Page.waitFor(uploaded::exists);
        assertEquals("edited", new String(Files.readAllBytes(uploaded.toPath()), "UTF-8"));

        // A save after the server stops must end in the save-failure toast.
        server.stop();
        activity.sendBroadcast(new Intent("cn.wps.moffice.broadcast.AfterSaved").putExtra("CurrentPath", local.getAbsolutePath()));
        Page.waitFor(() -> "文件保存失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void badgeCallsLauncherProvider() {
        // Registers BadgeProvider under the launcher authority, so the plugin's provider call
        // lands in this test.
        BadgeProvider launcher = Robolectric.buildContentProvider(BadgeProvider.class).create("com.huawei.android.launcher.settings").get();
        Page.exec(activity, "HWBadge", "setBadge", JSONObject.quote("{\"badgeNumber\":5}"));
        assertEquals("change_badge", launcher.method);
        assertEquals(activity.getPackageName(), launcher.extras.getString("package"));
        assertEquals(MainActivity.class.getName(), launcher.extras.getString("class"));
        // The call must be change_badge with the app's package, MainActivity's class name and the
        // count 5 taken from badgeNumber.
        assertEquals(5, launcher.extras.getInt("badgenumber"));
        assertTrue(Page.result(activity).contains("\"cb1\",true"));
    }

    /**
     * Records the method and extras of the latest call for the test to inspect, and returns no
     * result Bundle.
     */
    public static class BadgeProvider extends FakeProvider {
        String method;
        Bundle extras;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            this.method = method;
            this.extras = extras;
            return null;
        }
    }
}
