/*
 * Cordova plugin that downloads a document and opens it through an intent built by WPSUtil, opens
 * a file already in the app's storage folder, and uploads a file back to a save URL after the
 * office app broadcasts that it saved it. downAndOpen stores its options (open mode, user name,
 * save URL, boolean flags) in fields, and openFile, the broadcast receiver and upload read those
 * fields later, so their behaviour follows the most recent downAndOpen call. The receiver is
 * registered once in pluginInitialize and removed in onDestroy. Dialogs, toasts and activity
 * launches are posted to the UI thread.
 */
package com.bi.mobile.plugins.wps;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.util.Log;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bi.mobile.http.HttpServiceManager;
import com.bi.mobile.models.HttpModel;
import com.bi.mobile.utils.BiConfig;
import com.bi.mobile.utils.DownloadListener;
import com.bi.mobile.utils.DownloadUtil;
import com.bi.mobile.utils.StringUtils;
import com.bi.mobile.utils.ToastUtils;
import com.bi.mobile.wps.util.WPSUtil;

import java.io.File;
import java.io.IOException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;
import org.json.JSONObject;

public class WPSPlugin extends CordovaPlugin {

    /**
     * Shared state set by downAndOpen and read later by openFile and the save receiver; saveUrl,
     * userName and openMode keep their last value until a later call supplies them again.
     */
    private String userName, fileName, saveUrl;
    private String openMode;
    /**
     * Each flag is only overwritten when its key is present, so an omitted option keeps the value
     * from an earlier call, or false if never set.
     */
    private boolean enterReviseMode, autoPlay, readLocalFirst, uploadFile, showReviewingPaneRightDefault;
    /**
     * Created lazily by showLoading and touched only on the UI thread.
     */
    private SweetAlertDialog loadingDialog;
    private BroadcastReceiver broadcastReceiver;

    @Override
    protected void pluginInitialize() {
        super.pluginInitialize();
        registerReceiver();
    }

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        if ("downAndOpen".equals(action)) {
            return downloadAndOpen(args, callbackContext);
        }

        if ("upload".equals(action)) {
            return upload("", args, callbackContext);
        } else if ("openFile".equals(action)) {
            openFile(args, callbackContext);
            return true;
        }

        // Unknown actions go to the base class, which reports them as not handled.
        return super.execute(action, args, callbackContext);
    }

    private boolean downloadAndOpen(final CordovaArgs args, final CallbackContext callbackContext) {
        try {
            // The options arrive as a JSON string in the first argument; a missing "downUrl" or
            // "openWithWPS" throws, and the catch below turns that into a false return without
            // answering the callback.
            JSONObject json = new JSONObject(args.getString(0));
            final String downUrl = json.getString("downUrl");
            if (json.has("saveUrl")) {
                saveUrl = json.getString("saveUrl");
            }
            // Unlike the other options, fileName is reset to null when absent, so the blank check
            // below rejects a call that omits it.
            fileName = json.has("fileName") ? json.getString("fileName") : null;
            if (json.has("openMode")) {
                // 文件打开模式
                openMode = json.getString("openMode");
            }
            if (json.has("userName")) {
                userName = json.getString("userName");
            }
            final boolean openWithWPS = json.getBoolean("openWithWPS");
            if (json.has("uploadFile")) {
                uploadFile = json.getBoolean("uploadFile");
            }
            if (json.has("enterReviseMode")) {
                enterReviseMode = json.getBoolean("enterReviseMode");
            }
            if (json.has("autoPlay")) {
                autoPlay = json.getBoolean("autoPlay");
            }
            if (json.has("readLocalFirst")) {
                readLocalFirst = json.getBoolean("readLocalFirst");
            }
            if (json.has("showReviewingPaneRightDefault")) {
                showReviewingPaneRightDefault = json.getBoolean("showReviewingPaneRightDefault");
            }
            if (StringUtils.isBlank(downUrl)) {
                callbackContext.error("无效下载路径");
                showToast("无效下载路径");
                return false;
            }
            if (StringUtils.isBlank(fileName)) {
                callbackContext.error("无效文件名称");
                showToast("无效文件名称");
                return false;
            }
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // With readLocalFirst set and the file already at storage folder + "/" +
                    // fileName, the file is opened and answered directly and no download or
                    // loading dialog happens.
                    if (readLocalFirst) {
                        String filePath = BiConfig.getFilePath() + "/" + fileName;
                        File file = new File(filePath);
                        if (file.exists()) {
                            openAndAnswer(filePath, callbackContext);
                            return;
                        }
                    }

                    showLoading();
                    DownloadUtil.normalDownloadFile(downUrl, fileName, new DownloadListener() {
                        @Override
                        public void onProgress(int currentLength) {
                            Log.e("-TEST", "currentLength:" + currentLength);
                        }

                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onFinish(String localPath) {
                            // The page receives success before the file is opened, so an open
                            // failure here is not reported back through the callback.
                            dismiss();
                            callbackContext.success("下载成功");
                            String filePath = BiConfig.getFilePath() + "/" + fileName;
                            // openWithWPS false only tells the user where the file was stored;
                            // true launches it with the options stored above.
                            if (!openWithWPS) {
                                showToast("文件已下载到：" + filePath);
                            } else {
                                openFile(filePath);
                            }
                        }

                        @Override
                        public void onFailure(String message) {
                            dismiss();
                            // The page receives the original message, even if blank; only the
                            // toast falls back to the default download-failed text, e.g. an empty
                            // message gives an empty error to the page but a "下载失败" toast.
                            callbackContext.error(message);
                            if (StringUtils.isBlank(message)) {
                                message = "下载失败";
                            }
                            showToast(message);
                        }

                        @Override
                        public void inProgress(int progress, long total, long currentSize) {
                            Log.e("-TEST", "inProgress   totalSize:" + currentSize + "  currentLength" + progress + "  currentSize:" + total);
                        }
                    });
                }
            });
            // true only means the request was accepted; the outcome arrives later through the
            // callback.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean upload(String filePath, CordovaArgs args, CallbackContext callbackContext) {
        // A blank path returns false before any check, without calling the callback or showing
        // anything.
        if (StringUtils.isBlank(filePath)){
            return false;
        }
        try {
            // When called from the save receiver the callback is null, so only the toast reports a
            // missing save URL.
            if (StringUtils.isBlank(saveUrl)) {
                if (callbackContext != null) {
                    callbackContext.error("无效保存路径");
                }
                showToast("无效保存路径");
                return false;
            }
            File file = new File(filePath);
            showLoading();
            // The loading dialog shown just before is closed in both outcomes; success does not
            // answer any callback.
            HttpServiceManager.uploadFile(saveUrl, file, new HttpServiceManager.HttpCallback() {
                @Override
                public void success(HttpModel res) {
                    Log.e("-TEST","success");
                    dismiss();
                }

                @Override
                public void error(HttpServiceManager.HttpError res) {
                    Log.e("-TEST","error");
                    dismiss();
                    showToast("文件保存失败");
                }
            });
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void openFile(final CordovaArgs args, final CallbackContext callbackContext) {
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Parsing runs inside the UI-thread task, so a bad argument or missing
                    // "fileName" is reported through the callback as the exception text instead of
                    // being thrown from execute.
                    JSONObject json = new JSONObject(args.getString(0));
                    String fileName = json.getString("fileName");
                    String filePath = BiConfig.getFilePath() + "/" + fileName;
                    openAndAnswer(filePath, callbackContext);
                } catch (Exception e) {
                    e.printStackTrace();
                    callbackContext.error(e.toString());
                }
            }
        });
    }

    /** Opens the file and tells the page whether anything opened it. */
    private void openAndAnswer(String filePath, CallbackContext callbackContext) {
        if (openFile(filePath)) {
            callbackContext.success("调用成功");
        } else {
            callbackContext.error("无法打开文件");
        }
    }

    private boolean openFile(String filePath) {
        // The intent carries the options stored by the last downAndOpen call; a null intent or no
        // activity able to handle it makes this return false.
        Intent intent = WPSUtil.getOpenIntent(cordova.getActivity(), filePath, openMode, enterReviseMode, showReviewingPaneRightDefault, autoPlay, userName);

        if (intent == null)
            return false;
        try {
            cordova.getActivity().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    private void registerReceiver() {
        // The null check keeps the receiver from being registered twice for the same plugin
        // instance.
        if (broadcastReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter("cn.wps.moffice.broadcast.AfterSaved");
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String filePath = intent.getStringExtra("CurrentPath");
                    // A save triggers an upload only when all hold: an open mode other than
                    // "ReadOnly" is set, the broadcast carries a path, uploadFile is true, a save
                    // URL is stored, and the path lies inside the app's storage folder.
                    if (!StringUtils.isBlank(openMode) && !"ReadOnly".equals(openMode)) {
                        if (!StringUtils.isBlank(filePath)) {
                            if (uploadFile && !StringUtils.isBlank(saveUrl) && isInFileFolder(filePath)) {
                                upload(filePath, null, null);
                            }
                        }
                    }
                }
            };
            cordova.getActivity().registerReceiver(broadcastReceiver, intentFilter);
        }
    }

    @Override
    public void onDestroy() {
        if (broadcastReceiver != null) {
            cordova.getActivity().unregisterReceiver(broadcastReceiver);
            // Clearing the field lets a repeated onDestroy skip unregistering a receiver that is
            // already gone.
            broadcastReceiver = null;
        }
    }

    private boolean isInFileFolder(String filePath) {
        try {
            // Canonical paths resolve "..", "." and symbolic links before comparing, so a path
            // that only appears to be under the folder is rejected.
            String base = new File(BiConfig.getFilePath()).getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            // A trailing separator is required so a sibling like "/data/files2/a.doc" does not
            // match the base "/data/files"; the base itself also fails this test because it lacks
            // the separator. An IOException from either path counts as outside.
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void showToast(final String content) {
        // The catch covers failures while posting the task; errors inside the toast call itself
        // happen later on the UI thread.
        try {
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.toast(cordova.getActivity(), content);
                }
            });
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    private void showLoading() {
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A dialog already showing is reused, so overlapping downloads or uploads do
                    // not stack dialogs.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        return;
                    }
                    loadingDialog = new SweetAlertDialog(cordova.getActivity(), SweetAlertDialog.PROGRESS_TYPE);
                    loadingDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                    loadingDialog.setTitleText("Loading");
                    // Not cancelable, so only dismiss() closes it.
                    loadingDialog.setCancelable(false);
                    loadingDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void dismiss() {
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Nothing to do when no dialog was created or it is already hidden, so extra
                    // dismiss calls are harmless.
                    if (loadingDialog == null || !loadingDialog.isShowing()) {
                        return;
                    }
                    loadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
