package com.bi.mobile.utils;

/**
 * Callbacks a downloader reports through: start, percent progress, progress with byte counts,
 * finish with the saved path, or failure with a message.
 */
public interface DownloadListener {
    void onStart();

    void onProgress(int progress);

    void inProgress(int progress, long currentSize, long totalSize);

    void onFinish(String path);

    void onFailure(String message);
}
