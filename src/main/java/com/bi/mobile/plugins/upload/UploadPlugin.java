/*
 * Takes an "upload" call from the web page, gathers the "path" value of each entry in the
 * "fileArray" parameter, and hands the list to HttpPhManager.uploadFiles. The asynchronous result
 * comes back through an HttpCallback, which answers the same CallbackContext with either the
 * uploaded items' JSON, a plain success text, or an error message.
 */
package com.bi.mobile.plugins.upload;

import com.bi.mobile.dream_http.entity.upload.UploadBackEntity;
import com.bi.mobile.dream_http.entity.upload.UploadResult;
import com.bi.mobile.dream_http.service.HttpPhManager;
import com.bi.mobile.http.api.service.HttpCallback;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.base.BaseCordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadPlugin extends BaseCordovaPlugin {

    /**
     * Overwritten by every execute call; the upload path uses the context passed in as a
     * parameter, not this field.
     */
    CallbackContext callbackContext;

    @Override
    public void execute(String action, JSONObject params, CallbackContext callbackContext) throws JSONException {
        this.callbackContext = callbackContext;

        boolean hasError;
        // Only "upload" is accepted; any other action is answered with an invalid-method error and
        // returns before the parameters are read.
        switch (action) {
            case "upload":
                hasError = false;
                break;
            default:
                hasError = true;
                break;
        }

        if (hasError) {
            callbackContext.error(error().setMessage("无效方法[" + action + "]"));
            return;
        }

        JSONArray fileArray = params.getJSONArray("fileArray");
        // An empty array is answered with a file-not-found error and no request is made.
        if (fileArray != null && fileArray.length() > 0) {
            List<String> fileNameList = new ArrayList<>();
            for (int i = 0; i < fileArray.length(); i++) {
                JSONObject jsonObject = fileArray.getJSONObject(i);
                // An entry without "path" throws a JSONException out of execute, so no partial
                // list is uploaded.
                String filePath = jsonObject.getString("path");
                fileNameList.add(filePath);
            }
            upload(fileNameList, callbackContext);
        } else {
            callbackContext.error("文件不存在");
        }
    }

    private void upload(List<String> fileNameList, final CallbackContext callbackContext) {
        HttpPhManager.uploadFiles(fileNameList, new HttpCallback<UploadBackEntity>() {
            @Override
            public void success(UploadBackEntity res) {
                // A null response or one whose isSuccess is false counts as failure even though
                // the HTTP call succeeded.
                if (res != null && res.isSuccess()) {
                    List<UploadResult> data = res.getData();
                    // With result items, the page receives one JSON object per item in server
                    // order; with null or empty data it receives only a success text.
                    if (data != null && data.size() > 0) {
                        JSONArray jsonObjects = new JSONArray();
                        for (int i = 0; i < data.size(); i++) {
                            jsonObjects.put(data.get(i).getJsonObject());
                        }
                        callbackContext.success(jsonObjects);
                    } else {
                        callbackContext.success("上传成功");
                    }
                } else {
                    callbackContext.error("上传失败");
                }
            }

            @Override
            public void fail(HttpError res) {
                callbackContext.error(res.getErrorMsg());
            }
        });
    }
}
