/*
 * Stores and reads single values in the private preference file yanhua_sp. The typed
 * SharedPreferences call is chosen from the runtime class of the value or of the default.
 */
package cn.com.calrezo.patient.yanhuatalk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences wrapper. A value is stored and read back with the type of the value (put) or
 * of the default (get): String, Boolean, Integer, Long or Float.
 */
public class SPUtil {
    public static final String FILE_NAME = "yanhua_sp";

    public static void put(String key, Object value, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Any other type is stored as its text, so a Double 1.5 becomes the String "1.5" and
            // must be read back with a String default; a null value stores null, which removes the
            // key.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply writes to disk in the background and reports no failure; get sees the new value at
        // once because the change is made in memory first.
        editor.apply();
    }

    /**
     * A key read with a default of a different type than it was stored with throws
     * ClassCastException, for example a key put as Integer and read with a Long default.
     */
    public static Object get(String key, Object defaultValue, Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        }
        // A missing key with a null default gives null; callers cast the result to the type of
        // their default.
        return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
    }
}
