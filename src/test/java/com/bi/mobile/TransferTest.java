/*
 * Exercises file transfer through two Cordova services, IActionPlugins for downloads and
 * UploadPlugin for uploads, against a StubServer. setUp starts the server for each test and serves
 * report.pdf from its files folder, and tearDown stops it. Downloads are checked through their
 * side effects: files under BiConfig.getFilePath or the public Pictures folder, media-scan
 * broadcasts, notifications, dialogs, toasts and the activity started to open the file. Uploads
 * are checked through the files that appear under the server's upload folder and the JSON handed
 * back to the page.
 */
package com.bi.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.bi.mobile.utils.BiConfig;
import com.dalvaro.gzdx_sec.MainActivity;
import com.dalvaro.gzdx_sec.Page;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import cn.pedant.SweetAlert.SweetAlertDialog;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TransferTest {
    private MainActivity activity;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        activity = Page.open();
        server = Page.server();
        Page.file(new File(server.folder(), "files"), "report.pdf", "pdf-content");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Reads the whole file as UTF-8, so it compares directly with the strings Page.file wrote.
     */
    private String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void downloadPhotoSavesToGallery() throws Exception {
        Page.file(new File(server.folder(), "files"), "cat.png", "png-bytes");
        Page.exec(activity, "IActionPlugins", "downloadPhoto", "{\"url\":\"" + server.baseUrl() + "files/cat.png\"}");
        // A true callback is expected right after the call, before the file is saved, so the toast
        // is waited for separately.
        assertTrue(Page.result(activity).contains("\"cb1\",true"));
        Page.waitFor(() -> "图片已保存至相册".equals(ShadowToast.getTextOfLatestToast()));
        // The photo must land in the public Pictures directory under the file name from its URL.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "cat.png");
        assertEquals("png-bytes", read(saved));
        // The first broadcast the application sent must be a media-scanner request for the saved
        // photo.
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
    }

    @Test
    public void downloadFileWithNotificationGivesPathAndOpens() throws Exception {
        // isOpen asks for the file to be opened after the download; the cookie is sent along but
        // not checked here.
        Page.exec(activity, "IActionPlugins", "downloadFile", "{\"url\":\"" + server.baseUrl() + "files/report.pdf\",\"title\":\"report.pdf\","
                + "\"isOpen\":true,\"cookie\":\"sid=1\"}");
        String result = Page.waitResult(activity);
        File local = new File(BiConfig.getFilePath(), "report.pdf");
        assertTrue(result, result.contains(local.getAbsolutePath()));
        assertEquals("pdf-content", read(local));
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification's android.text extra must contain the download-complete message.
        assertTrue(shadowOf(nm).getAllNotifications().get(0).extras.getString("android.text").contains("下载完成"));
        // Opening is checked as the next started activity: a VIEW intent typed application/pdf.
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
    }

    @Test
    public void downloadFileWithDialogAndImageScan() throws Exception {
        // alterType dialog must show a SweetAlertDialog instead of a notification, and type img
        // must trigger a media scan even though the file is a PDF.
        Page.exec(activity, "IActionPlugins", "downloadFile", "{\"url\":\"" + server.baseUrl() + "files/report.pdf\",\"title\":\"copy.pdf\","
                + "\"alterType\":\"dialog\",\"type\":\"img\"}");
        assertTrue(ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        Page.waitResult(activity);
        // The extra idle lets the dismissal posted after the result run before the dialog is
        // checked.
        Page.idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(activity.getApplication()).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void downloadFileRefusalsAndFailure() {
        // A title containing ../ is refused at once with a false result, and nothing is
        // downloaded.
        Page.exec(activity, "IActionPlugins", "downloadFile", "{\"url\":\"" + server.baseUrl() + "files/report.pdf\",\"title\":\"../x\"}");
        assertTrue(Page.result(activity).contains("false,\"文件名无效\""));

        String busy = "[{\"url\":\"" + server.baseUrl() + "files/report.pdf\",\"title\":\"a.pdf\"}]";
        // Two calls with their own callback ids start back to back: the second must be turned away
        // with a toast while the first runs, and cb2 must later succeed.
        activity.exec("IActionPlugins", "downloadFile", "cb2", busy);
        activity.exec("IActionPlugins", "downloadFile", "cb3", busy);
        Page.idle();
        assertEquals("已有下载任务进行中，请稍后再试！", ShadowToast.getTextOfLatestToast());

        Page.waitFor(() -> Page.result(activity).contains("\"cb2\",true,"));
        // Requests a file the server does not have, and cb1 must end with false.
        Page.exec(activity, "IActionPlugins", "downloadFile", "{\"url\":\"" + server.baseUrl() + "files/none.pdf\",\"title\":\"none.pdf\"}");
        Page.waitFor(() -> Page.result(activity).contains("\"cb1\",false"));
    }

    @Test
    public void uploadPluginStoresFilesOnServer() throws Exception {
        File a = Page.file(activity.getFilesDir(), "a.txt", "first");
        File b = Page.file(activity.getFilesDir(), "b.txt", "second");
        Page.exec(activity, "UploadPlugin", "upload", "{\"fileArray\":[{\"path\":\"" + a + "\"},{\"path\":\"" + b + "\"}]}");
        String result = Page.waitResult(activity);
        assertTrue(result, result.contains("\"fileName\":\"a.txt\"") && result.contains("\"fileName\":\"b.txt\""));
        // A size of 6 matches the six bytes of second, since first has only five.
        assertTrue(result, result.contains("\"size\":6"));
        assertEquals("second", read(new File(server.folder(), "upload/b.txt")));
    }

    @Test
    public void uploadPluginErrors() throws Exception {
        // An unknown action name gets an error that quotes the action.
        Page.exec(activity, "UploadPlugin", "send", "{}");
        assertTrue(Page.result(activity).contains("无效方法[send]"));
        // An empty fileArray returns false with the missing-file message.
        Page.exec(activity, "UploadPlugin", "upload", "{\"fileArray\":[]}");
        assertTrue(Page.result(activity).contains("false,\"文件不存在\""));

        File a = Page.file(activity.getFilesDir(), "a.txt", "first");
        // With the server stopped before the upload, cb1 must return false with the
        // connection-failure text.
        server.stop();
        Page.exec(activity, "UploadPlugin", "upload", "{\"fileArray\":[{\"path\":\"" + a + "\"}]}");
        Page.waitFor(() -> Page.result(activity).contains("\"cb1\",false,\"Failed to connect"));
    }
}
