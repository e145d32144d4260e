/*
 * Small file checks. createOrExistsDir returns true for an existing directory or a successful
 * mkdirs, and false when the path is an existing file; isFileExists treats null as absent.
 */
package com.bi.mobile.utils;

import java.io.File;

public class FileUtils {
    public static boolean createOrExistsDir(String dirPath) {
        File dir = new File(dirPath);
        return dir.exists() ? dir.isDirectory() : dir.mkdirs();
    }

    public static boolean isFileExists(File file) {
        return file != null && file.exists();
    }
}
