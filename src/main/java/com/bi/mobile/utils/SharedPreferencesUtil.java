/*
 * Writes typed values into a private SharedPreferences file chosen through getInstance.
 */
package com.bi.mobile.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {
    private static SharedPreferencesUtil instance;
    /**
     * This field is static, so putData works without an instance, but getInstance must have run at
     * least once first.
     */
    private static SharedPreferences sp;

    private SharedPreferencesUtil(Context context, String name) {
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static synchronized SharedPreferencesUtil getInstance(Context context, String name) {
        // Each call builds a new instance and rebinds sp to the named file, so later putData calls
        // write to the file named last. The application context is used so that no activity is
        // held.
        instance = new SharedPreferencesUtil(context.getApplicationContext(), name);
        return instance;
    }

    public static void putData(String key, Object value) {
        SharedPreferences.Editor editor = sp.edit();
        // Boolean, Integer, Long and Float keep their types. Anything else is stored as its
        // toString text, and null stores a null string, which removes the key.
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply writes to disk asynchronously and does not report failure.
        editor.apply();
    }
}
