package com.zalsaren.smartonesdk;

/**
 * Events DeviceManager reports to the app: discovery, connection and the Bluetooth state.
 */
public interface DeviceManagerCallback {
    void deviceDiscovered(DeviceInfo deviceInfo);

    void deviceConnected(Device device);

    void deviceDisconnected(Device device);

    void deviceConnectionFailed(DeviceInfo deviceInfo);

    void bluetoothLowEnergieIsNotSupported();

    void bluetoothIsPoweredOFF();

    void accessCoarseLocationPermissionRequired();
}
