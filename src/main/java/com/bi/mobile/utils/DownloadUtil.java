/*
 * Thin delegate that passes an empty map, the URL, the file name and the listener to
 * HttpPhManager.downloadFile.
 */
package com.bi.mobile.utils;

import com.bi.mobile.dream_http.service.HttpPhManager;

import java.util.HashMap;

public class DownloadUtil {
    /**
     * 下载到BiConfig.getFilePath()/fileName
     */
    public static void normalDownloadFile(String url, String fileName, DownloadListener listener) {
        HttpPhManager.downloadFile(new HashMap<String, String>(), url, fileName, listener);
    }
}
