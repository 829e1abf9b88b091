/*
 * Converts JSON text into an instance of a given class through one shared Gson instance.
 */
package cn.com.calrezo.patient.yanhuatalk.widget;

import com.google.gson.Gson;

public class GsonUtil {
    private static final Gson GSON = new Gson();

    public static <T> T jsonToObject(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }
}
