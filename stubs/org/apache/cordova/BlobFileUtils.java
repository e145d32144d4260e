/*
 * Stand-in for the web container's blob helper (org.apache.cordova): writes a page's base64 data
 * as a file in the app's download folder.
 */
package org.apache.cordova;

import android.content.Context;
import android.util.Base64;

import com.bi.mobile.utils.BiConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BlobFileUtils {
    public static File saveBase64(Context context, String fileName, String base64, String mimetype) {
        String data = base64.contains(",") ? base64.substring(base64.indexOf(',') + 1) : base64;
        File dir = new File(BiConfig.getFilePath());
        dir.mkdirs();
        File file = new File(dir, fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(Base64.decode(data, Base64.DEFAULT));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return file;
    }
}
