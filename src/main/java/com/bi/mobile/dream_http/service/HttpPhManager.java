package com.bi.mobile.dream_http.service;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.bi.mobile.app.BIApplication;
import com.bi.mobile.dream_http.entity.WebService.WebServiceData;
import com.bi.mobile.dream_http.entity.appVersion.AppVersionData;
import com.bi.mobile.dream_http.entity.appVersion.VersionConfig;
import com.bi.mobile.dream_http.entity.upload.UploadBackEntity;
import com.bi.mobile.http.api.service.HttpCallback;
import com.bi.mobile.utils.BiConfig;
import com.bi.mobile.utils.DownloadListener;
import com.bi.mobile.utils.RetrofitTool;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

/**
 * 与服务端的接口：上传、下载、APP版本、页面版本
 */
public class HttpPhManager {
    public static final String UPLOAD = "upload";
    public static final String PAGE_VERSION = "mobile/pageVersion";
    public static final String APK = "apk/";
    public static final String PAGES = "pages/";

    interface Api {
        @GET
        Call<ResponseBody> get(@Url String url);

        @FormUrlEncoded
        @POST
        Call<ResponseBody> postForm(@Url String url, @FieldMap Map<String, String> fields);

        @POST
        Call<ResponseBody> postBody(@Url String url, @Body RequestBody body);

        @Multipart
        @POST
        Call<ResponseBody> upload(@Url String url, @Part List<MultipartBody.Part> files);
    }

    private static Api api() {
        return RetrofitTool.getRetrofit().create(Api.class);
    }

    /** 新版本APK的下载地址 */
    public static String apkUrl(String appVersionId) {
        return BiConfig.getInstance().getBaseUrl() + APK + appVersionId + ".apk";
    }

    /** 页面资源包的下载地址 */
    public static String pageUrl(String pageId) {
        return BiConfig.getInstance().getBaseUrl() + PAGES + pageId + ".zip";
    }

    public static void uploadFiles(List<String> paths, HttpCallback<UploadBackEntity> callback) {
        List<MultipartBody.Part> parts = new ArrayList<>();
        for (String path : paths) {
            File file = new File(path);
            parts.add(MultipartBody.Part.createFormData("files", file.getName(),
                    RequestBody.create(MediaType.parse("application/octet-stream"), file)));
        }
        enqueue(api().upload(UPLOAD, parts), UploadBackEntity.class, callback);
    }

    public static void getAppVersion(String curVersion, HttpCallback<AppVersionData> callback) {
        enqueue(api().postForm(BIApplication.getInstance().getVersionServerFile(),
                Collections.singletonMap("curVersion", curVersion)), AppVersionData.class, callback);
    }

    public static void checkVersionConfig(String url, HttpCallback<VersionConfig> callback) {
        enqueue(api().get(url), VersionConfig.class, callback);
    }

    public static void getPagerVersion(JSONArray reqArr, HttpCallback<WebServiceData> callback) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), reqArr.toJSONString());
        enqueue(api().postBody(PAGE_VERSION, body), WebServiceData.class, callback);
    }

    private static <T> void enqueue(Call<ResponseBody> call, final Class<T> type, final HttpCallback<T> callback) {
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                final T result;
                try {
                    if (!response.isSuccessful() || response.body() == null) {
                        String message = response.errorBody() == null ? "" : response.errorBody().string();
                        fail(callback, response.code(), message.isEmpty() ? response.message() : message);
                        return;
                    }
                    result = JSON.parseObject(response.body().string(), type);
                } catch (Exception e) {
                    fail(callback, response.code(), e.getMessage());
                    return;
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.success(result);
                    }
                });
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                fail(callback, -1, t.getMessage() == null ? t.toString() : t.getMessage());
            }
        });
    }

    private static <T> void fail(final HttpCallback<T> callback, final int code, final String message) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.fail(new HttpCallback.HttpError(code, message));
            }
        });
    }

    /**
     * 下载到BiConfig.getFilePath()/fileName
     */
    public static void downloadFile(Map<String, String> headers, String url, String fileName, DownloadListener listener) {
        download(headers, url, new File(BiConfig.getFilePath(), fileName), listener);
    }

    /**
     * 下载到target，进度与结果在主线程回调
     */
    public static void download(final Map<String, String> headers, final String url, final File target, final DownloadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStart();
                    }
                });
                Request.Builder builder = new Request.Builder().url(url);
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    builder.header(header.getKey(), header.getValue());
                }
                target.getParentFile().mkdirs();
                try (Response response = OkHttpUtils.getInstance().getOkHttpClient().newCall(builder.build()).execute()) {
                    if (!response.isSuccessful()) {
                        throw new IOException("下载失败：" + response.code());
                    }
                    final long total = response.body().contentLength();
                    long current = 0;
                    int lastProgress = -1;
                    try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(target)) {
                        byte[] buf = new byte[8192];
                        int len;
                        while ((len = in.read(buf)) != -1) {
                            out.write(buf, 0, len);
                            current += len;
                            final int progress = total > 0 ? (int) (current * 100 / total) : 0;
                            if (progress != lastProgress) {
                                lastProgress = progress;
                                final long size = current;
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onProgress(progress);
                                        listener.inProgress(progress, size, total > 0 ? total : size);
                                    }
                                });
                            }
                        }
                    }
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFinish(target.getAbsolutePath());
                        }
                    });
                } catch (final Exception e) {
                    target.delete();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure(e.getMessage() == null ? e.toString() : e.getMessage());
                        }
                    });
                }
            }
        }).start();
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
