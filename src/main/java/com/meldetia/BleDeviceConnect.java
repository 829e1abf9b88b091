/*
 * Makes the GATT connection for one BleDevice and holds the BluetoothGatt handle that results.
 * execute() reads the device's state to avoid a second connect, and otherwise calls connectGatt
 * with the device's shared deviceGattCallback. closeGatt() releases the handle, and getGatt() lets
 * BleDevice rerun service discovery on it.
 */
package com.meldetia;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.util.Log;

public class BleDeviceConnect {

private String TAG = "BLE_DEVICE_CONNECT";
private BleDeviceManager mDeviceManager;
private BluetoothGatt m_gatt;
private BleDevice mDevice;

public BluetoothGatt getGatt() {
	return m_gatt;
}

public BleDeviceConnect(BleDeviceManager deviceManager, BleDevice device)
{
	this.mDeviceManager = deviceManager;
	this.mDevice = device;
}


public BleDevice.ConnectResultState execute() {
	final BleDevice.ConnectResultState state;
	// 已经处于连接
	if (this.mDevice.isNativelyConnected()) {
		Log.d(TAG,"Already connected!");
		state = BleDevice.ConnectResultState.AlreadyConnected;
	} else if (this.mDevice.isNativelyConnecting()) {
		state = BleDevice.ConnectResultState.AlreadyConnecting;
	} else {
		BluetoothDevice bluetoothDevice = this.mDevice.getBluetoothDevice();
		this.m_gatt = bluetoothDevice.connectGatt(this.mDeviceManager.getContext(),
				this.mDevice.shouldUseAutoConnect(), this.mDevice.deviceGattCallback);
		// AlreadyConnected and AlreadyConnecting leave m_gatt untouched; a null from connectGatt
		// becomes TryConnectFailed.
		state = this.m_gatt==null ?
				BleDevice.ConnectResultState.TryConnectFailed:
				BleDevice.ConnectResultState.TryConnectingSuccessful;
	}

	return state;
}

	/** 清除gatt */
public void closeGatt(boolean disconnectAlso) {
	if (m_gatt != null) {
		try {
			m_gatt.close();
		} catch (final NullPointerException e) {
			Log.d(TAG,"关闭出现异常");
		}
		// With the handle cleared, a second closeGatt does nothing and getGatt returns null.
		m_gatt = null;
	}
}

}
