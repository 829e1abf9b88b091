// Stand-in for the Easemob chat SDK's com.easemob.util.EasyUtils: whether this app's process runs in the foreground.
package com.easemob.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class EasyUtils {

    public static boolean isAppRunningForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        String name = context.getApplicationInfo().processName;
        if (name == null) {
            name = context.getPackageName();
        }
        for (ActivityManager.RunningAppProcessInfo p : processes) {
            if (name.equals(p.processName)) {
                return p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
