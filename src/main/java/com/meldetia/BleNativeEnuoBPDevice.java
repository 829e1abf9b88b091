/*
 * A BleNativeDevice for one blood-pressure device type. It reports its service UUID and notify
 * characteristic through the getDeviceServiceUUID and getNotifyCharacteristicUUID overrides, and
 * keeps the owning BleDevice and manager. It declares the status enum and the callback interface
 * an app implements to receive battery, progress, result and error events. Its post helpers send
 * work to the manager's update loop or main loop, as BleDevice does.
 */
package com.meldetia;

import com.meldetia.NativeDevice.BleNativeDevice;

import java.util.Map;

public class BleNativeEnuoBPDevice extends BleNativeDevice
{
    private String TAG = "BLE_ENUO_RBP_DEVICE";
    /**
     * 16-bit UUIDs expanded with the Bluetooth base UUID: service fc00 with characteristics fca0
     * for sending, fca1 for receiving and fca2 for the setting code.
     */
    public static final String UUID_BTLE_SERVICE = "0000fc00-0000-1000-8000-00805f9b34fb";
    public static final String UUID_BTLE_SETTING_CODE = "0000fca2-0000-1000-8000-00805f9b34fb";
    public static final String UUID_BTLE_SEND = "0000fca0-0000-1000-8000-00805f9b34fb";
    // 接收characteristic的UUID
    public static final String UUID_BTLE_RECEIVE = "0000fca1-0000-1000-8000-00805f9b34fb";
    /**
     * 0x2902 is the standard Client Characteristic Configuration descriptor.
     */
    private String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
    BleDevice mDevice = null;
    BleDeviceManager mDeviceManager = null;
    BleNativeRBPDeviceCallback mDeviceCallback = null;

    /**
     * 血压状态
     */
    public enum BPStatus {
        /** 开始测试 */
        BPStatusStartTest,
        /** 停止测试 */
        BPStatusStopTest,
        /** 开始校零 */
        BPStatusStartZero,
        /** 停止校零 */
        BPStatusStopZero
    }

    public BleNativeEnuoBPDevice(BleDevice device, BleDeviceManager deviceManager) {
        mDevice = device;
        mDeviceManager = deviceManager;
    }


    @Override
    public String getDeviceServiceUUID() {
        return UUID_BTLE_SERVICE;
    }

    @Override
    public String getNotifyCharacteristicUUID() {
        return UUID_BTLE_RECEIVE;
    }


    /**
     * postNeeded, post and postMainThread lock on this object; postMainThreadNeeded does not.
     */
    private synchronized boolean postNeeded(){
        return mDeviceManager.getUpdateLoop().postNeeded();
    }

    private synchronized void post(Runnable runnable)
    {
        UpdateLoop updateLoop = mDeviceManager.getUpdateLoop();
        updateLoop.postIfNeeded(runnable);
    }

    private boolean postMainThreadNeeded()
    {
        return mDeviceManager.getMainUpdateLoop().postNeeded();
    }

    private synchronized void postMainThread(Runnable runnable) {
        UpdateLoop updateLoop = mDeviceManager.getMainUpdateLoop();
        updateLoop.postIfNeeded(runnable);
    }

    /**
     * 血压代理
     */
    public interface BleNativeRBPDeviceCallback extends BleNativeDevice.BleNativeDeviceCallback
    {
        void onPower(BleDevice device, int power);				// 电池电量
        void onStartTest(BleDevice device);						// 开始测试
        /**
         * Progress, result and error values all arrive as string-keyed maps.
         */
        void onProgressValue(BleDevice device, Map<String, String> map);	// 测试过程value
        void onProgressStatus(final BleDevice device, final BPStatus status);  // 测试中过程status
        void onResult(BleDevice device, Map<String, String> map);  // 测试结果
        void onError(BleDevice device, Map<String, String> map);   // 错误
        void onStopTest(BleDevice device);
        void onStopZero(BleDevice device);

    }

}
