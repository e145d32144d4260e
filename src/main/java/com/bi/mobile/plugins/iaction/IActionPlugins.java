/*
 * Routes Cordova actions from the web page to native Android features: downloading images and
 * files, dialing, launching other apps or a whiteboard, opening in-app web pages, reading the app
 * version, saving base64 images, reloading the page, switching orientation, and logging out.
 * execute stores the latest activity and callback in fields, then tests the action against each
 * name in turn; many handlers hop to the UI thread and reply through the callback. File downloads
 * run either with a notification, limited to one at a time by the downloading flag, or with a
 * progress dialog fed through a main-looper Handler.
 */
package com.bi.mobile.plugins.iaction;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bi.mobile.activity.BaseActivity;
import com.bi.mobile.activity.FuShengVideoWebViewActivity;
import com.bi.mobile.activity.WebViewNormalActivity;
import com.bi.mobile.app.BIApplication;
import com.bi.mobile.dream_http.service.HttpPhManager;
import com.bi.mobile.utils.BiConfig;
import com.bi.mobile.utils.DownloadSaveImg;
import com.bi.mobile.utils.DownloadListener;
import com.bi.mobile.utils.DownloadNotifyUtil;
import com.bi.mobile.utils.FileOpenUtils;
import com.bi.mobile.utils.FileUtils;
import com.bi.mobile.utils.NetStatusUtils;
import com.bi.mobile.utils.SharedPreferencesUtil;
import com.bi.mobile.utils.StringUtils;
import com.bi.mobile.utils.SystemUtils;
import com.bi.mobile.utils.ToastUtils;
import com.tencent.smtt.sdk.CookieManager;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.cordova.BlobFileUtils;
import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.base.BaseCordovaPlugin;
import org.json.JSONException;
import org.json.JSONObject;

public class IActionPlugins extends BaseCordovaPlugin {
    /**
     * Request code given to cordova.startActivityForResult in openWindow, so the result of the
     * opened page comes back to this plugin tagged with it.
     */
    public static final int REQ_WEB = 10010;
    Activity activity;
    /**
     * Overwritten on every execute call; openWindow and openFuShengVideoWebViewActivity reply
     * through this field, so they answer whichever call arrived last.
     */
    CallbackContext callbackContext;

    @Override
    public void execute(String action, JSONObject params, CallbackContext callbackContext) throws JSONException {
        this.callbackContext = callbackContext;
        activity = cordova.getActivity();
        // Each action is tested with its own if rather than else-if; because the names differ only
        // one branch runs, and an unknown action runs none and sends no reply.
        if ("downloadPhoto".equals(action)) {
            //下载图片
            downloadPhoto(params, callbackContext);
        }
        if ("downloadFile".equals(action)) {
            //下载文件
            downloadFile(params, callbackContext);
        }
        if ("callPhone".equals(action)) {
            //拨打电话
            callPhone(params, callbackContext);
        }
        if ("openApp".equals(action)) {
            //拉起app
            openApp(params, callbackContext);
        }
        if ("openHuaweiWhiteboard".equals(action)) {
            //华为会议平板白板
            openHuaweiWhiteboard(params, callbackContext);
        }
        if ("getVersionNameAndCode".equals(action)) {
            //获取版本号versionName和versionCode
            getVersionNameAndCode(params, callbackContext);
        }
        // No callback is handed to the check here, so this action never answers the page through
        // callbackContext.
        if ("checkNet".equals(action)) {
            //检查网络是否畅通
            NetStatusUtils.checkIp("www.baidu.com");
        }
        if ("openWebPage".equals(action)) {
            //打开网页
            openWebPage(params, callbackContext);
        }
        if ("openFuShengVideoWebViewActivity".equals(action)) {
            //打开视频H5页面
            openFuShengVideoWebViewActivity(params, callbackContext);
        }
        if ("unbindTrusfort".equals(action)) {
            //解除绑定
            unbindTrusfort();
        }
        if ("saveBase64Image".equals(action)) {
            //保存base64图片,params:{base64,fileName,mimetype}
            saveBase64Image(params, callbackContext);
        }
        if ("reload".equals(action)) {
            //重新加载网页
            reloadWeb(params, callbackContext);
        }
        // The page must send this action name exactly as spelled here for the branch to match.
        if ("setScreenirection".equals(action)) {
            //切换屏幕为竖屏或者横屏
            setScreenDirection(params, callbackContext);
        }
    }


    /**
     * 切换屏幕为竖屏或者横屏
     * {
     * screenType:"1"竖屏，"2"横屏
     * }
     *
     * @param params
     * @param callbackContext
     */
    private void setScreenDirection(JSONObject params, CallbackContext callbackContext) {
        // Runs on the UI thread because it changes the activity's requested orientation; with null
        // params nothing runs and no reply is sent.
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (params != null) {
                    try {
                        String screenType = params.getString("screenType");
                        // Only "1" (portrait) and "2" (landscape) change anything; any other value
                        // still reports success. A missing screenType, or a web view context that
                        // is not a BaseActivity, is caught and sent as an error.
                        if ("1".equals(screenType)) {
                            ((BaseActivity) webView.getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        } else if ("2".equals(screenType)) {
                            ((BaseActivity) webView.getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        }
                        callbackContext.success("切换成功");
                    } catch (Exception e) {
                        e.printStackTrace();
                        callbackContext.error(e.toString());
                    }
                }
            }
        });

    }

    private void reloadWeb(JSONObject params, CallbackContext callbackContext) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reloads the address held in CordovaActivity.currentUrl; this action sends no
                // reply to the page.
                webView.loadUrl(CordovaActivity.currentUrl);
            }
        });
    }

    /**
     * 下载图片
     * {url:"图片的url"}
     *
     * @param params
     * @param callbackContext
     */
    private void downloadPhoto(JSONObject params, CallbackContext callbackContext) {
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (params != null) {
                    try {
                        String url = params.getString("url");
                        // Success is sent as soon as downloadImg returns; a missing url throws and
                        // is reported as an error.
                        DownloadSaveImg.downloadImg(activity, url);
                        callbackContext.success();
                    } catch (Exception e) {
                        e.printStackTrace();
                        callbackContext.error(e.toString());
                    }
                }
            }
        });

    }

    /**
     * 下载文件
     * {url:"文件的url",title:"文件标题",alterType:"默认为notify,即使用notify来提醒下载情况"，"其他值:使用dialog对话框来提醒下载情况",isOpen:下载完成后是否打开文件}
     *
     * @param params
     * @param callbackContext
     */
    private void downloadFile(JSONObject params, CallbackContext callbackContext) {
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (params != null) {
                    try {
                        String url = params.getString("url");
                        String title = params.getString("title");
                        // url and title are required (a missing key throws and becomes an error);
                        // alterType defaults to "notify", isOpen to false, and cookie and type
                        // fall back to "".
                        String alterType = params.has("alterType") ? params.getString("alterType") : "notify";
                        boolean isOpen = params.has("isOpen") ? params.getBoolean("isOpen") : false;
                        String cookie = getString(params, "cookie", "");
                        String type = getString(params, "type", "");
                        // Hands over to the public overload, still on the UI thread, which takes
                        // over all replies.
                        downloadFile(url, title, alterType, cookie, type, isOpen, callbackContext);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callbackContext.error(e.toString());
                    }
                }
            }
        });

    }

    /**
     * 拨打电话
     * {phoneNumber:"电话号码",callType:"1:系统拨号盘进行拨号"}
     *
     * @param params
     * @param callbackContext
     */
    private void callPhone(JSONObject params, CallbackContext callbackContext) {
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (params != null) {
                    try {
                        String phoneNumber = params.getString("phoneNumber");
                        // callType is also read with getString, so it must be present; only
                        // JSONException is caught here.
                        String callType = params.getString("callType");
                        // A blank number does nothing and sends no reply; a started call does not
                        // send success either.
                        if (StringUtils.isNotBlank(phoneNumber)) {
                            // "1" opens the dialer with the number filled in for the user to
                            // press; any other value places the call directly through
                            // callPhone(String).
                            if (StringUtils.isNotBlank(callType) && callType.equals("1")) {
                                callPhoneToPanel(phoneNumber);
                            } else {
                                callPhone(phoneNumber);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callbackContext.error(e.toString());
                    }
                }

            }
        });
    }

    /**
     * 拉起app
     * {appUrl:"包名",appDownUrl:"不存在app时，下载app的url",param:传给app的参数，key:String,value:String}
     *
     * @param params
     * @param callbackContext
     */
    private void openApp(JSONObject params, CallbackContext callbackContext) {
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (params != null) {
                    String appUrl = getString(params, "appUrl");
                    String appDownUrl = getString(params, "appDownUrl");
                    JSONObject paramAppUrl = getJSONObject(params, "param");
                    if (StringUtils.isNotBlank(appUrl)) {
                        // appUrl is a package name; getLaunchIntentForPackage returns null when
                        // that package is not installed or has no launcher activity, and the
                        // download address is then opened instead.
                        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(appUrl);
                        if (intent != null) {
                            // Every entry of param is copied into the launch intent as a string
                            // extra through getParamBundle.
                            intent.putExtras(getParamBundle(paramAppUrl));
                            activity.startActivity(intent);
                        } else {
                            openSystemWebPage(activity, appDownUrl);
                        }
                        // Success is sent whether the app was launched or the download page was
                        // opened.
                        callbackContext.success();
                    } else {
                        callbackContext.error("appUrl不能为空");
                    }
                }
            }
        });

    }

    /**
     * 华为会议平板白板
     * {packageName:"包名",activityName:"启动的activity的名字"}
     *
     * @param params
     * @param callbackContext
     */
    private void openHuaweiWhiteboard(JSONObject params, CallbackContext callbackContext) {
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (params != null) {
                    try {
                        // Acts on only two device model strings: "maxhub" shows a toast telling
                        // the user to swipe up from the bottom, and "IdeaHub" starts the
                        // whiteboard activity. Other models do nothing, and no branch sends
                        // success.
                        if ("maxhub".equals(SystemUtils.getDeviceModel())) {
                            ToastUtils.toast(cordova.getActivity(), "请从屏幕下方上滑打开白板");
                        } else if ("IdeaHub".equals(SystemUtils.getDeviceModel())) {
                            String packageName = params.getString("packageName");
                            String activityName = params.getString("activityName");
                            Intent intent = new Intent();
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("EXTRA_WB_FLAG_SHOW_ANIMATE", true);
                            intent.setClassName("com.huawei.cp", "com.huawei.cp.whiteboard.WhiteboardActivity");
                            intent.putExtra("com.huawei.cp.android.START_ACTIVITY_CHECK", true);
                            // The package and activity named in params are passed as extras for
                            // the whiteboard activity to open.
                            intent.putExtra("EXTRA_WB_FLAG_OPEN_PACKAGE", packageName);
                            intent.putExtra("EXTRA_WB_FLAG_OPEN_CLASS", activityName);
                            activity.startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callbackContext.error(e.toString());
                    }

                }
            }
        });
    }

    /**
     * 获取版本号versionName和versionCode
     *
     * @param params
     * @param callbackContext
     */
    private void getVersionNameAndCode(JSONObject params, CallbackContext callbackContext) {
        // Runs on the calling thread and replies with a JSON string such as
        // {"versionName":"1.2.0","versionCode":12}.
        PackageManager pm = activity.getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_ACTIVITIES);
            String versionName = pi.versionName;
            int versionCode = pi.versionCode;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("versionName", versionName);
            jsonObject.put("versionCode", versionCode);
            callbackContext.success(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error(e.toString());
        }
    }

    /**
     * 保存base64图片,params:{base64,fileName,mimetype}
     *
     * @param params
     * @param callbackContext
     */
    private void saveBase64Image(JSONObject params, CallbackContext callbackContext) {
        // Not wrapped in try: success is sent right after saveBase64 returns, with whatever result
        // that call had.
        String base64 = getString(params, "base64");
        String fileName = getString(params, "fileName");
        String mimetype = getString(params, "mimetype");
        BlobFileUtils.saveBase64(cordova.getActivity(), fileName, base64, mimetype);
        callbackContext.success();
    }

    /**
     * 打开网页
     * {url:"网址",title:"名称",showTitleBar:true,是否显示标题栏,
     * orientation:屏幕方向}
     *
     * @param params
     * @param callbackContext
     */
    private void openWebPage(JSONObject params, CallbackContext callbackContext) {
        try {
            // url is required; title defaults to "", showTitleBar to true and orientation to "".
            // openWindow sends the success reply.
            String url = params.getString("url");
            String title = params.has("title") ? params.getString("title") : "";
            boolean showTitleBar = params.has("showTitleBar") ? params.getBoolean("showTitleBar") : true;
            String orientation = params.has("orientation") ? params.getString("orientation") : "";
            openWindow(url, title, showTitleBar, orientation);
        } catch (JSONException e) {
            e.printStackTrace();
            callbackContext.error(e.toString());
        }

    }

    /**
     * 打开视频H5页面
     * {url:"网址"}
     *
     * @param params
     * @param callbackContext
     */
    private void openFuShengVideoWebViewActivity(JSONObject params, CallbackContext callbackContext) {
        try {
            // url is required; a missing key is reported as an error, otherwise the overload
            // replies with success.
            String url = params.getString("url");
            openFuShengVideoWebViewActivity(url);
        } catch (JSONException e) {
            e.printStackTrace();
            callbackContext.error(e.toString());
        }

    }

    /**
     * 解除绑定
     */
    private void unbindTrusfort() {
        // 解绑Vpn
        BIApplication.mConnectionManager.close(cordova.getActivity(), null);
        // Clears both session and persistent cookies from the X5 CookieManager so the next login
        // starts without the old session.
        CookieManager.getInstance().removeSessionCookie();
        CookieManager.getInstance().removeAllCookie();
        // The web view cache is cleared on the UI thread, as WebView calls must be made there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.clearCache();
            }
        });
        // 把用户名和密码清除掉
        SharedPreferencesUtil.putData("sdp_password", "");
        SharedPreferencesUtil.putData("sdp_name", "");
        try {
            // The login activity is looked up by name at run time; if the class is absent, the
            // exception is only printed, nothing is started and the current activity stays open.
            Class clazz = Class.forName("com.dalvaro.mobileplatform.VPNLoginActivity");
            Intent intent = new Intent();
            intent.setClass(cordova.getActivity(), clazz);
            cordova.getActivity().startActivity(intent);
            // Finishing after starting the login screen removes the current page from the back
            // stack.
            cordova.getActivity().finish();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 拨打电话
     *
     * @param phoneNum 电话号码
     */
    public void callPhone(String phoneNum) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:" + phoneNum);
        intent.setData(data);
        // From API 23, CALL_PHONE is a runtime permission; if it is not yet granted, it is
        // requested with code 11111 and this method returns without placing the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(cordova.getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 11111);
                return;
            }
        }

        activity.startActivity(intent);
    }

    /**
     * 拨打电话（跳转到拨号面板，用户手动点击拨打）
     *
     * @param phoneNum 电话号码
     */
    public void callPhoneToPanel(String phoneNum) {
        // ACTION_DIAL only opens the dialer with the number filled in, so no permission is needed
        // and the user presses call.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + phoneNum);
        intent.setData(data);
        activity.startActivity(intent);
    }


    private void openSystemWebPage(Context context, String value) {
        // A blank address does nothing, so openApp with a missing app and no download URL still
        // reports success.
        if (!StringUtils.isBlank(value)) {
            Uri data = Uri.parse(value);
            if (null != data) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // ACTION_VIEW lets the system choose a handler for the URI, such as a browser for
                // an http address.
                intent.setData(data);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Converts each top-level key of param into a string extra.
     */
    private Bundle getParamBundle(JSONObject param) {
        Iterator<String> it = param.keys();
        Bundle b = new Bundle();
        while (it.hasNext()) {
            String key = it.next();
            String value = getString(param, key);
            b.putString(key, value);
        }
        return b;
    }

    /**
     * Limits notify-mode downloads to one at a time; it is set before the request starts and
     * cleared in onFinish and onFailure. Dialog-mode downloads are not counted.
     */
    private boolean downloading = false;

    public void downloadFile(String url, final String fileName, final String alterType, String cookie, final String type, final boolean isOpen, final CallbackContext callbackContext) {
        final DownloadNotifyUtil downloadNotifyUtil = new DownloadNotifyUtil();
        // Current milliseconds cast to int keep only the low 32 bits, giving each download its own
        // notification id in practice.
        final int notifyId = (int) System.currentTimeMillis();
        String filePath = BiConfig.getFilePath();
        // Rejects names that leave the download folder: "a/b.pdf" passes, while "../x.pdf", "" and
        // "." fail, and the reply is an error.
        if (!isInsideDir(filePath, fileName)) {
            callbackContext.error("文件名无效");
            return;
        }
        // With isOpen, an existing file of the same name in the download folder is opened and its
        // path returned without downloading again; without isOpen, it is always downloaded.
        if (isOpen) {
            FileUtils.createOrExistsDir(filePath);
            String path = filePath + File.separator + fileName;
            final File file = new File(path);
            if (FileUtils.isFileExists(file)) {
                FileOpenUtils.openFile(file, cordova.getActivity());
                callbackContext.success(path);
                return;
            }
        }

        if ("notify".equals(alterType)) {
            // While another notify download runs, the user only sees a toast and the page gets no
            // reply for this call.
            if (downloading) {
                ToastUtils.toastOnUi(cordova.getActivity(), "已有下载任务进行中，请稍后再试！");
                return;
            }
            downloading = true;
            // Shows the download notification on channel "1" with the file name; inProgress and
            // onFinish later update it through the same downloadNotifyUtil.
            downloadNotifyUtil.showNotifi(activity, "1", "下载文件通道", notifyId, fileName);
        } else {
            //使用dialog对话框显示下载进度
            if (handler == null) {
                // Built once on the main looper so progress() touches the dialog on the UI thread;
                // it is reused until onFinish sets handler back to null.
                handler = new Handler(cordova.getActivity().getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if (msg.what == 10001) {
                            Bundle data = msg.getData();
                            long currentSize = data.getLong("currentSize");
                            long totalSize = data.getLong("totalSize");
                            // Turns bytes into a fraction, e.g. 512000 of 2048000 gives 0.25,
                            // shown as 25.00%; a totalSize of 0 gives Infinity or NaN.
                            progress((float) ((currentSize * 1.0d) / totalSize));
                        }
                    }
                };
            }

            showLoading();

        }

        Map<String, String> map = new HashMap<String, String>();
        // A Cookie header is sent only when the page supplied a non-blank cookie.
        if (StringUtils.isNotBlank(cookie)) {
            map.put("Cookie", cookie);
        }
        HttpPhManager.downloadFile(map, url, fileName, new DownloadListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void inProgress(int progress, long currentSize, long totalSize) {
                if ("notify".equals(alterType)) {
                    // When the reported percent is 0, it is recomputed from bytes: 300 of 1200
                    // gives (300*100)/1200 = 25.
                    if (progress == 0) {
                        progress = (int) ((currentSize * 100) / totalSize);
                    }
                    // Values of 100 and above are not pushed here; the final 100 is set in
                    // onFinish along with the file path.
                    if (progress < 100) {
                        downloadNotifyUtil.update(progress);
                    }
                } else {
                    // Progress is dropped once the activity is finishing or destroyed (isDestroyed
                    // exists from API 17), so no messages are posted for a closed page.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && (activity.isDestroyed() || activity.isFinishing())) {
                        return;
                    }
                    if (handler != null) {
                        Message msg = new Message();
                        msg.what = 10001;
                        Bundle bundle = new Bundle();
                        bundle.putLong("currentSize", currentSize);
                        bundle.putLong("totalSize", totalSize);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                }
            }

            @Override
            public void onFinish(String obj) {
                Log.i("showNotifi", "" + obj);
                callbackContext.success(obj);

                if ("notify".equals(alterType)) {
                    downloading = false;
                    downloadNotifyUtil.update(100, obj);
                } else {
                    dismiss();
                    if (handler != null) {
                        // Dropping the handler makes the next dialog download build a new one
                        // bound to the current activity.
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }
                }
                File file = new File(obj);
                if (isOpen && FileUtils.isFileExists(file)) {
                    FileOpenUtils.openFile(file, cordova.getActivity());
                }
                // For type "img", a media-scanner broadcast is sent so the saved file appears in
                // the gallery.
                if ("img".equals(type)) {
                    // 最后通知图库更新
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri uri = Uri.fromFile(file);
                    intent.setData(uri);
                    cordova.getActivity().sendBroadcast(intent);
                }
            }

            @Override
            public void onFailure(String obj) {
                // On failure, notify mode clears the busy flag and marks the notification with -1;
                // dialog mode only closes the dialog and keeps the handler for the next download.
                callbackContext.error(obj);
                if ("notify".equals(alterType)) {
                    downloading = false;
                    downloadNotifyUtil.update(-1, "");
                } else {
                    dismiss();
                }
            }
        });
    }

    /**
     * Canonicalizes both paths, resolving ".." and symlinks, then walks up the target's parents;
     * the result is true only when one of them equals the base folder. A null name or an
     * IOException gives false, and a null dir is treated as "".
     */
    private static boolean isInsideDir(String dir, String name) {
        if (name == null) {
            return false;
        }
        try {
            File base = new File(dir == null ? "" : dir).getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            for (File f = target.getParentFile(); f != null; f = f.getParentFile()) {
                if (f.equals(base)) {
                    return true;
                }
            }
            return false;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Shared by all dialog-mode downloads of this plugin instance; it is created in downloadFile
     * and cleared in onFinish.
     */
    private Handler handler;
    private SweetAlertDialog loadingDialog;

    /**
     * Reuses a dialog that is already showing; otherwise a new non-cancelable progress dialog
     * titled "Loading" is created and shown on the UI thread.
     */
    private void showLoading() {
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        return;
                    }
                    loadingDialog = new SweetAlertDialog(cordova.getActivity(), SweetAlertDialog.PROGRESS_TYPE);
                    loadingDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                    loadingDialog.setTitleText("Loading");
                    loadingDialog.setCancelable(false);
                    loadingDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Takes a fraction from 0 to 1 and updates the title only while the dialog is showing, e.g.
     * 0.4567 becomes "下载进度：45.67%".
     */
    public void progress(float progress) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.setTitleText("下载进度：" + String.format("%.2f", progress * 100) + "%");
        }

    }

    /**
     * Dismissal is posted to the UI thread because download callbacks may arrive on another
     * thread.
     */
    private void dismiss() {
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    public void openWindow(String url, String title, boolean showTitleBar, String screenOrientation) {
        Intent intent = new Intent(cordova.getActivity(), WebViewNormalActivity.class);
        intent.putExtra(WebViewNormalActivity.WEB_URL, url);
        intent.putExtra(WebViewNormalActivity.TITLE, title);
        intent.putExtra(WebViewNormalActivity.SCREEN_ORIENTATION, screenOrientation);
        intent.putExtra(WebViewNormalActivity.SHOW_TITLE_BAR, showTitleBar);
        // Started for a result with REQ_WEB, so this plugin receives the result; success is sent
        // as soon as the page starts, not when it closes.
        cordova.startActivityForResult(this, intent, REQ_WEB);
        callbackContext.success();
    }

    public void openFuShengVideoWebViewActivity(String url) {
        Intent intent = new Intent(activity, FuShengVideoWebViewActivity.class);
        intent.putExtra(FuShengVideoWebViewActivity.WEB_URL, url);
        // Started with plain startActivity, so no result comes back to this plugin; the reply goes
        // through the shared callbackContext field.
        activity.startActivity(intent);
        callbackContext.success();
    }
}
