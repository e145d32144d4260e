/*
 * Drives the ImageVideoPickerPlugins service the way a page would, through Page.exec, and then
 * plays the system picker's part by feeding results back with Robolectric's ShadowActivity. Each
 * test calls pick to send an action and capture the intent the plugin started for a result. It
 * then returns chosen URIs, through answer or receiveResult, and reads the JavaScript callback
 * with Page.result. setUp opens a fresh MainActivity and writes two small files into its files
 * directory, and these serve as the picked media. The upload test also starts a StubServer and
 * stops it in a finally block.
 */
package com.bi.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.OpenableColumns;
import android.content.Intent;
import android.net.Uri;

import com.bi.mobile.utils.BiConfig;
import com.dalvaro.gzdx_sec.FakeProvider;
import com.dalvaro.gzdx_sec.MainActivity;
import com.dalvaro.gzdx_sec.Page;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.ByteArrayInputStream;
import java.nio.file.Files;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PickerTest {
    private MainActivity activity;
    private File a;
    private File b;

    @Before
    public void setUp() throws Exception {
        activity = Page.open();
        a = Page.file(activity.getFilesDir(), "a.jpg", "image-a");
        b = Page.file(activity.getFilesDir(), "b.jpg", "image-b");
    }

    /**
     * Sends limitCount as the only argument field, then takes the next request that Robolectric
     * queued as started-for-result, which is the one this action just launched.
     */
    private ShadowActivity.IntentForResult pick(String action, int limit) {
        Page.exec(activity, "ImageVideoPickerPlugins", action, "{\"limitCount\":" + limit + "}");
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /**
     * Packs the files into ClipData as file URIs, the multi-select form of a picker result, and
     * the first file seeds the ClipData, so at least one file is required. Idling afterwards lets
     * the callbacks posted to the main looper reach the web view before a test reads the result.
     */
    private void answer(ShadowActivity.IntentForResult request, File... files) {
        Intent data = new Intent();
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(files[0]));
        for (int i = 1; i < files.length; i++) {
            clip.addItem(new ClipData.Item(Uri.fromFile(files[i])));
        }
        data.setClipData(clip);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
        Page.idle();
    }

    @Test
    public void choicePicturesReturnsPaths() {
        ShadowActivity.IntentForResult request = pick("choicePictures", 0);
        assertEquals(1001, request.requestCode);
        Intent picker = request.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", picker.getType());
        assertTrue(picker.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        answer(request, a, b);
        String result = Page.result(activity);
        // Both paths must come back in pick order as a JSON array of path objects.
        assertTrue(result, result.contains("[{\"path\":\"" + a + "\"},{\"path\":\"" + b + "\"}]"));
    }

    @Test
    public void choiceVideosKeepsOneAndCancelErrs() {
        ShadowActivity.IntentForResult request = pick("choiceVideos", 12);
        assertEquals(1002, request.requestCode);
        // Two files are returned despite limitCount 12, yet only the first is expected back, so
        // the video action keeps a single item.
        answer(request, a, b);
        assertTrue(Page.result(activity).contains("[{\"path\":\"" + a + "\"}]"));

        request = pick("choiceVideos", 1);
        // A cancelled picker returns RESULT_CANCELED with no data, and the callback must carry
        // false followed by the cancel message.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertTrue(Page.result(activity).contains("false,\"取消选择\""));
    }

    @Test
    public void contentItemIsCopiedToFile() throws Exception {
        // Registers Gallery under authority gallery.test, so the display-name query for the
        // content URI answers shared.jpg, while the shadow resolver supplies the bytes.
        Robolectric.buildContentProvider(Gallery.class).create("gallery.test");
        Uri item = Uri.parse("content://gallery.test/1");
        shadowOf(activity.getContentResolver()).registerInputStream(item, new ByteArrayInputStream("image-a".getBytes("UTF-8")));
        ShadowActivity.IntentForResult request = pick("choicePictures", 1);
        // This result carries one URI through setData rather than ClipData, which covers the
        // single-pick form.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(item));
        String result = Page.result(activity);
        // The copy is expected under picker/ in BiConfig's file path, named after the provider's
        // display name, with the same content.
        File copy = new File(BiConfig.getFilePath(), "picker/shared.jpg");
        assertTrue(result, result.contains("[{\"path\":\"" + copy + "\"}]"));
        assertEquals("image-a", new String(Files.readAllBytes(copy.toPath()), "UTF-8"));
    }

    /**
     * Answers every query with one row that holds only DISPLAY_NAME, and ignores the URI,
     * projection and selection.
     */
    public static class Gallery extends FakeProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{"shared.jpg"});
            return cursor;
        }
    }

    @Test
    public void choiceVideosAndUploadSendsToServer() throws Exception {
        StubServer server = Page.server();
        try {
            // One action both picks and uploads, and the result must name the original file while
            // the server's upload folder receives it.
            answer(pick("choiceVideosAndUpload", 1), a);
            String result = Page.waitResult(activity);
            assertTrue(result, result.contains("\"fileName\":\"a.jpg\""));
            assertTrue(new File(server.folder(), "upload/a.jpg").exists());

            // The standalone upload action takes paths from fileList directly, with no picker
            // involved.
            Page.exec(activity, "ImageVideoPickerPlugins", "upload", "{\"fileList\":[{\"path\":\"" + b + "\"}]}");
            // Uses waitFor on the file name instead of waitResult, because a result from the
            // earlier call is already present.
            Page.waitFor(() -> Page.result(activity).contains("b.jpg"));
            assertTrue(new File(server.folder(), "upload/b.jpg").exists());
        } finally {
            server.stop();
        }
    }
}
