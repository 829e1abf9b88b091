/*
 * Wraps one remote BLE peripheral, identified by its MAC address. connect() creates a
 * BleDeviceConnect, runs its execute() through the manager's update loop and arms a 7 s timeout,
 * while the shared deviceGattCallback receives the system's GATT events. Those events are
 * re-posted onto the update loop when its postNeeded() asks, and there connection changes, service
 * discovery and incoming characteristic data are handled and passed to the BleNativeDevice picked
 * from the device name. Events for the app's BleDeviceCallback (services ready, disconnect,
 * connect error) go through the main update loop instead. mDeviceState is the state that
 * execute(), the timeout and the disconnect path all read or write.
 */
package com.meldetia;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import com.meldetia.NativeDevice.BleNativeDevice;

/**
 * 蓝牙设备类， 包括功能有：连接
 */
public class BleDevice {
	/** 蓝牙设备连接过程中的状态 */
	public enum ConnectResultState {
		/** 尝试连接成功 */
		TryConnectingSuccessful,
		/** 尝试连接状态被拒绝，已经在连接 */
		AlreadyConnecting,
		/** 尝试连接状态被拒绝，已经完成连接 */
		AlreadyConnected,
		/** 尝试连接失败 */
		TryConnectFailed,
	}

	/** 蓝牙设备的连接状态 */
	public enum DeviceConnectState {
		/** 发现到的 */
		Discovered,
		/** 正在连接 */
		Connecting,
		/** 已连接 */
		Connected,
		/** 断开连接 */
		Disconnect,
		/** 连接失败 */
		ConnectFailed,
	}
	
	/**
	 * 设备回调
	 */
	public interface BleDeviceCallback {
		
		/** 即将连接  */
		void onConnect(BleDevice bleDevice);
		
		/** 链接失败  */
		void onConnectError(BleDevice bleDevice,String error);
		
		/** 断开连接  */
		void onDisconnect(BleDevice bleDevice);
		/** 成功连接，获取servece  */
		void onGetServices(BleDevice bleDevice);
	}


	private String TAG = "BLE_MY_DEVICE";
	/**
	 * Starts as Discovered. connectExecute moves it to Connecting or ConnectFailed, the GATT state
	 * handler to Connecting or Connected, and disconnect() to Disconnect. BleDeviceConnect.execute
	 * reads it to turn away a second connect.
	 */
	protected DeviceConnectState mDeviceState = DeviceConnectState.Discovered;
	/**
	 * Only read through shouldUseAutoConnect(), whose value BleDeviceConnect.execute passes to
	 * connectGatt as autoConnect.
	 */
	private boolean mShouldUseAutoConnect = false;
	long mDeviceSearchDate; 		// 蓝牙设备扫描获取到的时间
	
	private BleDeviceConnect mDeviceConnect; 				 	// 连接
	private BleNativeDevice mNativeDevice; 						// native 设备
	private BleDeviceManager mDeviceManager; 					// device 管理类
	private String mMacAddress; 								// 唯一值，用于判断是否是同一设备
	/**
	 * Reset to 3 by every connect() and decremented by every reConnect().
	 */
	private int mReconnectCount = 3; 							// 设备重新连接次数
	/**
	 * Set by connect() or setDeviceCallback(). onServicesDiscovered calls it without a null check,
	 * so it must be set before services arrive.
	 */
	BleDeviceCallback mDeviceCallback = null; 					// 获取servece 数据回调 
	
	public BleNativeDevice getNativeDevice() {
		return mNativeDevice;
	}


	public String getDeviceName(){
		// The BluetoothDevice is resolved from the MAC on each call, and getName() may return null
		// when the system has no name for it.
		BluetoothDevice bluetoothDevice = getBluetoothDevice();
		return bluetoothDevice.getName();
	}


	/**
	 * 返回蓝牙发现时间
	 */
	public long getDeviceSearchDate(){
		return this.mDeviceSearchDate;
	}
	
	/**
	 * 设置发现时间
	 */
	public void setDeviceDate(long date){
		this.mDeviceSearchDate = date;
	}

	/** 唯一标识，保证每个蓝牙设备唯一 */
	public String getMacAddress() {
		return mMacAddress;
	}


	/** 返回蓝牙设备 */
	public BluetoothDevice getBluetoothDevice() {
		// Builds the BluetoothDevice from the stored MAC through the manager's adapter.
		// mDeviceManager must be set, which the no-argument constructor does not do.
		BluetoothDevice bluetoothDevice = mDeviceManager.getBluetoothAdapter().getRemoteDevice(mMacAddress);
		return bluetoothDevice;
	}


	public DeviceConnectState getDeviceState() {
		return mDeviceState;
	}



	public void setNativeDeviceCallback(BleNativeDevice.BleNativeDeviceCallback deviceCallback){
		// mNativeDevice is null when the constructor found no device name.
		mNativeDevice.setNativeDeviceCallback(deviceCallback);
	}


	public BleDeviceConnect getDeviceConnect() {
		return mDeviceConnect;
	}

	public BleDevice(){}

	
	/**
	 * 蓝牙设备
	 * @param deviceManager 设备管理类
	 * @param macAddress	唯一值，用于判断是否是同一设备
	 */
	public BleDevice(BleDeviceManager deviceManager, String macAddress) {
		// Holding the BleDeviceManager class lock serializes construction with any other code that
		// locks on that class.
		synchronized (BleDeviceManager.class) {
			 mMacAddress = macAddress;
			 mDeviceManager = deviceManager;
	 
			// A null name leaves mNativeDevice unset and is passed to uhOh. Otherwise
			// BleNativeDevice.getNativeDevice chooses the device-specific handler from the name.
			String deviceName = mDeviceManager.getBluetoothAdapter().getRemoteDevice(mMacAddress).getName();
	
			// 一些常见的错误
			if (deviceName == null) {
				mDeviceManager.uhOh(this,"device no name");
			} else {
				// 通过设备名字来区分不同的蓝牙设备
				mNativeDevice = BleNativeDevice.getNativeDevice(deviceName, this, mDeviceManager);
			}
		}
	}
	

	/**
	 * Passed to connectGatt in BleDeviceConnect.execute. The system calls it on its own thread, so
	 * each handler that touches state first checks postNeeded().
	 */
	public BluetoothGattCallback deviceGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
			// 当服务连接状态改变时回调
			// status 为BluetoothGatt#GATT_SUCCESS时，表面成功获取。newState 为连接状态
			super.onConnectionStateChange(gatt, status, newState);
			Log.i(TAG,"接收到蓝牙状态: " + status +" "+newState);
			// Runs the handler through the update loop when postNeeded() says so, otherwise
			// directly on the calling thread.
			if (postNeeded()) {
				post(new Runnable() {
					@Override public void run() {
						onConnectionStateChange_mainThread(gatt, status, newState);
					}
				});
			}
			else {
				onConnectionStateChange_mainThread(gatt, status, newState);
			}
		}

		@Override
		public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
			super.onServicesDiscovered(gatt, status);
			Log.i(TAG,"找到服务:" + gatt.getDevice().getBondState());
			// 当发现蓝牙设备服务时回调
			if (postNeeded()) {
			post(new Runnable() {
				@Override public void run() {
					mNativeDevice.onServicesDiscovered_mainThread(gatt, status);
					}
				});
			}
			else {
				mNativeDevice.onServicesDiscovered_mainThread(gatt, status);
			}

			// The app's onGetServices goes to the main loop, and only when the services were
			// obtained. The native device's own handling goes to the update loop.
			if (status != BluetoothGatt.GATT_SUCCESS) {
				return;
			}
			if (postMainThreadNeeded()) {
				postMainThread(new Runnable() {
					@Override
					public void run() {
						// No null check here: mDeviceCallback must already be set by connect() or
						// setDeviceCallback().
						mDeviceCallback.onGetServices(getSelfDevice());
					}
				});
			}else{
				mDeviceCallback.onGetServices(getSelfDevice());
			}
		}

		@Override
		public void onCharacteristicRead(final BluetoothGatt gatt,
				final BluetoothGattCharacteristic characteristic, final int status) {
			super.onCharacteristicRead(gatt, characteristic, status);
			Log.d(TAG,"接收到信息");
			Log.d(TAG,characteristic.toString());
			characteristic.getValue();
			characteristic.getUuid();
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			super.onCharacteristicWrite(gatt, characteristic, status);
			Log.d(TAG,"写信息成功");
		}

		@Override
		public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
			super.onCharacteristicChanged(gatt, characteristic);
			Log.i(TAG,"接收到信息" + Bytes2HexString(characteristic.getValue(),0,characteristic.getValue().length));
			// Builds a separate read-only characteristic holding the received UUID and value. That
			// object, not the stack's own, is what receiveData gets.
			final BluetoothGattCharacteristic tempCharacteristic = new BluetoothGattCharacteristic
					(characteristic.getUuid(), BluetoothGattCharacteristic.PROPERTY_READ, 0);
			tempCharacteristic.setValue(characteristic.getValue());
			if (postNeeded()) {
				post(new Runnable() {
					@Override public void run() {
						mNativeDevice.receiveData(tempCharacteristic);
					}
				});
			}
			else {
				mNativeDevice.receiveData(tempCharacteristic);
			}
		}

		@Override
		public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			super.onDescriptorRead(gatt, descriptor, status);
			Log.i(TAG,"onDescriptorRead status:"+status);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt,
									  BluetoothGattDescriptor descriptor, int status) {
			super.onDescriptorWrite(gatt, descriptor, status);
			Log.i(TAG,"onDescriptorWrite status:"+status);
			// Only a successful descriptor write is passed on to the native device.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				mNativeDevice.setIsGetWriteDescription(gatt,true);
			}
		}

		@Override
		public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
			super.onReliableWriteCompleted(gatt, status);
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			super.onReadRemoteRssi(gatt, rssi, status);
		}
	};


	/** 重新连接 */
	public void reConnect() {
		// Counts the attempt down, then reconnects through execute(), which does nothing new for a
		// device already Connecting or Connected.
		mReconnectCount--;
		if (postNeeded()) {
			post(new Runnable() {
				@Override public void run() {
					connectExecute();
				}
			});
		}
		else {
			connectExecute();
		}
	}


	private boolean postNeeded()
	{
		return this.mDeviceManager.getUpdateLoop().postNeeded();
	}

	private void post(Runnable runnable)
	{
		UpdateLoop updateLoop = this.mDeviceManager.getUpdateLoop();
		updateLoop.postIfNeeded(runnable);
	}

	private boolean postMainThreadNeeded()
	{
		return this.mDeviceManager.getMainUpdateLoop().postNeeded();
	}

	private void postMainThread(Runnable runnable)
	{
		// Unlike the other post helpers, this one accepts a null manager and then drops the
		// runnable.
		if (this.mDeviceManager == null) {
			return;
		}
		UpdateLoop updateLoop = this.mDeviceManager.getMainUpdateLoop();
		updateLoop.postIfNeeded(runnable);
	}

	/**
	 * 返回自身
	 * @return
	 */
	private BleDevice getSelfDevice() {
		return  this;
	}

	/**
	 * 退出该设备
	 */
	public void disconnect() {
		// Sets Disconnect first, so execute() no longer sees Connected or Connecting. Then it
		// closes the GATT handle and removes this device from the manager. An Error thrown on the
		// way is logged, not rethrown.
		if (this.postNeeded())
		{
			this.post(new Runnable() {
				@Override public void run() {
					try {
						mDeviceState = DeviceConnectState.Disconnect;
						if (mDeviceConnect != null) {
							mDeviceConnect.closeGatt(false);
						}
						mDeviceManager.removeDevice(getSelfDevice());
					} catch (Error error) {
						Log.e(TAG,"crash" + error.toString());
					}
				}
			});
		}
		else
		{
			try {
				mDeviceState = DeviceConnectState.Disconnect;
				if (mDeviceConnect != null) {
					mDeviceConnect.closeGatt(false);
				}
				mDeviceManager.removeDevice(getSelfDevice());
			} catch (Error error) {
				Log.e(TAG,"crash" + error.toString());
			}
		}
	}

	public boolean isNativelyConnected() {
		return this.mDeviceState == DeviceConnectState.Connected;
	}

	public boolean isNativelyConnecting() {

		return this.mDeviceState == DeviceConnectState.Connecting;
	}

	public boolean shouldUseAutoConnect() {
		return mShouldUseAutoConnect;
	}


	/**
	 * Maps the new GATT state onto mDeviceState; STATE_DISCONNECTING matches no branch and is
	 * ignored. Every disconnect tears down through disconnect(), and the app's onDisconnect
	 * follows on the main loop except when gattStatus is 133.
	 */
	private void onConnectionStateChange_mainThread(BluetoothGatt gatt, int gattStatus, int newState) {
		Log.i(TAG, "bond status:" + this.getBluetoothDevice().getBondState());
		if (newState == BluetoothProfile.STATE_DISCONNECTED) {
			disconnect();
			if (gattStatus  == 133) {
				Log.i(TAG, "抢占式失败，不报告上层！");
			}
			else {

				if (postMainThreadNeeded()) {
					final BleDevice device1 = this;
					postMainThread(new Runnable() {
						@Override
						public void run() {
							if (mDeviceCallback != null) {
								mDeviceCallback.onDisconnect(device1);
							}
						}
					});
				} else {
					if (mDeviceCallback != null) {
						mDeviceCallback.onDisconnect(this);
					}
				}
			}

		} else if (newState == BluetoothProfile.STATE_CONNECTING) {
			this.mDeviceState = DeviceConnectState.Connecting;
		} else if (newState == BluetoothProfile.STATE_CONNECTED) {
			this.mDeviceState = DeviceConnectState.Connected;
			// Service discovery starts 200 ms after the connect, on the update loop.
			mDeviceManager.getUpdateLoop().postDelay(new Runnable() {
				@Override
				public void run() {
					executeService(gatt,gattStatus);
				}
			},200);
		}
	}

	private void executeService(BluetoothGatt gatt,int gattStatus){
		// gattStatus comes from the connection event, or is GATT_SUCCESS when called from
		// deviceBonded. A false from discoverServices means the request did not start; results
		// otherwise arrive later in onServicesDiscovered.
		if (gattStatus != BluetoothGatt.GATT_SUCCESS) {
			this.mDeviceManager.uhOh(this,"service status error:" + gattStatus);
		} else {
			if (!gatt.discoverServices()) {
				this.mDeviceManager.uhOh(this,"get service error");
			}
		}
	}

/**
	 * 回调获取service 接口
	 * @param deviceCallback
	 */
	public void setDeviceCallback(BleDeviceCallback deviceCallback){
		this.mDeviceCallback = deviceCallback;
	}
	public void connect(BleDeviceCallback deviceCallback) {

		Log.d(TAG,"开始连接");
			// Creates the BleDeviceConnect once and reuses it on later calls, resets the retry
			// count, then connects on the update loop.
			mDeviceCallback =deviceCallback;
		// 该设备类
			if (mDeviceConnect == null) {
				mDeviceConnect = new BleDeviceConnect(mDeviceManager,this);
			}
			mReconnectCount = 3;
		// 存在线程安全操作
		if (postNeeded()) {
			post(new Runnable() {
				@Override public void run() {
					connectExecute();
				}
			});
		}
		else {
			connectExecute();
		}

		// 7s 蓝牙连接超时
		mDeviceManager.getUpdateLoop().postDelay(new Runnable() {
			@Override
			public void run() {
				if (mDeviceState == DeviceConnectState.Connected) {
					Log.i(TAG,"already connected");
				} else {
					mDeviceManager.uhOh(getSelfDevice(),"connect over time");
					if (mDeviceCallback != null) {
						postMainThread(new Runnable() {
							@Override
							public void run() {
								mDeviceCallback.onConnectError(getSelfDevice(),"连接错误，请重新连接");
							}
						});
					}
				}
			}
		},7000);
	}


	private void connectExecute()
	{
		// AlreadyConnecting leaves the state as it is. TryConnectFailed means connectGatt returned
		// null.
		final ConnectResultState result = mDeviceConnect.execute();
		switch (result)
		{
			case AlreadyConnected: {
				Log.d(TAG,"Already Connected");
				return; // 直接返回
			}
			case AlreadyConnecting: {
				Log.d(TAG,"Try Connecting");
				break;
			}
			case TryConnectingSuccessful: {
				this.mDeviceState = DeviceConnectState.Connecting;
				Log.d(TAG,"Start Connecting");
				break;
			}
			case TryConnectFailed: {
				this.mDeviceState = DeviceConnectState.ConnectFailed;
				Log.i(TAG,"Failed Connecting");
				mDeviceManager.uhOh(this,"connect error");
				break;
			}
		}

	}

	/** 绑定结束后调用 */
	public void deviceBonded(){

		Log.d(TAG,"bond status:" + this.getBluetoothDevice().getBondState());
		Log.d(TAG,"status" + mDeviceState);

		// Restarts service discovery on the existing GATT with a forced GATT_SUCCESS status. This
		// needs connect() to have created mDeviceConnect and a non-null GATT handle.
		if (postNeeded()) {
			post(new Runnable() {
				@Override public void run() {
					executeService(mDeviceConnect.getGatt(),BluetoothGatt.GATT_SUCCESS);
				}
			});
		}
		else {
			executeService(mDeviceConnect.getGatt(),BluetoothGatt.GATT_SUCCESS);
		}
	}


	public static String Bytes2HexString(byte[] b, int start,int len) {
		String ret = "";
		// The loop stops at index len, so len works as an end index. Masking with 0xFF keeps
		// negative bytes positive, and single digits are zero-padded: {0x0A, (byte)0xFF} with
		// start 0, len 2 gives "0AFF".
		for (int i = start; i < len; i++) {
			String hex = Integer.toHexString(b[i] & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			ret += hex.toUpperCase();
		}
		return ret;
	}



	public void forceDisconnect() {
		disconnect();
		// Unlike the GATT-driven path, this always posts onDisconnect whatever the status.
		postMainThread(new Runnable() {
			@Override
			public void run() {
				if (mDeviceCallback != null) {
					mDeviceCallback.onDisconnect(getSelfDevice());
				}
			}
		});
	}

}
