package com.bi.mobile.config;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import com.bi.mobile.app.BiConfigFeature;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Properties;

/**
 * 读取assets下的配置文件，键为BiConfigFeature字段名的小写
 */
public class PropertyUtil {
    public static Properties initAssetProperties(Context context, String fileName) {
        Properties properties = new Properties();
        try (InputStream in = context.getAssets().open(fileName)) {
            properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e("PropertyUtil", "read " + fileName, e);
            return properties;
        }
        for (Field field : BiConfigFeature.class.getFields()) {
            String value = properties.getProperty(field.getName().toLowerCase(Locale.ROOT));
            if (value == null || !Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            value = value.trim();
            try {
                if (field.getType() == boolean.class) {
                    field.setBoolean(null, Boolean.parseBoolean(value));
                } else if (field.getType() == int.class) {
                    field.setInt(null, value.startsWith("#") ? Color.parseColor(value) : Integer.parseInt(value));
                } else if (field.getType() == String.class) {
                    field.set(null, value);
                }
            } catch (Exception e) {
                Log.e("PropertyUtil", "bad value for " + field.getName() + ": " + value, e);
            }
        }
        return properties;
    }
}
