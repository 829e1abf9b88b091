package cn.com.calrezo.patient.yanhuatalk.tools;

import android.os.Environment;

public class Tools {
    /** True when external storage is mounted. */
    public static boolean hasSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
