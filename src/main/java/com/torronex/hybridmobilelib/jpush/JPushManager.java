/*
 * Groups notification helpers: the public entry points are initPush and handleOpenClick, and
 * handleOpenClick only logs the click and returns null. The private helpers do three things:
 * create a high-importance notification channel with lights, vibration and a raw sound on Android
 * O and later, test Build.MANUFACTURER against one maker name, and map a byte type code to a push
 * service label.
 */
package com.torronex.hybridmobilelib.jpush;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.bi.mobile.utils.StringUtils;

public class JPushManager {

    private static final String TAG = "OpenClickActivity";
    private static final String KEY_MSGID = "msg_id";
    private static final String KEY_WHICH_PUSH_SDK = "rom_type";
    public static void initPush(Context context) {
    }

    /**
     * Callers always get null here; the log text means "the user tapped to open the notification".
     */
    public static String handleOpenClick(Activity activity) {
        Log.d(TAG, "用户点击打开了通知");
        return null;
    }


    private static void initChannel(Context context) {
        // Channels exist only from API 26; on older devices, or when the service is null, the
        // method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                NotificationChannelGroup group = new NotificationChannelGroup("MyGroupId", "自定义通知组");
                // The group is registered before the channel so that setGroup can refer to its id.
                notificationManager.createNotificationChannelGroup(group);

                String id = "xiaomi";
                CharSequence name = "自定义通知";
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel mChannel = new NotificationChannel(id, name, importance);
                mChannel.setGroup(group.getId());
                mChannel.enableLights(true);
                mChannel.enableVibration(true);
                // The sound points to res/raw/the_alarm_sounded in this package; once a channel
                // exists, Android keeps its sound, lights and vibration, so changing them here
                // does not affect channels already created with this id.
                mChannel.setSound(Uri.parse("android.resource://"+context.getPackageName()+"/raw/the_alarm_sounded"), null);

                notificationManager.createNotificationChannel(mChannel);
            }
        }
    }

    private static boolean isMiUi() {
        String manufacturer = Build.MANUFACTURER;
        Log.i("manufacturer",manufacturer+"");
        // Exact, case-sensitive match only; a blank manufacturer gives false.
        if (StringUtils.isNotBlank(manufacturer) && manufacturer.equals("Xiaomi")) {
            return true;
        }
        return false;
    }

    /**
     * Codes 1 to 6 and 8 each map to their own lowercase label; any other value, such as 0 or 7,
     * falls through to the last label.
     */
    private static String getPushSDKName(byte type) {
        String name;

        if (type == 6) {
            name = "asus";
        } else if (type == 2) {
            name = "huawei";
        } else if (type == 3) {
            name = "meizu";
        } else if (type  == 1) {
            name = "xiaomi";
        } else if (type  == 5) {
            name = "vivo";
        } else if (type  == 4) {
            name = "oppo";
        } else if (type  == 8) {
            name = "fcm";
        } else {
            name = "jpush";
        }

        return name;
    }
}
