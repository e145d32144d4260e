package com.bi.mobile.dream_http.entity.upload;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务端保存的一个文件
 */
public class UploadResult {
    public String fileName;
    public String url;
    public long size;

    public JSONObject getJsonObject() {
        JSONObject object = new JSONObject();
        try {
            object.put("fileName", fileName);
            object.put("url", url);
            object.put("size", size);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
