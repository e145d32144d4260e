/*
 * Stand-in for the NetDEV camera SDK (a device's native SDK, not served). It plays one camera
 * described in a data file (system property netdev.camera, else stubs/com/sdk/camera.properties):
 * a login succeeds only for that camera's address and credentials, the channel query lists its
 * channels, and real play hands out a play handle without drawing anything.
 */
package com.sdk;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicLong;

public class NetDEVSDK {
    public static long lpUserID;
    public static int gdwWinIndex;
    private static final AtomicLong handles = new AtomicLong(0x1000);
    private static Properties camera;
    private static long loggedIn;

    public boolean NETDEV_Init() {
        camera = load();
        return camera != null;
    }

    public static boolean NETDEV_SetT2UPayLoad(int payload) {
        return payload > 0;
    }

    private static Properties load() {
        String path = System.getProperty("netdev.camera", "stubs/com/sdk/camera.properties");
        Properties p = new Properties();
        try (Reader in = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
            p.load(in);
            return p;
        } catch (IOException e) {
            return null;
        }
    }

    public static long NETDEV_Login_V30(NETDEV_DEVICE_LOGIN_INFO_S login, NETDEV_SELOG_INFO_S seLog) {
        if (camera == null || login == null
                || !camera.getProperty("ip", "").equals(login.szIPAddr)
                || !camera.getProperty("port", "").equals(String.valueOf(login.dwPort))
                || !camera.getProperty("userName", "").equals(login.szUserName)
                || !camera.getProperty("password", "").equals(login.szPassword)) {
            return 0;
        }
        loggedIn = handles.incrementAndGet();
        return loggedIn;
    }

    public boolean NETDEV_Android_SetAlarmCallBack_V30(long userId, AlarmMessCallBackV30 callBack, int userData) {
        return userId != 0 && userId == loggedIn;
    }

    public boolean NETDEV_Android_SetExceptionCallBack(ExceptionCallBack_PF callBack, int userData) {
        return callBack != null;
    }

    /** Channels are listed as "id:name:status" entries separated by commas. */
    public static boolean NETDEV_QueryVideoChlDetailListEx(long userId, MutableInteger count, ArrayList<NETDEV_VIDEO_CHL_DETAIL_INFO_EX_S> list) {
        if (camera == null || userId == 0 || userId != loggedIn) {
            return false;
        }
        for (String entry : camera.getProperty("channels", "").split(",")) {
            String[] parts = entry.trim().split(":");
            if (parts.length < 3 || list.size() >= count.iValue) {
                continue;
            }
            NETDEV_VIDEO_CHL_DETAIL_INFO_EX_S info = new NETDEV_VIDEO_CHL_DETAIL_INFO_EX_S();
            info.dwChannelID = Integer.parseInt(parts[0].trim());
            info.szChnName = parts[1].trim();
            info.enStatus = Integer.parseInt(parts[2].trim());
            list.add(info);
        }
        count.iValue = list.size();
        return true;
    }

    public static long NETDEV_RealPlay(long userId, NETDEV_PREVIEWINFO_S previewInfo, int userData) {
        if (userId == 0 || userId != loggedIn || previewInfo == null) {
            return 0;
        }
        return handles.incrementAndGet();
    }

    public static long NETDEV_StopRealPlay(long playHandle, int winIndex) {
        return playHandle != 0 ? 1 : 0;
    }
}
