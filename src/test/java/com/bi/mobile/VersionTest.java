/*
 * Tests VersionInfoUtil's two update checks against a StubServer. The APK check offers a newer
 * package in a FileDownloadDialog, then downloads and installs it. The page check reads
 * pages.json, downloads page zips and runs the listed SQL through DBManager. setUp serves
 * apk/125_1.25.apk and builds MainActivity, whose startup already runs an APK check, so tests that
 * start their own check first reset ShadowDialog. Codes from checkApk and checkPages collect in
 * codes in arrival order. tearDown stops the server and clears BiConfigFeature.VERSION_CONFIG, so
 * a config URL set by one test does not reach the next.
 */
package com.bi.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bi.mobile.app.BiConfigFeature;
import com.bi.mobile.dao.DBManager;
import com.bi.mobile.dialog.FileDownloadDialog;
import com.bi.mobile.utils.BiConfig;
import com.bi.mobile.utils.VersionInfoUtil;
import com.dalvaro.gzdx_sec.MainActivity;
import com.dalvaro.gzdx_sec.Page;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class VersionTest {
    private StubServer server;
    private MainActivity activity;
    /**
     * Callbacks append here; most tests remove each code as they assert it, so the next check's
     * code is again at index 0.
     */
    private final List<Integer> codes = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = Page.server();
        Page.file(new File(server.folder(), "apk"), "125_1.25.apk", "apk-bytes");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        BiConfigFeature.VERSION_CONFIG = "";
    }

    /**
     * Searches the view tree depth first for the first Button whose text equals text exactly, and
     * returns null when none matches. The instanceof test in the loop makes leaf views skip the
     * child search.
     */
    private Button button(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = button(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The dialog appears only after an asynchronous version request, so this polls until the
     * latest dialog is a FileDownloadDialog.
     */
    private FileDownloadDialog updateDialog() {
        Page.waitFor(() -> ShadowDialog.getLatestDialog() instanceof FileDownloadDialog);
        return (FileDownloadDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Does not wait, because callers expecting a dialog wait for it, while the others wait on
     * codes themselves.
     */
    private void checkApk() {
        VersionInfoUtil.checkApkVersion(activity, codes::add);
    }

    /**
     * Blocks until at least one result code has arrived.
     */
    private void checkPages() {
        VersionInfoUtil.checkPagerVersion(activity, codes::add);
        Page.waitFor(() -> codes.size() > 0);
    }

    @Test
    public void mainScreenUpdateCheckOffersNewApkAndInstalls() {
        // No explicit check is made here: the dialog comes from the check MainActivity ran on
        // startup.
        FileDownloadDialog dialog = updateDialog();
        View root = dialog.getWindow().getDecorView();
        // A normal offer keeps the cancel button visible.
        assertEquals(View.VISIBLE, button(root, "取消").getVisibility());
        // Clicking update must download the APK, close the dialog and start an install intent
        // typed as a package archive.
        button(root, "更新").performClick();
        Page.waitFor(() -> !dialog.isShowing());
        android.content.Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The downloaded APK keeps the server's file name inside BiConfig's file path.
        assertTrue(new File(BiConfig.getFilePath(), "125_1.25.apk").exists());
    }

    @Test
    public void apkCheckResultCodes() throws Exception {
        // Clears the startup dialog so that updateDialog waits for the one this check opens.
        ShadowDialog.reset();
        checkApk();
        button(updateDialog().getWindow().getDecorView(), "取消").performClick();
        // Cancelling the offer must report APK_DO_CANCEL.
        assertEquals(VersionInfoUtil.APK_DO_CANCEL, (int) codes.remove(0));

        // With only 124_1.24.apk served, where 125_1.25.apk produced an offer, the check must
        // report APK_NOUPDATE without a dialog.
        new File(server.folder(), "apk/125_1.25.apk").delete();
        Page.file(new File(server.folder(), "apk"), "124_1.24.apk", "old");
        checkApk();
        Page.waitFor(() -> codes.size() > 0);
        assertEquals(VersionInfoUtil.APK_NOUPDATE, (int) codes.remove(0));

        // With the server down, the check must report APK_CHECK_FAIL.
        server.stop();
        checkApk();
        Page.waitFor(() -> codes.size() > 0);
        assertEquals(VersionInfoUtil.APK_CHECK_FAIL, (int) codes.remove(0));
    }

    @Test
    public void forcedUpdateHasNoCancelAndFailedDownloadReports() throws Exception {
        // A file name ending in _forced must make the offer mandatory, so the cancel button is
        // GONE.
        new File(server.folder(), "apk/125_1.25.apk").renameTo(new File(server.folder(), "apk/126_1.26_forced.apk"));
        ShadowDialog.reset();
        checkApk();
        View root = updateDialog().getWindow().getDecorView();
        assertEquals(View.GONE, button(root, "取消").getVisibility());
        // Deleting the file before the update click makes the download fail, which must report
        // APK_DOWN_FAIL.
        new File(server.folder(), "apk/126_1.26_forced.apk").delete();
        button(root, "更新").performClick();
        Page.waitFor(() -> codes.size() > 0);
        assertEquals(VersionInfoUtil.APK_DOWN_FAIL, (int) codes.get(0));
    }

    @Test
    public void versionConfigDecides() throws Exception {
        // When VERSION_CONFIG points to a JSON file, its version block decides instead of the apk
        // folder. This block must produce an offer without a cancel button, pointing at the served
        // APK.
        Page.file(new File(server.folder(), "files"), "version.json",
                "{\"version\":{\"path\":\"" + server.baseUrl() + "apk/125_1.25.apk\",\"versionCode\":\"1000\",\"versionName\":\"10.0\",\"desc\":\"新功能\",\"state\":\"1\"}}");
        BiConfigFeature.VERSION_CONFIG = server.baseUrl() + "files/version.json";
        ShadowDialog.reset();
        checkApk();
        View root = updateDialog().getWindow().getDecorView();
        assertEquals(View.GONE, button(root, "取消").getVisibility());
        button(root, "更新").performClick();
        // The install intent appears only after the background download, so this waits on the
        // started-activity queue.
        Page.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("application/vnd.android.package-archive", shadowOf(activity).getNextStartedActivity().getType());

        // Rewriting the config with versionCode 99 must give APK_NOUPDATE.
        Page.file(new File(server.folder(), "files"), "version.json", "{\"version\":{\"path\":\"a.apk\",\"versionCode\":\"99\"}}");
        checkApk();
        Page.waitFor(() -> codes.size() > 0);
        assertEquals(VersionInfoUtil.APK_NOUPDATE, (int) codes.get(0));
    }

    /**
     * Flattens every row into one string, with columns joined by | and each row ended by ;, so
     * rows (1,hi) and (2,x) read 1|hi;2|x;. A NULL column prints as null through
     * StringBuilder.append, and an empty result gives the empty string.
     */
    private String query(String sql) {
        try (Cursor c = DBManager.getInstance().getReadableDatabase().rawQuery(sql, null)) {
            StringBuilder out = new StringBuilder();
            while (c.moveToNext()) {
                for (int i = 0; i < c.getColumnCount(); i++) {
                    out.append(c.getString(i)).append(i + 1 < c.getColumnCount() ? "|" : ";");
                }
            }
            return out.toString();
        }
    }

    @Test
    public void pageVersionsUpdateAndSave() throws Exception {
        File pages = new File(server.folder(), "pages");
        Page.file(pages, "home.zip", "zip-bytes");
        // Two steps for t_news, a create with typeValue 0 and an insert with typeValue 1, both use
        // the #(tableName) placeholder, which must be replaced with t_news before execution.
        Page.file(pages, "pages.json", "[{\"dsfaMobilePageId\":\"home\",\"pageVersion\":\"2\",\"dbVersion\":\"2\",\"sql\":["
                + "{\"tableName\":\"t_news\",\"typeValue\":\"0\",\"sqlContent\":\"create table #(tableName) (id text, title text)\"},"
                + "{\"tableName\":\"t_news\",\"typeValue\":\"1\",\"sqlContent\":\"insert into #(tableName) values ('1','hello')\"}]}]");
        checkPages();
        // A first run must download home.zip under pages/, run both statements, record home with
        // versions 2 and 2 in dsfa_mobile_page_version, and store both statements in
        // dsfa_mobile_sql.
        assertEquals(VersionInfoUtil.SUCCESS_HAS, (int) codes.remove(0));
        assertTrue(new File(BiConfig.getFilePath(), "pages/home.zip").exists());
        assertEquals("1|hello;", query("select * from t_news"));
        assertEquals("home|2|2;", query("select * from dsfa_mobile_page_version"));
        // count(*) reads back as 2;, so stripping the row terminator leaves 2.
        assertEquals("2", query("select count(*) from dsfa_mobile_sql").replace(";", ""));

        // A second run with unchanged versions must report SUCCESS_NO, and t_news keeping a single
        // row shows the insert was not repeated.
        checkPages();
        assertEquals(VersionInfoUtil.SUCCESS_NO, (int) codes.remove(0));
        assertEquals("1|hello;", query("select * from t_news"));
    }

    @Test
    public void pageUpdateRebuildsTableThenInserts() throws Exception {
        // Creates bar_notice beforehand with two columns and one row, so the create step must
        // rebuild the existing table rather than fail or drop its data.
        DBManager.getInstance().getWritableDatabase().execSQL("create table bar_notice (id text, title text)");
        DBManager.getInstance().getWritableDatabase().execSQL("insert into bar_notice values ('1','hi')");
        Page.file(new File(server.folder(), "pages"), "home.zip", "zip");
        Page.file(new File(server.folder(), "pages"), "pages.json", "[{\"dsfaMobilePageId\":\"home\",\"pageVersion\":\"1\",\"dbVersion\":\"1\",\"sql\":["
                + "{\"tableName\":\"bar_notice\",\"typeValue\":\"0\",\"sqlContent\":\"create table #(tableName) (id text, title text, pinned text)\"},"
                + "{\"tableName\":\"bar_notice\",\"typeValue\":\"1\",\"sqlContent\":\"insert into #(tableName) (id, title, pinned) values ('2','停水通知','1')\"}]}]");
        checkPages();
        assertEquals(VersionInfoUtil.SUCCESS_HAS, (int) codes.remove(0));
        // The old row survives with null in the new pinned column, and the inserted row follows
        // because order by id puts 1 before 2.
        assertEquals("1|hi|null;2|停水通知|1;", query("select * from bar_notice order by id"));
    }

    @Test
    public void pageVersionErrors() throws Exception {
        // The insert targets a table that does not exist, so running it must fail with
        // ERROR_EXECSQL.
        Page.file(new File(server.folder(), "pages"), "pages.json", "[{\"dsfaMobilePageId\":\"home\",\"pageVersion\":\"1\",\"dbVersion\":\"1\",\"sql\":["
                + "{\"tableName\":\"t_x\",\"typeValue\":\"1\",\"sqlContent\":\"insert into nowhere values (1)\"}]}]");
        Page.file(new File(server.folder(), "pages"), "home.zip", "zip");
        checkPages();
        assertEquals(VersionInfoUtil.ERROR_EXECSQL, (int) codes.remove(0));

        // With pages.json deleted and the server stopped, fetching the page list itself fails,
        // which must give ERROR_CHECKVERSION.
        new File(server.folder(), "pages/pages.json").delete();
        server.stop();
        checkPages();
        assertEquals(VersionInfoUtil.ERROR_CHECKVERSION, (int) codes.remove(0));
    }

    @Test
    public void execCreateTableCreatesOrRebuildsKeepingRows() {
        SQLiteDatabase db = DBManager.getInstance().getWritableDatabase();
        // On a table that does not exist, execCreateTable must simply create it empty.
        VersionInfoUtil.execCreateTable("t_new", "create table #(tableName) (id text)");
        assertEquals("", query("select * from t_new"));

        db.execSQL("create table t_old (id text)");
        db.execSQL("insert into t_old values ('7')");
        // On an existing table, the wider definition must add name while row 7 stays, reading back
        // 7|null;.
        VersionInfoUtil.execCreateTable("t_old", "create table #(tableName) (id text, name text)");
        assertEquals("7|null;", query("select id, name from t_old"));
    }
}
