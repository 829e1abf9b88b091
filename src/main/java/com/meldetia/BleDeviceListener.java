/*
 * Receives LE scan results through the pre-Lollipop LeScanCallback. Each discovered device, its
 * RSSI and its raw scan record go to the manager's onDiscoveredFromNativeStack, on the update loop
 * when its postNeeded() asks for that.
 */
package com.meldetia;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

/**
 * 接收蓝牙设备类
 */
public class BleDeviceListener {


	private String TAG = "BLE_DEVICE_LISTENER";
	private BleDeviceManager m_mngr;

	BleDeviceListener(BleDeviceManager mngr_native) {
		m_mngr = mngr_native;
	}


	// 蓝牙扫描接受
	final BluetoothAdapter.LeScanCallback m_scanCallback_preLollipop = new BluetoothAdapter.LeScanCallback()
	{
		// Called by the system on the scanning thread. The parameters are final so the posted
		// Runnable can capture them.
		@Override public void onLeScan(final BluetoothDevice device_native, final int rssi, final byte[] scanRecord)
		{
			// 扫描到设备的回调
			Log.d(TAG,"扫描到蓝牙设备");
			if (postNeeded())
			{
				post(new Runnable() {
					@Override public void run() { onLeScan_mainThread(device_native, rssi, scanRecord); }
				});
			}
			else {
				onLeScan_mainThread(device_native, rssi, scanRecord);
			}
		}
	};


	private boolean postNeeded()
	{
		return m_mngr.getUpdateLoop().postNeeded();
	}

	private void onLeScan_mainThread(BluetoothDevice device_native, int rssi, byte[] scanRecord)
	{
		m_mngr.onDiscoveredFromNativeStack(device_native, rssi, scanRecord);
	}

	private void post(Runnable runnable)
	{
		UpdateLoop updateLoop = m_mngr.getUpdateLoop();
		updateLoop.postIfNeeded(runnable);
	}

}
