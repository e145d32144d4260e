/*
 * Collects the helpers the tests share: opening MainActivity, starting a StubServer and pointing
 * BiConfig at it, writing fixture files, sending Cordova calls and reading what the page got back.
 * exec always uses callback id cb1, which is why tests look for "cb1" in results. result drains
 * the main looper and then reads the last JavaScript the web view evaluated. waitFor polls with
 * looper idles, so background work that posts to the main thread can finish, and it fails after 15
 * seconds.
 */
package com.dalvaro.gzdx_sec;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bi.mobile.app.BIApplication;
import com.bi.mobile.utils.BiConfig;

import org.apache.cordova.CordovaActivity;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Test helper: the app as a page sees it, and the server stand-in. */
public final class Page {
    private Page() {
    }

    public static MainActivity open() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    public static StubServer server() throws Exception {
        StubServer server = new StubServer(0, Files.createTempDirectory("server").toFile());
        server.start();
        BiConfig.getInstance().setBaseUrl(server.baseUrl());
        BIApplication.getInstance().initOkhttp();
        return server;
    }

    public static File file(File dir, String name, String content) throws Exception {
        // Creates missing folders first, so fixtures can go into a server folder such as files or
        // apk that does not exist yet.
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), content.getBytes("UTF-8"));
        return file;
    }

    /** The call a page makes: cordova.exec(service, action, [arg]). */
    public static void exec(CordovaActivity activity, String service, String action, String arg) {
        // A null argument becomes an empty array; otherwise the text becomes the only element, so
        // it must already be valid JSON.
        activity.exec(service, action, "cb1", arg == null ? "[]" : "[" + arg + "]");
        idle();
    }

    /** The last result handed back to the page, or null. */
    public static String result(CordovaActivity activity) {
        idle();
        String js = shadowOf(activity.getAppView().getView()).getLastEvaluatedJavascript();
        // Turns escaped slashes back into plain ones, so tests can match file paths and URLs
        // literally.
        return js == null ? null : js.replace("\\/", "/");
    }

    public static String waitResult(CordovaActivity activity) {
        // Reads a second time, because waitFor only reports that the condition held and does not
        // return the value.
        waitFor(() -> result(activity) != null);
        return result(activity);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitFor(BooleanSupplier done) {
        // The deadline is 15000 ms. Each pass idles the main looper and sleeps 20 ms, and an
        // interrupted sleep becomes a test failure.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
