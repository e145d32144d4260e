package com.bi.mobile.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.database.Cursor;

import com.bi.mobile.plugins.imageVideoPicker.ImagePickerCallback;
import com.bi.mobile.plugins.imageVideoPicker.videoPicker.DefineImagePicker;
import com.bi.mobile.utils.BiConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CordovaActivity;

/**
 * 插件运行的容器页面
 */
public class BaseActivity extends CordovaActivity {
    public static final int REQUEST_PICK_IMAGE = 1001;
    public static final int REQUEST_PICK_VIDEO = 1002;
    private ImagePickerCallback imagePickerPluginCallback;

    public void setImagePickerPluginCallback(ImagePickerCallback callback) {
        this.imagePickerPluginCallback = callback;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if ((requestCode == REQUEST_PICK_IMAGE || requestCode == REQUEST_PICK_VIDEO) && imagePickerPluginCallback != null) {
            if (resultCode != Activity.RESULT_OK || intent == null) {
                imagePickerPluginCallback.takeCancel();
            } else {
                imagePickerPluginCallback.takeSuccess(pickedPaths(intent));
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    private List<String> pickedPaths(Intent intent) {
        List<Uri> uris = new ArrayList<>();
        ClipData clip = intent.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (intent.getData() != null) {
            uris.add(intent.getData());
        }
        List<String> paths = new ArrayList<>();
        int max = DefineImagePicker.getInstance().getMaxCount();
        for (Uri uri : uris) {
            if (paths.size() >= max) {
                break;
            }
            String path = "file".equals(uri.getScheme()) ? uri.getPath() : copyToFile(uri);
            if (path != null) {
                paths.add(path);
            }
        }
        return paths;
    }

    /**
     * 只能通过ContentResolver读取的内容先复制为文件
     */
    private String copyToFile(Uri uri) {
        String name = "pick_" + System.currentTimeMillis();
        try (Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                name = cursor.getString(0);
            }
        } catch (Exception ignored) {
        }
        File dir = new File(BiConfig.getFilePath(), "picker");
        dir.mkdirs();
        File file = new File(dir, new File(name).getName());
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return file.getAbsolutePath();
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
            return null;
        }
    }
}
