/*
 * Runs Bluetooth Classic discovery for devices whose names start with "RBP" or "INVS300", wraps
 * each one found in a BleDevice subclass, and keeps the wrappers in a list and a map keyed by MAC
 * address. The constructor registers a broadcast receiver. For a supported name, the receiver
 * creates or looks up the wrapper and then passes events on to the discovery listener or to the
 * device itself. Starting a scan, stopping it and disconnecting after an error run on the
 * BleDeviceManager's update loop when postNeeded says so, and inline otherwise. Found events reach
 * the listener only while mIsScan is true, and startScanBT sets that flag only after startDiscover
 * has stored the listener.
 */
package com.meldetia;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class BTClassicDeviceManager {

    private P_DeviceManager m_deviceMngr;
    private String TAG = "BT_CLASSIC_DEVICE_MANAGER";
    private String supportDeviceName = "RBP";
    /**
     * Name prefixes matched with startsWith in the receiver; "INVS300" also decides that a
     * BTCSFZReaderDevice is built instead of a BTClassicDevice.
     */
    private List<String> supportDeviceNames = Arrays.asList("RBP", "INVS300");
    /**
     * Set true only by startScanBT and false by stopScan; found broadcasts that arrive while it is
     * false are dropped.
     */
    private boolean mIsScan = false;
    private BluetoothAdapter mBluetoothAdapter;
    BleDeviceManager mDeviceManager;
    private Context mContext;

    public BTClassicDeviceManager(BluetoothAdapter adapter, BleDeviceManager devMngr, Context context){
        mBluetoothAdapter = adapter;
        mDeviceManager = devMngr;
        mContext = context;

        // The four actions feed the receiver's branches: discovery finished, found, bond state
        // changed and ACL disconnected.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        mContext.registerReceiver(mReceiver, filter);
    }


    /**
     * Kept in step by add and remove: each MAC key in the map has one wrapper, and the list holds
     * the wrappers in insertion order.
     */
    private final HashMap<String, BleDevice> m_map = new HashMap<String, BleDevice>();
    private final ArrayList<BleDevice> m_list = new ArrayList<BleDevice>();

    public void stopScan(){
        // Cleared on the calling thread before cancelDiscovery is posted, so found events are
        // ignored even while the adapter is still finishing the scan.
        mIsScan = false;
        if( postNeeded() )
        {
            post(new Runnable()
            {
                @Override public void run()
                {
                    mBluetoothAdapter.cancelDiscovery();
                }
            });
        }
        else
        {
            mBluetoothAdapter.cancelDiscovery();
        }

    }

    public Context getContext(){
        return  mContext;
    }


    BTClassicDiscoverListener mDiscoverListener = null;
    public void startDiscover(BTClassicDiscoverListener discListener){

        Log.d(TAG, "开始扫描经典蓝牙");

        mDiscoverListener = discListener;
        // BLE scanning is switched off before classic discovery begins.
        mDeviceManager.disableBleScan();

        if( postNeeded() )
        {
            post(new Runnable()
            {
                @Override public void run()
                {
                    startScanBT();
                }
            });
        }
        else
        {
            startScanBT();
        }

    }

    private void startScanBT(){
        mIsScan = true;
        // When startDiscovery returns false, the failure is only logged and mIsScan stays true.
        if (!mBluetoothAdapter.startDiscovery()) {
            Log.d(TAG, "开始经典蓝牙扫描失败");
        }else{
            Log.d(TAG, "开始经典蓝牙扫描成功");
        }
    }


    /**
     * The choice of thread is left to the BleDeviceManager's update loop; post hands the runnable
     * to postIfNeeded on that same loop.
     */
    private boolean postNeeded()
    {
        return mDeviceManager.getUpdateLoop().postNeeded();
    }

    private void post(Runnable runnable)
    {
        UpdateLoop updateLoop = mDeviceManager.getUpdateLoop();

        updateLoop.postIfNeeded(runnable);
    }


    private boolean postMainThreadNeeded()
    {
        return mDeviceManager.getMainUpdateLoop().postNeeded();
    }


    private void postMainThread(Runnable runnable)
    {
        UpdateLoop updateLoop = mDeviceManager.getMainUpdateLoop();

        updateLoop.postIfNeeded(runnable);
    }


    public UpdateLoop getUpdateLoop(){
        return mDeviceManager.getUpdateLoop();
    }

    public UpdateLoop getMainUpdateLoop(){
        return mDeviceManager.getMainUpdateLoop();
    }



    /**
     * Returns true for null, for zero length, and for the literal text "null"; a device named
     * "null" therefore counts as empty and is dropped by the receiver.
     */
    public static boolean stringIsEmpty( String string )
    {
        if (string == null) return true;
        if( string.length() == 0 )  return true;
        if( string.equals("")    )  return true;
        if( string.equals("null") ) return true;
        return false;
    }


    /**
     * mInstance is this, so this returns the live list itself; changing it directly would leave
     * m_map out of step.
     */
    public ArrayList<BleDevice> getList() {
        return mInstance.m_list;
    }

    /**
     * Compares by reference, so a different wrapper with the same MAC address counts as absent.
     */
    public boolean has(BTClassicDevice device) {
        for (int i = 0; i < m_list.size(); i++) {
            BleDevice device_ith = m_list.get(i);

            if (device_ith == device)
                return true;
        }

        return false;
    }

    public BleDevice get(int i) {
        return mInstance.m_list.get(i);
    }

    int getCount() {
        return mInstance.m_list.size();
    }

    /**
     * Looks up by MAC address and logs the whole map on every call.
     */
    public BleDevice getDevice(String uniqueId) {
        Log.d(TAG, "map: " + m_map.toString());
        return mInstance.m_map.get(uniqueId);
    }

    /**
     * When the MAC address is already registered, the new wrapper is ignored and the first one
     * stays in both the list and the map.
     */
    public void add(BleDevice device) {
        if( m_map.containsKey(device.getMacAddress()) )
        {
            Log.d(TAG, "Already registered device " + device.getMacAddress());
        }
        else
        {
            mInstance.m_list.add(device);
            mInstance.m_map.put(device.getMacAddress(), device);
        }
    }

    public void remove(BleDevice device)
    {
        mInstance.m_list.remove(device);
        mInstance.m_map.remove(device.getMacAddress());
    }

    /**
     * Disconnects all devices in the list.
     */
    void disconnectAll()
    {
        // Walks from the last index down, so a disconnect that removes its device from the list
        // does not shift the devices still to be visited.
        for (int i = mInstance.m_list.size() - 1; i >= 0; i--)
        {
            BleDevice device = get(i);

            device.disconnect();
        }
    }

    /**
     * Logs the error, then disconnects on the update loop when posting is needed, or inline
     * otherwise.
     */
    public void uhOh(final BleDevice device, String error)
    {
        Log.e(TAG, error);

        if( postNeeded() )
        {
            post(new Runnable()
            {
                @Override public void run()
                {
                    device.disconnect();
                }
            });
        }
        else
        {
            device.disconnect();
        }
    }

    /**
     * The standard Serial Port Profile service UUID.
     */
    private static final String SPP_UUID = "00001101-0000-1000-8000-00805F9B34FB";

    private BTClassicDeviceManager mInstance = this;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null == intent) {
                Log.d(TAG, "异常");
                return;
            }
            String action = intent.getAction();
            Log.i(TAG, "接收到血压计 消息:" + action);
            // The listener is notified of the end of discovery whatever the value of mIsScan,
            // including after stopScan.
            if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {

                Log.d(TAG, "经典蓝牙扫描被停止");

                if(mDiscoverListener != null){
                    mDiscoverListener.onStopDiscover();
                }

            } else {
                BluetoothDevice nativeDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                if (null == nativeDevice) {
                    Log.d(TAG, "异常");
                    return;
                }

                Log.d(TAG, "Native mac:" + nativeDevice.getAddress());
                Log.d(TAG, "bond:" + nativeDevice.getBondState());

                // A device without a resolved name, or named "null", is dropped for every action,
                // including bond and disconnect events.
                String name = nativeDevice.getName();
                if (stringIsEmpty(name)) {
                    Log.d(TAG, "异常");
                    return;
                }

                // Only devices whose name starts with a supported prefix are handled
                boolean find = false;
                // Any matching prefix sets find; for example, "RBP-01" matches "RBP" and
                // "INVS300A" matches "INVS300".
                for( String n: supportDeviceNames){
                    if( name.startsWith(n) ){
                        find = true;
                    }
                }
                if( !find ){
                    Log.i(TAG, "扫描到非支持设备");
                    return;
                }

                if (BluetoothDevice.ACTION_FOUND.equals(action)) {

                    if( !mIsScan ){
                        Log.d(TAG, "已经关闭扫描");
                        return;
                    }

                    BleDevice device_sweetblue = null;

                    String macAddress = nativeDevice.getAddress();
                    // The MAC address is the map key, so a device found again in a later scan
                    // returns the wrapper built the first time.
                    device_sweetblue = getDevice(macAddress);
                    boolean isNewlyDiscovered;

                    if (null == device_sweetblue) {
                        Log.d(TAG, "Discovered device " + name + " " + macAddress + " not in list.");

                        BleDevice newlyDiscoveredDevice = null;

                        // For example, "INVS300-2" gets a BTCSFZReaderDevice and "RBP-7" gets a
                        // BTClassicDevice; both are added to the list and the map before the
                        // listener hears of them.
                        if( name.startsWith("INVS300")){
                            newlyDiscoveredDevice = new BTCSFZReaderDevice(mBluetoothAdapter, mInstance, nativeDevice);

                        }else{
                            newlyDiscoveredDevice = new BTClassicDevice(mBluetoothAdapter, mInstance, nativeDevice);
                        }
                        add(newlyDiscoveredDevice);


                        device_sweetblue = newlyDiscoveredDevice;
                        isNewlyDiscovered = true;
                    } else {
                        // If the native instance differs, the old wrapper is still kept and
                        // reported; the mismatch is only logged.
                        if (device_sweetblue.getBluetoothDevice().equals(nativeDevice)) {
                            Log.d(TAG, "Discovered device " + name + " " + macAddress + " already in list.");
                        } else {
                            Log.e(TAG, "Discovered device " + name + " " + macAddress + " already in list but with new native device instance.");
                        }
                        isNewlyDiscovered = false;
                    }

                    DiscoverEvent discEvent = null;
                    if(device_sweetblue != null){
                        // device_sweetblue is set in both branches above, so the event is built
                        // for every found supported device and marks whether this broadcast
                        // created it.
                        discEvent = new DiscoverEvent(device_sweetblue, isNewlyDiscovered);
                    }
                    mDiscoverListener.onDiscover(discEvent);
                }
                else if( BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)){
                    //监听 绑定
                    Log.d(TAG, "Native mac:" + nativeDevice.getAddress());
                    // Bond changes for devices never found during a scan have no wrapper and are
                    // ignored.
                    BleDevice device_sweetblue = getDevice(nativeDevice.getAddress());
                    if( null == device_sweetblue ) {
                        Log.d(TAG, "没有找到可以连接的设备");
                        return;
                    }

                    // The wrapper type is chosen by the same name prefix used when it was created,
                    // so the cast matches as long as the name has not changed; only
                    // BTClassicDevice wrappers receive actionBondStateChanged.
                    if( name.startsWith("INVS300")){
                        BTCSFZReaderDevice btDevice = (BTCSFZReaderDevice) device_sweetblue;
                    }else{
                        BTClassicDevice btDevice = (BTClassicDevice) device_sweetblue;
                        btDevice.actionBondStateChanged();

                    }
                }else if( BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action) ){
                    String macAddress = nativeDevice.getAddress();
                    // A link drop reported by the system disconnects the wrapper, and unknown MAC
                    // addresses are skipped.
                    BleDevice device_sweetblue = getDevice(macAddress);
                    if(null != device_sweetblue ){
                        Log.d(TAG, "接收到 ACTION_ACL_DISCONNECTED");

                        device_sweetblue.disconnect();
                    }
                }
            }
        }
    };

    /**
     * Pairs a discovered wrapper with whether this broadcast added it to the manager's list and
     * map.
     */
    public class DiscoverEvent
    {
        private BleDevice mDevice;
        private boolean mNewlyDiscovered;

        public DiscoverEvent(BleDevice device, boolean newlyDiscovered)
        {
            mDevice = device;
            mNewlyDiscovered = newlyDiscovered;
        }

        /**
         * Returns the device that was discovered.
         */
        public BleDevice getDevice()
        {
            return mDevice;
        }

        /**
         * Returns whether the device was not yet in the device list when it was discovered,
         * i.e. whether {@link BTClassicDeviceManager#getDevice(String)} returned null.
         */
        public boolean isNewlyDiscovered()
        {
            return mNewlyDiscovered;
        }
    }

    /**
     * onDiscover is called for each supported device found while scanning, and onStopDiscover when
     * the adapter reports that discovery has finished.
     */
    public interface BTClassicDiscoverListener
    {

        void onDiscover(DiscoverEvent event);
        void onBound(DiscoverEvent event);
        void onStopDiscover();
    }



}
