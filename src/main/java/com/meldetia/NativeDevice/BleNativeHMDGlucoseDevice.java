/*
 * Drives a glucose meter over BLE GATT. After service discovery it finds the standard Glucose
 * service and its measurement characteristic, then enables notifications by writing the client
 * configuration descriptor. On request it reads the serial-number characteristic of the Device
 * Information service. Each incoming value is split into two-digit hex strings and then joined as
 * a serial number or decoded as a glucose reading. Results reach the callback set by
 * setNativeDeviceCallback, posted to the manager's main loop when needed, and every failure is
 * reported through the manager's uhOh.
 */
package com.meldetia.NativeDevice;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import com.meldetia.BleDevice;
import com.meldetia.BleDeviceManager;
import com.meldetia.UpdateLoop;

import java.util.ArrayList;
import java.util.UUID;

/**
 * 血糖仪设备
 */

public class BleNativeHMDGlucoseDevice extends BleNativeDevice {

    private String TAG = "BLE_ENUO_GLUCOSE_DEVICE";

    /**
     * Standard Glucose Measurement characteristic (0x2A18); notifications are enabled on it.
     */
    public static final String UUID_BTLE_RECEIVE = "00002a18-0000-1000-8000-00805f9b34fb";
    public static final String UUID_BTLE_SEND = "49535343-8841-43f4-a8d4-ecbe34729bb3";
    /**
     * Standard Glucose service (0x1808); if it is absent, setup ends with uhOh.
     */
    public static final String UUID_BTLE_SERVICE = "00001808-0000-1000-8000-00805f9b34fb";
    /**
     * Standard Device Information service (0x180A) and, two lines down, its Serial Number String
     * characteristic (0x2A25), both read by setIsGetWriteDescription.
     */
    public static String SERVICES_DEVICE = "0000180a-0000-1000-8000-00805f9b34fb";
    private static String UUID_DEVICE_INFO = "00002a25-0000-1000-8000-00805f9b34fb";
    /**
     * Client Characteristic Configuration descriptor (0x2902); writing it asks the remote device
     * to send notifications.
     */
    private String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

    BleDevice mDevice = null;

    BleDeviceManager mDeviceManager = null;

    /**
     * Null until setNativeDeviceCallback runs; receiveData calls it without a check, so it must be
     * set before any value arrives.
     */
    BleNativeHMDGlucoseDeviceCallback mDeviceCallback = null;

    BluetoothGattCharacteristic mNotifyCharacteristic = null;

    BluetoothGattService mDeviceService = null;

    BluetoothGattCharacteristic mGattCharacteristicTrans = null;

    public BleNativeHMDGlucoseDevice(BleDevice device , BleDeviceManager deviceManager){
        mDevice = device;
        mDeviceManager = deviceManager;
    }

    public interface BleNativeHMDGlucoseDeviceCallback extends BleNativeDeviceCallback{
        void onResult(BleDevice device,double result);
        void onSerialNumber(BleDevice device ,String serialNumber);
    }

    public String getNotifyCharacteristicUUID(){
        return UUID_BTLE_RECEIVE;
    }

    public String getDeviceServiceUUID(){
        return UUID_BTLE_SERVICE;
    }

    /**
     * getUpdateLoop is used for the GATT setup step and getMainUpdateLoop for delivering results;
     * callers check postNeeded first and run the code inline when it returns false.
     */
    private boolean postNeeded(){
        return mDeviceManager.getUpdateLoop().postNeeded();
    }

    private void post(Runnable run){
        UpdateLoop loop = mDeviceManager.getUpdateLoop();
        loop.postIfNeeded(run);
    }

    private boolean postMainThreadNeeded(){
        return mDeviceManager.getMainUpdateLoop().postNeeded();
    }

    private void postMainThread(Runnable run){
        UpdateLoop loop = mDeviceManager.getMainUpdateLoop();
        loop.postIfNeeded(run);
    }

    public void setNativeDeviceCallback(BleNativeDeviceCallback callback){
        // The cast throws ClassCastException for any callback that is not a
        // BleNativeHMDGlucoseDeviceCallback.
        mDeviceCallback = (BleNativeHMDGlucoseDeviceCallback) callback;
    }

    public void onServicesDiscovered_mainThread(BluetoothGatt gatt , int status) {
        Log.d(TAG,"找到服务,开始处理");

        // A bad status, a missing service or a missing characteristic is each reported through
        // uhOh and stops setup before notifications are touched.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            mDeviceService = gatt.getService(UUID.fromString(UUID_BTLE_SERVICE));

            if(mDeviceService == null){
                mDeviceManager.uhOh(mDevice,"not get device server");
                return;
            }

            mNotifyCharacteristic = mDeviceService.getCharacteristic(UUID.fromString(UUID_BTLE_RECEIVE));
            if(mNotifyCharacteristic == null){
                mDeviceManager.uhOh(mDevice,"not get device Characteristic");
                return;
            }

            // The posted Runnable reads mNotifyCharacteristic when it runs, not when it is posted.
            if(postNeeded()){
                post(new Runnable() {
                    public void run() {
                        enableNotification(gatt,true,mNotifyCharacteristic);
                    }
                });
            }else{
                enableNotification(gatt,true,mNotifyCharacteristic);
            }
        }else{
            mDeviceManager.uhOh(mDevice,"service status error:" + status);
        }
    }

    private void enableNotification(BluetoothGatt mBluetoothGatt, boolean enabled, BluetoothGattCharacteristic characteristic) {
        if (mBluetoothGatt == null) {
            Log.e(TAG,"gatt 为空");
            return;
        }

        // Local delivery is switched on first; a false return aborts with uhOh before any
        // descriptor is written.
        boolean nRet = mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
        if(!nRet){
            Log.e(TAG,"设置Gatt失败");
            mDeviceManager.uhOh(mDevice,"set gatt notify error");
            return;
        }

        BluetoothGattDescriptor clientConfig = characteristic
                .getDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG));
        // Without the descriptor this returns with no uhOh, leaving notifications on locally but
        // never requested from the device.
        if (clientConfig == null){
            Log.e(TAG,"clientConfig为空,但好像也不是特别影响");
            return;
        }


        try {
            clientConfig.setValue(new byte[]{0, 1});
        } catch (Exception e) {
            mDeviceManager.uhOh(mDevice,"null exception");
            return;
        }

        if (enabled) {
            Log.i(TAG,"enable notification");
            clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        } else {
            Log.i(TAG,"disable notification");
            clientConfig.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        }

        // False means the write could not be started; the write's outcome arrives later through
        // the Android GATT callback.
        boolean nWrite = mBluetoothGatt.writeDescriptor(clientConfig);
        if(!nWrite){
            Log.e(TAG,"write descriptor error");
            mDeviceManager.uhOh(mDevice,"write descriptor error");
        }
    }

    public void setIsGetWriteDescription(BluetoothGatt gatt,boolean isgetWriteDescription) {
        Log.i(TAG,"开始读取设备编号");
        if (gatt == null) {
            mDeviceManager.uhOh(mDevice,"not get device server");
            return;
        }
        BluetoothGattService gattService = gatt.getService(UUID.fromString(SERVICES_DEVICE));
        if (gattService == null) {
            mDeviceManager.uhOh(mDevice,"not get device server");
            return;
        }
        BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(UUID.fromString(UUID_DEVICE_INFO));
        if (characteristic == null) {
            mDeviceManager.uhOh(mDevice,"not get device Characteristic");
        } else {
            try {
                // Blocks the calling thread for 200 ms; an interrupt is only printed and the read
                // still goes ahead.
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The read completes asynchronously, and receiveData recognises the value by this
            // characteristic's UUID.
            gatt.readCharacteristic(characteristic);
        }
    }

    public void receiveData(BluetoothGattCharacteristic characteristic){
        ArrayList<String> datas = broadcastUpdate(characteristic);

        // Values are told apart only by UUID: the serial-number characteristic goes to
        // onSerialNumber, and every other one is treated as a glucose measurement.
        if(characteristic.getUuid().equals(UUID.fromString(UUID_DEVICE_INFO))){
            // The serial is the raw bytes as hex, not decoded text: bytes 0x41 0x42 give "4142".
            final String serialNumber = parseSerialNumber(datas);

            Log.i(TAG,"parse serial number" + serialNumber);

            if(postMainThreadNeeded()){
                postMainThread(new Runnable() {
                    @Override
                    public void run() {
                        mDeviceCallback.onSerialNumber(mDevice, serialNumber);
                    }
                });
            }else{
                mDeviceCallback.onSerialNumber(mDevice, serialNumber);
            }

        }else {
            // parseData needs at least 14 bytes; a shorter or empty value throws
            // IndexOutOfBoundsException here, on the calling thread.
            final double data = parseData(datas);
            if (postMainThreadNeeded()) {
                postMainThread(new Runnable() {
                    @Override
                    public void run() {
                        mDeviceCallback.onResult(mDevice, data);
                    }
                });
            } else {
                mDeviceCallback.onResult(mDevice, data);
            }
        }
    }

    private ArrayList<String> broadcastUpdate(final BluetoothGattCharacteristic characteristic) {
        final byte[] data = characteristic.getValue();
        Log.e(TAG, data + "");
        ArrayList<String> stringArray = new ArrayList<String>();
        // A null or empty value yields an empty list; otherwise each byte becomes two lowercase
        // hex digits, e.g. 0x0A gives "0a".
        if (data != null && data.length > 0) {
            for (int i = 0; i < data.length; i++) {
                String temp = Integer.toHexString(data[i] & 0xFF);
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                stringArray.add(temp);
            }
        }
        return stringArray;

    }

    // 算设备编号
    private String parseSerialNumber(ArrayList<String> stringArray) {
        String deviceNum = "";
        for (int i = 0; i < stringArray.size(); i++) {
            String temp = stringArray.get(i);
            deviceNum = deviceNum + temp;
        }
        return deviceNum;
    }

    // 算血糖值
    private double parseData(ArrayList<String> stringArray) {
        // Bytes 12 and 13 form a big-endian word; the last three hex digits give M, the first four
        // binary digits give N, and the result is M / 10^(16-N). For example 0xB0, 0x5A gives
        // "b05a", binary "1011000001011010", N = 11, M = 90 and a result of 90 / 10^5 = 0.0009.
        String dataHex = stringArray.get(12) + stringArray.get(13);
        int dataTemp = Integer.parseInt(dataHex, 16);
        // toBinaryString drops leading zeros, so dataN is the high nibble only when byte 12 is
        // 0x80 or more; for a word below 8, substring(0, 4) throws.
        String dataResult = Integer.toBinaryString(dataTemp);
        String dataM = dataHex.substring(1);
        String dataN = dataResult.substring(0, 4);
        int resultM = Integer.parseInt(dataM, 16);
        int resultN = Integer.parseInt(dataN, 2);
        double dataDous =  (double) resultM
                / Math.pow(10.0, 16 - resultN);
        return dataDous;
    }

    /**
     * Needs at least 14 bytes: month, day and year sit at 4, 5 and 6 (year plus 2000), hour and
     * minute at 7 and 8, and mask at 11. Glucose (9–10) and flag (12–13) are little-endian, so
     * bytes 0x5A, 0x01 give 90 + 256 = 346.
     */
    public GlucoseData data2Glucose(byte[] data) {
        GlucoseData glucoseData = new GlucoseData();
        glucoseData.setYear((data[6] & 0xff) + 2000);
        glucoseData.setMonth(data[4] & 0xff);
        glucoseData.setDay(data[5] & 0xff);
        glucoseData.setHour(data[7] & 0xff);
        glucoseData.setMinute(data[8] & 0xff);
        glucoseData.setGlucose((data[9] & 0xff) + (data[10] & 0xff) * 256);
        glucoseData.setMask(data[11] & 0xff);
        glucoseData.setFlagValue((data[12] & 0xff) + (data[13] & 0xff)
                * 256);
        return glucoseData;
    }
}
