/*
 * Shows one download's progress as a system notification and rewrites it in place. showNotifi must
 * run first: it stores the id and file name, creates the channel on Android O and later, and posts
 * a bar at zero progress. Both update methods return silently until then. Reusing the same
 * notifyId makes each notify replace the earlier notification instead of adding a new one.
 */
package com.bi.mobile.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * 通知栏显示下载进度
 */
public class DownloadNotifyUtil {
    private NotificationManager manager;
    private Notification.Builder builder;
    private int notifyId;
    private String fileName;

    public void showNotifi(Activity activity, String channelId, String channelName, int notifyId, String fileName) {
        this.notifyId = notifyId;
        this.fileName = fileName;
        manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels are required from Android O onward; low importance avoids sound on the
            // frequent progress updates.
            manager.createNotificationChannel(new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(activity, channelId);
        } else {
            builder = new Notification.Builder(activity);
        }
        // setOnlyAlertOnce stops each repeated notify for progress from alerting again.
        builder.setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(fileName)
                .setContentText("正在下载")
                .setOnlyAlertOnce(true)
                .setProgress(100, 0, false);
        manager.notify(notifyId, builder.build());
    }

    public void update(int progress) {
        if (builder == null) {
            return;
        }
        // progress is a percent against the fixed maximum of 100; for example, 42 shows the bar at
        // 42 and text ending in 42%.
        builder.setProgress(100, progress, false).setContentText("正在下载 " + progress + "%");
        manager.notify(notifyId, builder.build());
    }

    /**
     * progress为100时下载完成，-1时下载失败
     */
    public void update(int progress, String path) {
        if (builder == null) {
            return;
        }
        // A maximum of 0 removes the bar. Any progress of 100 or more reports completion with the
        // path, and anything below that, such as -1, reports failure.
        builder.setProgress(0, 0, false).setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle(fileName)
                .setContentText(progress >= 100 ? "下载完成：" + path : "下载失败");
        manager.notify(notifyId, builder.build());
    }
}
