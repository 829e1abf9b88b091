// Stand-in for the BluetoothKit library's com.inuker.bluetooth.library.utils.BluetoothLog: its log, handed on to android.util.Log.
package com.inuker.bluetooth.library.utils;

import android.util.Log;

public class BluetoothLog {

    private static final String TAG = "miio-bluetooth";

    public static void v(String msg) {
        Log.v(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
