/*
 * Builds one BluetoothClient on the application context at the first getClient call, then hands
 * that same instance back on every later call.
 */
package cn.com.calrezo.patient.yanhuatalk;

import com.inuker.bluetooth.library.BluetoothClient;

/**
 * 全局唯一的 BluetoothClient（蓝牙库建议整个应用共用一个）
 */
public class ClientManager {

    private static BluetoothClient mClient;

    public static BluetoothClient getClient() {
        if (mClient == null) {
            synchronized (ClientManager.class) {
                if (mClient == null) {
                    mClient = new BluetoothClient(DocTalkApplication.getInstance());
                }
            }
        }
        return mClient;
    }
}
