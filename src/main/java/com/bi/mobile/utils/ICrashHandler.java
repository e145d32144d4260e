/*
 * Process-wide default handler for uncaught exceptions. init stores the application and restart
 * options and installs the singleton. After that, any uncaught throwable is saved through
 * CrashHandler and a toast is shown from a helper thread. After a short wait the app may be
 * relaunched, and then the process is killed.
 */
package com.bi.mobile.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.Toast;

import com.bi.mobile.crash.CrashHandler;

/**
 * 异常捕获：记录异常，提示并按配置重启应用
 */
public class ICrashHandler implements Thread.UncaughtExceptionHandler {
    private static final ICrashHandler instance = new ICrashHandler();
    private Application application;
    private boolean restart;
    private Class<? extends Activity> restartActivity;

    public static ICrashHandler getInstance() {
        return instance;
    }

    /**
     * @param restartActivity 重启时打开的页面，为空时打开启动页
     */
    public void init(Application application, boolean restart, Class<? extends Activity> restartActivity) {
        this.application = application;
        this.restart = restart;
        this.restartActivity = restartActivity;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Saving comes first, so the record is written before the toast, the wait and the process
        // kill.
        CrashHandler.getInstance().saveCrashInfo(e);
        Thread notice = new Thread(new Runnable() {
            @Override
            public void run() {
                // A toast needs a looper on its thread. The crashed thread may be the main one and
                // can no longer run its loop, so a new thread prepares its own.
                Looper.prepare();
                Toast.makeText(application, restart ? "程序出现异常，即将重启" : "程序出现异常，即将退出", Toast.LENGTH_LONG).show();
                Looper.loop();
            }
        });
        notice.setDaemon(true);
        notice.start();
        try {
            // Gives the toast about 1.5 seconds to appear before the process is killed.
            Thread.sleep(1500);
        } catch (InterruptedException ignored) {
        }
        if (restart) {
            // A null restartActivity falls back to the launcher intent; if that is also null, no
            // restart happens.
            Intent intent = restartActivity != null ? new Intent(application, restartActivity)
                    : application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
            if (intent != null) {
                // NEW_TASK is required when starting from an application context, and CLEAR_TASK
                // drops the old task's stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                application.startActivity(intent);
            }
        }
        // The process is killed whether or not a restart intent was sent.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
