/*
 * Runs the Bluetooth Low Energy side of the SDK as one shared instance. It scans for advertised
 * names matching a fixed pattern, connects to a chosen device, and walks a setup chain before
 * reporting the device as connected. After service discovery caches the characteristic handles,
 * reads run in sequence (volume step, software version, firmware version). The last read enables
 * notifications and builds the Device, which on success is saved to SharedPreferences and handed
 * to the DeviceManagerCallback. Commands are written only after a readiness poll, and each
 * incoming notification goes to Parser with the current Device. The callback must be set before
 * scanning or connecting, since almost every path reports through it.
 */
package com.zalsaren.smartonesdk;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DeviceManager  {

    /**
     * Each constant selects one fixed frame that sendCommand writes to the Out characteristic.
     */
    protected enum Command
    {
        cod_START_TEST,
        cod_STOP_TEST
    }
    /**
     * Request code passed with the enable-Bluetooth intent; the result arrives in the Activity's
     * onActivityResult.
     */
    private static final int REQUEST_ENABLE_BT = 1;
    /**
     * Created eagerly when the class loads, so every getInstance call returns this same object.
     */
    private static DeviceManager ourInstance = new DeviceManager();
    private static BluetoothManager bluetoothManager;
    private static BluetoothAdapter mBluetoothAdapter;
    private Context currContext;
    private Activity currActivity;
    private static BluetoothDevice myDevice;
    private Device mirDevice;
    private DeviceInfo deviceInfo;
    /**
     * The single GATT client shared by connect, disconnect, commands and the read chain. connect
     * closes the previous client before opening the next.
     */
    private static BluetoothGatt mBluetoothGatt;
    /**
     * True from a connect call until setup succeeds, fails or times out; while it is true, further
     * connect calls are ignored.
     */
    private Boolean tryConnection = false;
    private Boolean deviceConnected =false;
    /**
     * Written by the status branch of onCharacteristicRead and polled by isDeviceReady.
     */
    private boolean deviceReady;
    private static String btVersion;
    private static String swVersion;
    private static int stepVolume;
    /**
     * Set when the stop frame is written. The next In notification clears it and requests the
     * battery level.
     */
    private boolean stopWasSend;
    /**
     * Devices already reported in the current scan, used so that each device is reported only
     * once.
     */
    private ArrayList<BluetoothDevice> devicesDiscoverd;
    private DeviceManagerCallback deviceManagerCallback;
    private static final char[] hexArray = "0123456789ABCDEF".toCharArray();
    /**
     * Handles cached by onServicesDiscovered and then used for reads, writes and notifications.
     * Because they are static, they keep the last connection's values until discovery overwrites
     * them.
     */
    private static BluetoothGattService smartoneService;
    private static BluetoothGattCharacteristic outData;
    private static BluetoothGattCharacteristic inData ;
    private static BluetoothGattCharacteristic stepVolumeCharacteristic ;
    private static BluetoothGattCharacteristic deviceStatusCharacteristic;
    private static BluetoothGattCharacteristic fwVersionCharacteristic;
    private static BluetoothGattCharacteristic swVersionCharacteristic;
    private static BluetoothGattCharacteristic batteryLevelCharacteristic;
    /**
     * These are compared with UUID.toString(), which yields lowercase text, so the constants must
     * stay lowercase for the matches to succeed.
     */
    private static final String UUID_Service="7f04f3f0-b665-11e3-a5e2-0800200c9a66";
    private static final String UUID_ServiceInfo="0000180a-0000-1000-8000-00805f9b34fb";
    private static final String UUID_ServiceBattery="0000180f-0000-1000-8000-00805f9b34fb";
    private static final String UUID_VolumeStep="f9f84152-b667-11e3-a5e2-0800200c9a66";
    private static final String UUID_Out="92b403f0-b665-11e3-a5e2-0800200c9a66";
    private static final String UUID_In="7d32c0f0-bef5-11e3-b1b6-0800200c9a66";
    private static final String UUID_DeviceStatus="2d417c80-b667-11e3-a5e2-0800200c9a66";
    private static final String UUID_FwVersion = "00002a26-0000-1000-8000-00805f9b34fb";
    private static final String UUID_SwVersion = "00002a28-0000-1000-8000-00805f9b34fb";
    private static final String UUID_Battery = "00002a19-0000-1000-8000-00805f9b34fb";
    private static final String UUID_Cccd = "00002902-0000-1000-8000-00805f9b34fb";
    /**
     * Bound to the Looper of the thread that first loads this class, so the timeout runnable runs
     * on that thread.
     */
    private Handler hTimeoutConnection = new Handler();
    /**
     * Runs 12 s after connect. It reports failure only if the attempt is still pending and no
     * connection was made. A disconnect state change and a finished or failed setup cancel it.
     */
    private Runnable runTimeoutConnection = new Runnable() {
        public void run()
        {
            if(deviceConnected==false)
            {
                if(tryConnection==true) {
                    deviceManagerCallback.deviceConnectionFailed(deviceInfo);
                    tryConnection=false;
                }
            }
        }
    };

    private DeviceManager()
    {

    }
    /**
     * Only the first call reads the system BluetoothManager and adapter into the statics; contexts
     * passed later are not used. The adapter can be null on hardware without Bluetooth, which
     * checkBluetooth and turnOnBluetooth test for.
     */
    public static DeviceManager getInstance(Context context) {
        if(bluetoothManager==null) {
            bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();
        }
        return ourInstance;
    }
    /**
     * Returns null before any setup has completed and after a disconnect, even though mirDevice
     * may still hold the old Device.
     */
    public Device getDeviceConnected(){
        if(deviceConnected==true)
            return mirDevice;
        else return null;}
    public void setDeviceManagerCallback(DeviceManagerCallback deviceManager_Callback)
    {
        deviceManagerCallback=deviceManager_Callback;
    }
    /**
     * The context must be an Activity, because the enable request is started for a result. Nothing
     * happens when Bluetooth is already on.
     */
    public void turnOnBluetooth(Context context)
    {
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            ((Activity)context).startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }
    }
    /**
     * Does nothing while an attempt is pending, when Bluetooth is unusable (reported through
     * checkBluetooth), or for a null info. Otherwise it blocks the calling thread for 250 ms.
     */
    public void connect(Context context, DeviceInfo device_Info)
    {
        if(tryConnection!=true) {

            if (checkBluetooth(context) == true) {
                if (device_Info != null) {
                    currContext = context;
                    deviceInfo = device_Info;
                    // Armed first, so an attempt that gets no state change within 12 s still ends
                    // with deviceConnectionFailed.
                    hTimeoutConnection.postDelayed(runTimeoutConnection,12000);
                    // Drops any current link and pauses, so the old link's disconnect is issued
                    // before a new client is opened.
                    disconnect();
                    synchronized (this) {
                        try {
                            this.wait(250);
                        } catch (Exception e) {
                        }
                    }
                    myDevice = mBluetoothAdapter.getRemoteDevice(deviceInfo.getAddress());
                    // Set before connectGatt, so a failed state change for this attempt reports
                    // deviceConnectionFailed.
                    tryConnection=true;
                    if (mBluetoothGatt != null) {

                        mBluetoothGatt.close();
                    }
                    // With autoConnect false, the stack makes one direct attempt, and its result
                    // arrives in onConnectionStateChange.
                    mBluetoothGatt = myDevice.connectGatt(context, false, mGattCallback);
                }
            }
        }
    }
    /**
     * mBluetoothGatt is null before the first connect. The catch absorbs that and any other
     * exception, so this call never throws.
     */
    public void disconnect() {

        try{mBluetoothGatt.disconnect();}catch(Exception e){}
    }


    /**
     * The context must be an Activity; the answer arrives in its onRequestPermissionsResult with
     * permissionID as the request code.
     */
    public void requestCoarseLocationPermission(Context context,int permissionID)
    {
        ActivityCompat.requestPermissions((Activity)context,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                permissionID);

    }
    /**
     * Needs a usable adapter. On API 23 and above it also needs coarse location; without it, it
     * reports accessCoarseLocationPermissionRequired and returns without scanning. Results arrive
     * in myListner.
     */
    public void startDiscovery(Context context)
    {
        currContext=context;
        if (checkBluetooth(context)==true)
        {

            if (Build.VERSION.SDK_INT >= 23)
            {
                if (context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    deviceManagerCallback.accessCoarseLocationPermissionRequired();
                    return;
                }
            }
            // A fresh list for each scan, so devices seen in an earlier scan are reported again.
            devicesDiscoverd=new ArrayList<BluetoothDevice>();
            mBluetoothAdapter.startLeScan(myListner);
        }
    }
    public void stopDiscovery()
    {

        try{
            // With the list cleared, onLeScan drops results that arrive after this call.
            mBluetoothAdapter.stopLeScan(myListner);
            devicesDiscoverd=null;
        }catch (Exception e){}

    }
    /**
     * Rebuilds the info saved after the last successful setup, or returns null when no address is
     * stored.
     */
    public DeviceInfo getLastConnectedDeviceInfo(Context context)
    {
        DeviceInfo myDeviceInfo;
        SharedPreferences myPreference = context.getSharedPreferences("com.zalsaren.smartonesdk", Context.MODE_PRIVATE);
        String address = myPreference.getString("address", "");
        if (address.equals(""))
            myDeviceInfo = null;
        else
        {
            String name = myPreference.getString("name", "");
            String protocol = myPreference.getString("protocol", "");
            String serialNumber = myPreference.getString("serialNumber", "");
            myDeviceInfo = new DeviceInfo(address, name, protocol, serialNumber);
        }
        return myDeviceInfo;
    }

    /**
     * Reports only the first problem found: missing BLE support is checked before an absent or
     * disabled adapter.
     */
    private boolean checkBluetooth(Context context)
    {
        boolean enabled= false;
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            deviceManagerCallback.bluetoothLowEnergieIsNotSupported();
        }else if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            deviceManagerCallback.bluetoothIsPoweredOFF();
        }else
            enabled=true;

        return enabled;

    }

    /**
     * Blocks in isDeviceReady for up to about 2.1 s before writing. Returns false when the device
     * never reports ready or the stack refuses the write. A true result only means the write was
     * started, not that the device acted on it.
     */
    protected boolean sendCommand(Command cod_command)
    {
        boolean sent=false;
        Log.d("sendCommand ", cod_command.toString());
        if(isDeviceReady()==true) {
            switch (cod_command) {
                case cod_START_TEST:
                    byte[] START_TEST = hexStringToByteArray("0009FFFF0101000000000000000000000009");
                    outData.setValue(START_TEST);
                    sent = mBluetoothGatt.writeCharacteristic(outData);
                    break;
                case cod_STOP_TEST:
                    byte[] STOP_TEST = hexStringToByteArray("001BFFFF010000000000000000000000001A");
                    outData.setValue(STOP_TEST);
                    // Set before the write is issued, so it is already true when the notification
                    // that follows the stop arrives.
                    stopWasSend=true;
                    sent = mBluetoothGatt.writeCharacteristic(outData);
                    break;

            }
        }
        return sent;
    }
    /**
     * Polls the device status. Each round requests a read, then waits 100 ms for
     * onCharacteristicRead to set deviceReady. timeOut runs from 1 to 21, so there are at most 21
     * reads and about 2.1 s before it gives up with false; a ready status ends the loop early.
     */
    private boolean isDeviceReady()
    {
        // Cleared first so that a ready value from an earlier poll cannot end this one at once.
        deviceReady=false;
        int timeOut = 0;
        do {
            timeOut++;
            mBluetoothGatt.readCharacteristic(deviceStatusCharacteristic);
            try {
                synchronized (this) {
                    this.wait(100);
                    Log.d("DeviceReadyLOOP", Boolean.toString(deviceReady));
                    if(deviceReady==true)
                        break;
                }
            } catch (Exception e) {
            }
        } while (timeOut<=20);


        return deviceReady;
    }
    /**
     * Turns each pair of hex digits into one byte, high digit first. For example, "0A1F" gives
     * 0x0A (0<<4 + 10) and 0x1F (1<<4 + 15 = 31). The string's length must be even.
     */
    private static byte[] hexStringToByteArray(String s ) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }
    /**
     * Drives the setup chain and the data flow for the client opened in connect.
     */
    private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {


        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // A new link starts service discovery, and every other state counts as a loss. A
            // finished setup is reported as disconnected and a pending attempt as failed; the
            // timeout is cancelled either way.
            if(newState== BluetoothProfile.STATE_CONNECTED)
            {
                gatt.discoverServices();
            }else
            {
                if(deviceConnected==true)
                {
                    deviceConnected=false;
                    deviceManagerCallback.deviceDisconnected(mirDevice);
                }
                if(tryConnection==true) {
                    tryConnection=false;
                    deviceManagerCallback.deviceConnectionFailed(deviceInfo);
                }
                hTimeoutConnection.removeCallbacks(runTimeoutConnection);
            }
        }
        @Override
        // New services discovered
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // On failure the attempt ends: the timeout is cancelled, the link dropped and failure
            // reported.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                String current_UUID;
                List<BluetoothGattService> services = gatt.getServices();
                for (BluetoothGattService service : services) {
                    current_UUID = service.getUuid().toString();
                    // On the device's own service, keeps the Out, In, VolumeStep and DeviceStatus
                    // handles used for commands, notifications and the read chain.
                    if (current_UUID.equals(UUID_Service)) {
                        smartoneService = service;
                        try {
                            synchronized (this) {
                                this.wait(100);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        List<BluetoothGattCharacteristic> characteristics = smartoneService.getCharacteristics();
                        for (BluetoothGattCharacteristic characteristic : characteristics) {
                            if (characteristic.getUuid().toString().equals(UUID_Out))
                                outData = characteristic;
                            if (characteristic.getUuid().toString().equals(UUID_In))
                                inData = characteristic;
                            if (characteristic.getUuid().toString().equals(UUID_VolumeStep))
                                stepVolumeCharacteristic = characteristic;
                            if (characteristic.getUuid().toString().equals(UUID_DeviceStatus))
                                deviceStatusCharacteristic = characteristic;

                        }

                        // This only turns on local delivery of In notifications. The device itself
                        // is told to send them by the descriptor write at the end of the read
                        // chain.
                        mBluetoothGatt.setCharacteristicNotification(inData, true);
                        // Starts the read chain. Each later read is issued from the previous
                        // read's callback, because the stack runs one GATT operation at a time.
                        mBluetoothGatt.readCharacteristic(stepVolumeCharacteristic);
                        try {
                            synchronized (this) {
                                this.wait(100);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (smartoneService == null) {
                            tryConnection = false;
                            deviceManagerCallback.deviceConnectionFailed(deviceInfo);
                        }
                    }
                    // Keeps the software and firmware version handles, which the chain reads after
                    // the volume step.
                    if (current_UUID.equals(UUID_ServiceInfo)) {
                        List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
                        for (BluetoothGattCharacteristic characteristic : characteristics) {
                            if (characteristic.getUuid().toString().equals(UUID_FwVersion)) {
                                fwVersionCharacteristic = characteristic;
                            }
                            if (characteristic.getUuid().toString().equals(UUID_SwVersion))
                                swVersionCharacteristic = characteristic;
                        }
                    }
                    // Keeps the battery level handle, which is read only after a stop command.
                    if (current_UUID.equals(UUID_ServiceBattery)) {
                        List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
                        for (BluetoothGattCharacteristic characteristic : characteristics) {
                            if (characteristic.getUuid().toString().equals(UUID_Battery)) {
                                batteryLevelCharacteristic = characteristic;
                            }
                        }
                    }
                }
            } else {
                tryConnection = false;
                hTimeoutConnection.removeCallbacks(runTimeoutConnection);
                disconnect();
                deviceManagerCallback.deviceConnectionFailed(deviceInfo);
            }
        }
        @Override
        // Result of a characteristic read operation
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic,
                                         int status) {

            // Dispatches on the UUID text. The volume-step, software and firmware branches each
            // request the next read, forming the chain started in onServicesDiscovered.
            switch (characteristic.getUuid().toString())
            {
                case UUID_DeviceStatus:
                    Log.d("DeviceStatus", Integer.toString( characteristic.getValue()[0] & 0x01));
                    synchronized (this) {
                        // Bit 0 of the first status byte means ready: 0x03 gives 1 (ready) and
                        // 0x02 gives 0 (not ready).
                        if ((characteristic.getValue()[0] & 0x01) == 1) {

                            deviceReady = true;
                        } else {

                            deviceReady = false;
                        }
                    }
                    Log.d("DeviceReady", Boolean.toString( deviceReady));
                    break;
                case UUID_VolumeStep:
                    // Masking reads the byte as unsigned, so a raw -1 becomes 255.
                    stepVolume = characteristic.getValue()[0] & 0xff;
                    Log.d("StepVolume", String.valueOf(stepVolume));
                    mBluetoothGatt.readCharacteristic(swVersionCharacteristic);
                    break;
                case UUID_SwVersion:
                    swVersion = characteristic.getStringValue(0);
                    mBluetoothGatt.readCharacteristic(fwVersionCharacteristic);
                    break;
                case UUID_FwVersion:

                    btVersion = characteristic.getStringValue(0);
                    Log.d("fwVersion", String.valueOf(btVersion));
                    boolean allWorks = false;
                    // Enables notifications through In's notification switch (the one write the
                    // stack takes at a time). allWorks stays false when In has none.
                    List<BluetoothGattDescriptor> descriptors = inData.getDescriptors();
                    for (BluetoothGattDescriptor descriptor : descriptors) {
                        if (!descriptor.getUuid().toString().equals(UUID_Cccd))
                            continue;
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        allWorks = mBluetoothGatt.writeDescriptor(descriptor);
                    }
                    // Built from the values the chain gathered, before the outcome is known, so
                    // mirDevice exists even when setup fails.
                    mirDevice = new Device(deviceInfo, stepVolume, swVersion, btVersion);
                    // On success, saves the info for getLastConnectedDeviceInfo, marks the link
                    // connected, ends the attempt, cancels the timeout and hands the Device to the
                    // app.
                    if (allWorks) {
                        SharedPreferences myPreference = currContext.getSharedPreferences("com.zalsaren.smartonesdk", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = myPreference.edit();
                        editor.putString("address", deviceInfo.getAddress());
                        editor.putString("name", deviceInfo.getName());
                        editor.putString("protocol", deviceInfo.getProtocol());
                        editor.putString("serialNumber", deviceInfo.getSerialNumber());
                        editor.commit();
                        deviceConnected=true;
                        tryConnection = false;
                        hTimeoutConnection.removeCallbacks(runTimeoutConnection);
                        deviceManagerCallback.deviceConnected(mirDevice);

                    } else {
                        // Without an accepted notification write, the attempt ends as a failure
                        // and the link is dropped.
                        tryConnection = false;
                        hTimeoutConnection.removeCallbacks(runTimeoutConnection);
                        disconnect();
                        deviceManagerCallback.deviceConnectionFailed(deviceInfo);
                    }
                    break;
                case UUID_Battery:
                    Log.d("DeviceBatteryLevel", Integer.toString( characteristic.getValue()[0]));
                    // Stores the first byte as the level that Device.getBatteryLevel waits for.
                    mirDevice.setBatteryLevel(characteristic.getValue()[0]);
                    break;
            }
        }
        @Override
        // Characteristic notification
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {

            switch (characteristic.getUuid().toString()) {
                case UUID_In:
                    // The first notification after a stop also requests the battery level; the
                    // payload goes to Parser either way.
                    if(stopWasSend==true) {
                        stopWasSend = false;
                        mBluetoothGatt.readCharacteristic(batteryLevelCharacteristic);
                    }
                    Parser.parseData(mirDevice, characteristic.getValue());
                    break;
            }
        }
    };
    /**
     * Scan callback for startLeScan. It reports each matching device once per scan as a DeviceInfo
     * built from its address and name.
     */
    private BluetoothAdapter.LeScanCallback myListner = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            Log.d("deviceAddress", device.getAddress());
            Log.d("deviceAddress", String.valueOf(device.getName()));
            // Devices without an advertised name report null here. Duplicates within one scan are
            // dropped by BluetoothDevice equality, and results after stopDiscovery are dropped.
            ArrayList<BluetoothDevice> discovered = devicesDiscoverd;
            if(device.getName()!=null && discovered!=null) {
                // Only names beginning with "SO-004" pass, the same test the DeviceInfo
                // constructor uses to fill its fields.
                if ((!device.getName().isEmpty()) && device.getName().matches("SO-004.*")) {
                    if (!discovered.contains(device)) {
                        discovered.add(device);
                        deviceManagerCallback.deviceDiscovered(new DeviceInfo(device.getAddress(), device.getName()));
                    }
                }
            }
        }
    };

}
