/*
 * Uploads one file as a multipart form POST through the shared OkHttp client and reports the
 * outcome to an HttpCallback on the main thread. uploadFile builds the request and enqueues it.
 * The OkHttp callback runs on a worker thread, reads the body, and either parses it with fastjson
 * into HttpModel or passes it to error. Both success and failure are posted through a main-looper
 * Handler, so callers may touch views inside either method.
 */
package com.bi.mobile.http;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.bi.mobile.models.HttpModel;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpServiceManager {

    /**
     * Receives the upload outcome. Both methods run on the main thread, because this class posts
     * every call through a main-looper Handler.
     */
    public interface HttpCallback {
        void success(HttpModel res);

        void error(HttpError res);
    }

    /**
     * Failure details. code is -1 for a transport IOException and otherwise the HTTP status.
     * message is the exception text, or the raw response body when the status is not 2xx.
     */
    public static class HttpError {
        public final int code;
        public final String message;

        public HttpError(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }

    /**
     * 以multipart方式上传文件到url
     */
    public static void uploadFile(String url, File file, final HttpCallback callback) {
        // The form field is named file and takes the file's own name as its filename; the content
        // is sent with a generic binary media type.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .build();
        Request request = new Request.Builder().url(url).post(body).build();
        OkHttpUtils.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                error(callback, -1, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read into text once, before the status check, so a failing status
                // can still report the server's text; a null body becomes an empty string.
                String text = response.body() == null ? "" : response.body().string();
                if (!response.isSuccessful()) {
                    error(callback, response.code(), text);
                    return;
                }
                final HttpModel model;
                try {
                    // A parse exception is reported as an error that carries the successful
                    // status, for instance 200, with the parser's message instead of the body.
                    model = JSON.parseObject(text, HttpModel.class);
                } catch (Exception e) {
                    error(callback, response.code(), e.getMessage());
                    return;
                }
                // Posting to the main looper moves the success call off the OkHttp worker thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.success(model);
                    }
                });
            }
        });
    }

    /**
     * Wraps code and message in an HttpError and delivers it on the main thread, so both failure
     * paths follow the same threading rule as success.
     */
    private static void error(final HttpCallback callback, final int code, final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.error(new HttpError(code, message));
            }
        });
    }
}
