// Stand-in for the BluetoothKit library's com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener.
package com.inuker.bluetooth.library.connect.listener;

public abstract class BleConnectStatusListener {

    /** status is Constants.STATUS_CONNECTED or STATUS_DISCONNECTED. */
    public abstract void onConnectStatusChanged(String mac, int status);
}
