/*
 * Lazily creates one shared instance that holds the application context, and reads the display
 * width from that context's resources.
 */
package cn.com.calrezo.patient.yanhuatalk.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size in pixels.
 */
public class ScreenUtil {
    private static ScreenUtil instance;
    private final Context context;

    private ScreenUtil(Context context) {
        // The application context is kept so the singleton does not hold an Activity for its whole
        // life; the given context is used only when none is returned.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized ScreenUtil getInstance(Context context) {
        if (instance == null) {
            instance = new ScreenUtil(context);
        }
        return instance;
    }

    public int getWidth() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }
}
