/*
 * Exposes image and video picking and file upload to the web layer as a Cordova plugin. execute
 * stores the action, callback context and limit count in fields, then either opens a picker on the
 * UI thread or uploads the given paths at once. Picker results arrive later through takeSuccess or
 * takeCancel, which the hosting BaseActivity calls because pluginInitialize registers this
 * instance with it. Both read the stored fields, so a newer execute call replaces the context that
 * an earlier pending picker would answer. Uploads go through HttpPhManager and answer with the
 * per-file results or an error message.
 */
package com.bi.mobile.plugins.imageVideoPicker;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.bi.mobile.activity.BaseActivity;
import com.bi.mobile.dream_http.entity.upload.UploadBackEntity;
import com.bi.mobile.dream_http.entity.upload.UploadResult;
import com.bi.mobile.dream_http.service.HttpPhManager;
import com.bi.mobile.http.api.service.HttpCallback;
import com.bi.mobile.plugins.imageVideoPicker.videoPicker.DefineImagePicker;
import com.bi.mobile.plugins.imageVideoPicker.videoPicker.GlideLoader;
import com.bi.mobile.plugins.phone.MPhotoPlugin;
import com.torronex.hybridmobilelib.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.base.BaseCordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageVideoPickerPlugins extends BaseCordovaPlugin implements ImagePickerCallback {

    public static final String TAG = MPhotoPlugin.class.getSimpleName();

    CallbackContext callbackContext;
    /**
     * Action of the latest execute call, which takeSuccess reads to decide whether picked files
     * are uploaded before answering.
     */
    private String method = "";
    PopupWindow popupWindow;
    /**
     * optInt yields 0 when limitCount is absent, and execute treats 0 as "use the default".
     */
    private int limitCount;

    @Override
    protected void pluginInitialize() {
        // The cast below requires the hosting activity to be a BaseActivity, and registering this
        // instance there is what routes picker results back to takeSuccess and takeCancel.
        super.pluginInitialize();
        ((BaseActivity) cordova.getActivity()).setImagePickerPluginCallback(this);
    }

    @Override
    public void execute(String action, JSONObject args, CallbackContext callbackContext) throws JSONException {
        this.callbackContext = callbackContext;
        this.method = action;
        this.limitCount = args.optInt("limitCount");
        if ("choicePictures".equals( action )) {
            // For pictures, 0 or anything above 9 becomes 9. For example, 12 gives 9 and 5 stays
            // 5, while negative values pass through unchanged.
            if (limitCount == 0 || limitCount > 9) {
                limitCount = 9;
            }
            // The picker is started from runOnUiThread so the activity launch happens on the main
            // thread, and the result returns to BaseActivity under REQUEST_PICK_IMAGE.
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DefineImagePicker.getInstance().setTitle("图片").showCamera(true).showImage(true).showVideo(false).
                            setMaxCount(limitCount).setImageLoader(new GlideLoader()).start(cordova.getActivity(), BaseActivity.REQUEST_PICK_IMAGE);
                }
            });
        } else if ("choiceVideos".equals( action )) {
            // For videos the same check falls back to 1, so both 0 and 15 become 1.
            if (limitCount == 0 || limitCount > 9) {
                limitCount = 1;
            }
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DefineImagePicker.getInstance().setTitle("视频").showCamera(true).showImage(false).showVideo(true).
                            setMaxCount(limitCount).setImageLoader(new GlideLoader()).start(cordova.getActivity(), BaseActivity.REQUEST_PICK_VIDEO);
                }
            });
        } else if ("choiceVideosAndUpload".equals( action )) {
            // This opens the same picker as choiceVideos. The difference shows only in
            // takeSuccess, which uploads the chosen files because method holds this action.
            if (limitCount == 0 || limitCount > 9) {
                limitCount = 1;
            }
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DefineImagePicker.getInstance().setTitle("视频").showCamera(true).showImage(false).showVideo(true).
                            setMaxCount(limitCount).setImageLoader(new GlideLoader()).start(cordova.getActivity(), BaseActivity.REQUEST_PICK_VIDEO);
                }
            });
        } else if ("upload".equals(action)) {
            // getJSONArray throws JSONException when fileList is missing, and that exception
            // leaves execute. Each entry must be an object with a path string, or getString throws
            // as well.
            JSONArray fileList = args.getJSONArray("fileList");
            List<String> filePathList = new ArrayList<>();
            if (fileList != null && fileList.length()>0) {
                for (int i=0; i<fileList.length(); i++) {
                    JSONObject obj = (JSONObject) fileList.get(i);
                    filePathList.add(obj.getString("path"));
                }
            }
            // An empty fileList still reaches upload with an empty list.
            upload(filePathList, callbackContext);

        }

    }

    @Override
    public void takeSuccess(List<String> filePathList) {
        // A null or empty selection answers the stored context with an error message.
        if (filePathList != null && filePathList.size()>0) {
            JSONArray arr = new JSONArray();
            for (String a:filePathList) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("path", a);
                    arr.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // For choiceVideosAndUpload the raw paths are uploaded and the upload outcome answers
            // the call. Other actions return the array of objects holding path.
            if ("choiceVideosAndUpload".equals(method)) {
                upload(filePathList, callbackContext);
            } else {
                callbackContext.success(arr);
            }

        } else {
            callbackContext.error("选择失败");
        }

    }

    @Override
    public void takeCancel() {
        // Cancelling answers through error, so the caller's failure callback runs.
        callbackContext.error("取消选择");
    }
    private void upload(List<String> filePathList, final CallbackContext callbackContext) {
        // The callback answers the context passed in, not the field, so a later execute call
        // cannot redirect this upload's reply.
        HttpPhManager.uploadFiles(filePathList, new HttpCallback<UploadBackEntity>() {
            @Override
            public void success(UploadBackEntity uploadBackEntity) {

                // A null or unsuccessful response gives an error. A success with results gives an
                // array of each result's getJsonObject, and a success without results gives a
                // plain message string.
                if (uploadBackEntity!= null && uploadBackEntity.isSuccess()) {

                    List<UploadResult> uploadResults = uploadBackEntity.getData();
                    if (uploadResults!=null && uploadResults.size()>0) {
                        JSONArray array = new JSONArray();

                        for (int  i=0; i<uploadResults.size(); i++) {
                            array.put(uploadResults.get(i).getJsonObject());
                        }
                        callbackContext.success(array);
                    } else {
                        callbackContext.success("上传成功");
                    }


                } else {
                    callbackContext.error("上传失败");
                }


            }

            @Override
            public void fail(HttpError httpError) {

                // A transport failure passes the HttpError's message to the caller.
                callbackContext.error(httpError.getErrorMsg());


            }
        });
    }



    /**
     * Inflates popup_noneffect into a focusable popup, full width by content height. Outside
     * touches do not dismiss it, and it is shown centred over the decor view.
     */
    private void showAnimation() {
        final LayoutInflater inflater = (LayoutInflater) cordova.getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.popup_noneffect, null, false);
        popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
        popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(false);
        // Anchor the popup to the activity's decor view, centered on screen
        View rootview = cordova.getActivity().getWindow().getDecorView();
        popupWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
    }

}
