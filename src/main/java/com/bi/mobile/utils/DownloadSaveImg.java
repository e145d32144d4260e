/*
 * Downloads an image into the public Pictures directory. On success it asks the media scanner to
 * index the file so that galleries list it, then shows a toast with the result. The file name
 * comes from the last path segment of the URL, and the progress callbacks are left empty.
 */
package com.bi.mobile.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.bi.mobile.dream_http.service.HttpPhManager;

import java.io.File;
import java.util.HashMap;

/**
 * 下载图片保存到相册
 */
public class DownloadSaveImg {
    public static void downloadImg(final Activity activity, String url) {
        String name = Uri.parse(url).getLastPathSegment();
        // A segment that is missing or has no dot gets a timestamped .jpg name, IMG_ followed by
        // the current milliseconds.
        if (StringUtils.isBlank(name) || !name.contains(".")) {
            name = "IMG_" + System.currentTimeMillis() + ".jpg";
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        HttpPhManager.download(new HashMap<String, String>(), url, new File(dir, name), new DownloadListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void inProgress(int progress, long currentSize, long totalSize) {
            }

            @Override
            public void onFinish(String path) {
                // Broadcasting the file URI lets the media scanner pick up the new file straight
                // away instead of at a later scan.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(new File(path)));
                activity.sendBroadcast(intent);
                ToastUtils.toast(activity, "图片已保存至相册");
            }

            @Override
            public void onFailure(String message) {
                ToastUtils.toast(activity, "图片保存失败");
            }
        });
    }
}
