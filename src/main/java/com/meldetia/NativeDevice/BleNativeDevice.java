/*
 * Base type for per-device BLE handlers, plus a factory that picks a handler by device-type prefix
 * and a byte-to-hex helper. The instance methods are empty defaults, and subclasses override them
 * to find their service, enable notifications and decode incoming characteristic values.
 */
package com.meldetia.NativeDevice;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.meldetia.BleDevice;
import com.meldetia.BleDeviceManager;
import com.meldetia.BleNativeEnuoBPDevice;

public class BleNativeDevice {

    public String getNotifyCharacteristicUUID(){
        return "";
    }

    public String getDeviceServiceUUID(){
        return "";
    }

    public void onServicesDiscovered_mainThread(BluetoothGatt gatt , int status){}

    public void setNativeDeviceCallback(BleNativeDeviceCallback callback){}

    public void setIsGetWriteDescription(BluetoothGatt gatt,boolean isgetWriteDescription){}

    public void receiveData(BluetoothGattCharacteristic characteristic){}

    /**
     * Marker interface with no methods; subclasses extend it, and an override of
     * setNativeDeviceCallback casts it to its own callback type.
     */
    public interface BleNativeDeviceCallback{

    }

    /**
     * Blood-pressure cuffs (ClinkBlood, ENUO_) get a BleNativeEnuoBPDevice; every other name gets a
     * BleNativeHMDGlucoseDevice. A null type throws on startsWith.
     */
    public static BleNativeDevice getNativeDevice(String type , BleDevice device , BleDeviceManager deviceManager){
        if(type.startsWith(ENDeviceConst.DEVICE_TYPE_CLINK_BP) || type.startsWith("ENUO_")){
            return new BleNativeEnuoBPDevice(device, deviceManager);
        }
        if(!type.startsWith("BLE-") && !type.startsWith(ENDeviceConst.DEVICE_TYPE_CLINK_BP) && !type.startsWith(ENDeviceConst.DEVICE_TYPE_IGATE)){
            if(type.startsWith(ENDeviceConst.DEVICE_TYPE_HMD_GLUCOSE)){
                return new BleNativeHMDGlucoseDevice(device, deviceManager);
            }
            if(type.startsWith("INVS300")){
            }
        }
        return new BleNativeHMDGlucoseDevice(device, deviceManager);
    }

    /**
     * Loops from offset up to len exclusive, so len is an end index rather than a count, and each
     * byte becomes two uppercase hex digits: {0x0A, 0xFF, 0x3C} with offset 1 and len 3 gives
     * "FF3C".
     */
    public static String Bytes2HexString(byte[] b, int offset, int len) {

        String ret = "";
        for (int i = offset; i < len; i++) {
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            ret += hex.toUpperCase();
        }
        return ret;
    }
}
