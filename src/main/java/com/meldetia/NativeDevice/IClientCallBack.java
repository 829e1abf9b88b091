/*
 * Listener handed a single boolean: whether Bluetooth is enabled.
 */
package com.meldetia.NativeDevice;

public interface IClientCallBack {
    void onBtState(boolean enabled);
}
