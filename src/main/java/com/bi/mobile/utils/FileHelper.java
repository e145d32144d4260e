/*
 * Copies a raw resource, looked up by its name at runtime, to a file path once.
 */
package com.bi.mobile.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileHelper {
    /**
     * 把res/raw下的文件复制到目标路径；目标已存在时保留原文件
     */
    public static boolean copyRawFile(Context context, String destPath, String rawName) {
        File dest = new File(destPath);
        if (dest.exists()) {
            return true;
        }
        // getIdentifier returns 0 when no raw resource has this name, which ends the copy with
        // false before any file is created.
        int id = context.getResources().getIdentifier(rawName, "raw", context.getPackageName());
        if (id == 0) {
            return false;
        }
        // Creates missing parent directories. The result is ignored, so a failure shows up as an
        // IOException when the output is opened.
        dest.getParentFile().mkdirs();
        try (InputStream in = context.getResources().openRawResource(id);
             OutputStream out = new FileOutputStream(dest)) {
            byte[] buf = new byte[8192];
            int len;
            // Streams in 8 KB chunks until read returns -1.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // Removes the partial file, since a leftover file would make the exists check above
            // return true on the next call.
            dest.delete();
            return false;
        }
    }
}
