/*
 * Opens a local file in another app. The file is exposed through FileProvider, its MIME type is
 * chosen from the extension, and a VIEW intent grants read access. If no app can handle the file,
 * a toast is shown instead of letting the exception escape.
 */
package com.bi.mobile.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

public class FileOpenUtils {
    public static void openFile(File file, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(getUri(activity, file), getMimeType(file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.toast(activity, "没有可以打开此文件的应用");
        }
    }

    /**
     * 通过FileProvider把文件交给其他应用
     */
    public static Uri getUri(Context context, File file) {
        // The authority is the package name plus .fileprovider and has to match a provider
        // declared in the manifest, or getUriForFile throws.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    public static String getMimeType(File file) {
        String name = file.getName();
        // Takes the text after the last dot and lowercases it, so Report.PDF gives pdf. A name
        // with no dot gives an empty extension, which maps to no type.
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) : "";
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return type == null ? "*/*" : type;
    }
}
