/*
 * Builds an explicit VIEW intent for the external office app named by WPS_PACKAGE and WPS_CLASS,
 * with launch options passed as extras. The file goes through FileOpenUtils, so the app gets a
 * FileProvider URI with read and write grants and a MIME type from the extension. getOpenIntent
 * returns null when the file does not exist, so callers must check for null before calling
 * startActivity.
 */
package com.bi.mobile.wps.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bi.mobile.utils.FileOpenUtils;
import com.bi.mobile.utils.StringUtils;

import java.io.File;

/**
 * 用WPS Office打开文件（WPS第三方调用参数）
 */
public class WPSUtil {
    public static final String WPS_PACKAGE = "cn.wps.moffice_eng";
    public static final String WPS_CLASS = "cn.wps.moffice.documentmanager.PreStartActivity2";

    public static Intent getOpenIntent(Context context, String filePath, String openMode, boolean enterReviseMode,
                                       boolean showReviewingPaneRightDefault, boolean autoPlay, String userName) {
        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }
        Bundle bundle = new Bundle();
        // A blank openMode falls back to Normal.
        bundle.putString("OpenMode", StringUtils.isBlank(openMode) ? "Normal" : openMode);
        bundle.putBoolean("SendSaveBroad", true);
        bundle.putBoolean("SendCloseBroad", true);
        bundle.putString("ThirdPackage", context.getPackageName());
        bundle.putBoolean("ClearTrace", true);
        bundle.putBoolean("EnterReviseMode", enterReviseMode);
        bundle.putBoolean("ShowReviewingPaneRightDefault", showReviewingPaneRightDefault);
        bundle.putBoolean("AutoPlay", autoPlay);
        // UserName is sent only when it is not blank; otherwise the key is absent.
        if (StringUtils.isNotBlank(userName)) {
            bundle.putString("UserName", userName);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClassName(WPS_PACKAGE, WPS_CLASS);
        intent.setDataAndType(FileOpenUtils.getUri(context, file), FileOpenUtils.getMimeType(file));
        // NEW_TASK lets a plain Context start the activity, and the write grant lets the app save
        // edits back through the URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtras(bundle);
        return intent;
    }
}
