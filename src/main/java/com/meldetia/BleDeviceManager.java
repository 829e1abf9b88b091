/*
 * Discovers Bluetooth LE devices and keeps a shared device list. A 500 ms timer alternately starts
 * and stops LE scanning. Scan results reaching onDiscoveredFromNativeStack are filtered by name,
 * added to or refreshed in P_DeviceManager, and announced as a DiscoverEvent on the main loop. A 1
 * s timer drops Discovered entries unseen for over 20 s and hands a type-filtered list to
 * UpdateDeviceListCallback. Two broadcast receivers track adapter power, which gates scanning
 * through isAllowScan, and bond or link-loss events, which are forwarded to the matching device.
 * Device work runs through mUpdateLoop and listener callbacks through mMainUpdateLoop.
 */
package com.meldetia;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.DeadObjectException;
import android.util.Log;

import com.meldetia.NativeDevice.ENDeviceConst;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Instance-synchronized methods and the timer tasks guard the device list with this object's
 * monitor, while discovery and get() lock the class object instead.
 */
public class BleDeviceManager {

    private String TAG = "BLE_DEVICE_MANAGER";
    private Context m_context;
    private final BluetoothManager m_btMngr;

    private BluetoothAdapter mBluetoothAdapter;

    private P_DeviceManager m_deviceMngr;
    /**
     * startNativeScan_preLollipop allows this many retries after the first try, so the value 3
     * means at most 4 calls to startLeScan.
     */
    private int m_retryCountMax = 3;
    /**
     * Loop for device-side work reached through post(); the constructor flag makes it either the
     * main thread loop or an anonymous thread loop.
     */
    private UpdateLoop mUpdateLoop;
    private BleDeviceListener mDeviceListener;
    /**
     * Always a main thread loop, and every listener and status callback is delivered through it.
     */
    private UpdateLoop mMainUpdateLoop;
    /**
     * Set before a scan is requested and cleared before one is stopped, so
     * onDiscoveredFromNativeStack drops results arriving outside a scan window.
     */
    private boolean mIsScanning = false;
    private BTClassicDeviceManager mClassicDeviceManager = null;

    DiscoverListener mDiscoverListener;

    /**
     * When false, the refresh timer still prunes the list but skips the UpdateDeviceListCallback
     * call.
     */
    private boolean mIsStartUpdateDevices = true;

    /**
     * Created once by startUpdateDeviceTimer; the null check keeps repeated calls from starting a
     * second refresh timer.
     */
    private Timer mDeviceTimer = null;

    private UpdateDeviceListCallback mUpdateDeviceListCallback = null;

    BTStatusCallback mStatusCallback = null;

    /**
     * Cleared when the adapter is turning off or is off, and set again 300 ms after STATE_ON if
     * power is still on; while false, every scan result is dropped.
     */
    boolean isAllowScan = true;

    /**
     * Tracks adapter power from state broadcasts and is read by the delayed STATE_ON check.
     */
    boolean mBTPowerOn = true;

    /**
     * Search filter shared by the list refresh and by discovery, compared against ENDeviceConst
     * search types in isSearchedTypeWithDeviceName.
     */
    private int mSearchedType;

    public BluetoothAdapter getBluetoothAdapter() {
        return mBluetoothAdapter;
    }

    public Context getContext() {
        return m_context;
    }

    static BleDeviceManager s_instance = null;

    /**
     * The first caller's application context builds the instance on a background update loop
     * (isRunOnMainThread false), so its receivers outlive the screen that asked first. Later calls
     * return that instance and ignore their context.
     */
    public static BleDeviceManager get(Context context) {
        // Fast path without locking; the locked block repeats the null test so two threads racing
        // here build only one instance.
        if (s_instance != null) {
            return s_instance;
        }
        synchronized (BleDeviceManager.class) {
            if (s_instance == null) {
                s_instance = new BleDeviceManager(context.getApplicationContext(), false);
            }
            return s_instance;
        }
    }

    public void setUpdateDeviceListCallback(UpdateDeviceListCallback updateDeviceListCallback) {
        mUpdateDeviceListCallback = updateDeviceListCallback;
    }

    /**
     * Synchronized so the flag changes under the same monitor the refresh task holds while reading
     * it.
     */
    public synchronized void setIsStartUpdateDevices(boolean isSuc) {
        mIsStartUpdateDevices = isSuc;
    }

    /**
     * Fires first after 1 s and then every 1 s. Each tick posts the pruning to the update loop,
     * which in turn posts the list report to the main loop, so the callback runs on the main
     * thread.
     */
    public void startUpdateDeviceTimer() {
        if (mDeviceTimer == null) {
            mDeviceTimer = new Timer();
            mDeviceTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (BleDeviceManager.this) {
                                // Walks a clone, so entries removed through m_deviceMngr during
                                // the loop cannot disturb the indices being walked.
                                ArrayList<BleDevice> mDevices = (ArrayList<BleDevice>) (m_deviceMngr.getDevices()).clone();
                                int length = mDevices.size();
                                for (int i = 0; i < length; i++) {
                                    BleDevice mDevice = mDevices.get(i);
                                    long searchTimer = mDevice.getDeviceSearchDate();
                                    long currentTime = System.currentTimeMillis();
                                    long differTime = currentTime - searchTimer;
                                    // Example: a device last seen at 10000 ms is kept by a tick at
                                    // 30000 ms (difference exactly 20000, not greater) and dropped
                                    // at 31000 ms. Entries in any state other than Discovered are
                                    // never pruned here, and each new scan hit resets the
                                    // timestamp.
                                    if (differTime > 20 * 1000) {
                                        if (mDevice.getDeviceState() == BleDevice.DeviceConnectState.Discovered) {
                                            m_deviceMngr.remove(mDevice);
                                        }
                                    }
                                }
                                // Posted with zero delay to the main loop; it reads the list
                                // afresh, so it reflects the removals just made.
                                mMainUpdateLoop.postDelay(new Runnable() {
                                    @Override
                                    public void run() {
                                        synchronized (BleDeviceManager.this) {
                                            Log.i(TAG, "当前数据 size: " + m_deviceMngr.getDevices().size());
                                            if (mIsStartUpdateDevices) {
                                                if (mUpdateDeviceListCallback != null) {
                                                    ArrayList<BleDevice> showDevices = new ArrayList<>();
                                                    for (int i = 0; i < m_deviceMngr.getDevices().size(); i++) {
                                                        BleDevice mDevice = m_deviceMngr.getDevices().get(i);
                                                        String name = mDevice.getDeviceName();
                                                        // Only names passing the current search type reach
                                                        // the callback; m_deviceMngr keeps all entries.
                                                        if (isSearchedTypeWithDeviceName(name)) {
                                                            showDevices.add(mDevice);
                                                        }
                                                    }
                                                    // A new ArrayList is built on every tick, so the
                                                    // callback gets its own list each second, even when
                                                    // that list is empty.
                                                    mUpdateDeviceListCallback.onUpdateDeviceList(showDevices);
                                                }
                                            }
                                        }
                                    }
                                }, 0);
                            }
                        }
                    });
                }
            }, 1000, 1000);
        }

    }

    public void setStatusCallback(BTStatusCallback statusCallback) {
        mStatusCallback = statusCallback;
    }

    /**
     * Looks the device up by the normalized form of the address and returns null when nothing
     * matches.
     */
    public BleDevice getDevice(String macAddress) {
        final String macAddress_normalized = normalizeMacAddress(macAddress);
        final BleDevice device_nullable = m_deviceMngr.get(macAddress_normalized);
        return device_nullable != null ? device_nullable : null;
    }

    /**
     * Delegates to Utils_String and logs only when the result differs from the input; the
     * reference check skips equals when the same string comes back.
     */
    String normalizeMacAddress(String macAddress) {
        final String macAddress_normalized = Utils_String.normalizeMacAddress(macAddress);
        if (macAddress != macAddress_normalized && !macAddress.equals(macAddress_normalized)) {
            Log.d(TAG, "Given mac address " + macAddress + " has been auto-normalized to " + macAddress_normalized);
        }
        return macAddress_normalized;
    }

    /**
     * Order matters here. The loops exist before the receivers and timers that post to them, and
     * m_deviceMngr and mDeviceListener exist before initScan can start a scan. The classic manager
     * is built before initScan so that its scan gets stopped there.
     */
    public BleDeviceManager(Context context, boolean isRunOnMainThread) {


        m_context = context;
        if (isRunOnMainThread) {
            mUpdateLoop = UpdateLoop.newMainThreadLoop(mUpdateCallback);
        } else {
            mUpdateLoop = UpdateLoop.newAnonThreadLoop(mUpdateCallback);
        }
        // The system service is looked up through the application context, and the adapter taken
        // from it is used for every LE scan call.
        m_btMngr = (BluetoothManager) m_context.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = m_btMngr.getAdapter();


        m_deviceMngr = new P_DeviceManager(this);

        mDeviceListener = new BleDeviceListener(this);
        mMainUpdateLoop = UpdateLoop.newMainThreadLoop(mMainUpdateCallback);

        mClassicDeviceManager = new BTClassicDeviceManager(mBluetoothAdapter, this, context);
        //蓝牙广播监听配对状态改变消息 异常断开消息
        IntentFilter filterIntent = new IntentFilter();
        filterIntent.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filterIntent.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        m_context.registerReceiver(mReceiver, filterIntent);
        //蓝牙状态改变监听
        m_context.registerReceiver(blueStateBroadcastReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

        //初始化扫描
        initScan();

        startUpdateDeviceTimer();
    }

    /**
     * Handles adapter power transitions. Status callbacks are posted to the main loop, while the
     * scan gating flags are changed directly inside onReceive.
     */
    BroadcastReceiver blueStateBroadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
            switch (blueState) {
                case BluetoothAdapter.STATE_TURNING_ON:
                    Log.i(TAG, "blueState: STATE_TURNING_ON");
                    getMainUpdateLoop().postDelay(new Runnable() {
                        @Override
                        public void run() {
                            if (mStatusCallback != null) {
                                mStatusCallback.turningOnBT();
                            }
                        }
                    }, 0);
                    break;
                case BluetoothAdapter.STATE_ON:
                    Log.i(TAG, "blueState: STATE_ON");
                    // Power is marked on at once, but scanning is re-allowed only after 300 ms on
                    // the update loop, and only if no off transition cleared mBTPowerOn in the
                    // meantime.
                    mBTPowerOn = true;
                    mUpdateLoop.postDelay(new Runnable() {
                        @Override
                        public void run() {
                            if (!mBTPowerOn) {
                                Log.i(TAG, "bt turn on failure");
                            } else {
                                isAllowScan = true;
                                Log.i(TAG, "bt turn on suc");
                            }
                        }
                    }, 300);
                    getMainUpdateLoop().postDelay(new Runnable() {
                        @Override
                        public void run() {
                            if (mStatusCallback != null) {
                                mStatusCallback.turnOnBT();
                            }
                        }
                    }, 0);
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                    Log.i(TAG, "blueState: STATE_TURNING_OFF");
                    // Turning off both blocks new scan results and schedules forceDisconnect for
                    // every listed device 100 ms later on the main loop.
                    isAllowScan = false;
                    mBTPowerOn = false;
                    disconnectAllDevices();
                    break;
                case BluetoothAdapter.STATE_OFF:
                    Log.i(TAG, "blueState: STATE_OFF");

                    // Clearing the flags again here makes STATE_OFF on its own enough to block
                    // scanning.
                    isAllowScan = false;
                    mBTPowerOn = false;
                    getMainUpdateLoop().postDelay(new Runnable() {
                        @Override
                        public void run() {
                            if (mStatusCallback != null) {
                                mStatusCallback.turnOffBT();
                            }
                        }
                    }, 0);

                    break;
                default:
                    break;
            }
        }
    };
    /**
     * 广播接收器
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                Log.d(TAG, "异常");
                return;
            }
            String action = intent.getAction();
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            Log.i(TAG, "接收到消息:" + action);
            Log.i(TAG, "Native mac:" + device.getAddress());
            Log.i(TAG, "bond:" + device.getBondState());
            //如果是配对状态改变消息
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                // 判断是否是脉搏波设备
                if (device.getName() != null && device.getName().startsWith("RBP")) {
                    // Names beginning with RBP are created as BTClassicDevice in
                    // onDiscoveredFromNativeStack, hence the cast; bond changes for them are
                    // forwarded whatever the new bond state is.
                    BTClassicDevice mBtDevice = (BTClassicDevice) getDevice(device.getAddress());
                    if (mBtDevice == null) {
                        Log.i(TAG, "没有找到脉搏波配对的设备");
                        return;
                    }
                    mBtDevice.actionBondStateChanged();
                } else {
                    Log.d(TAG, "绑定状态改变");
                    // Other devices are notified only when bonding completes; other bond states
                    // are ignored.
                    if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                        // Looks up by the raw address, unlike getDevice, which matches the raw
                        // address that onDiscoveredFromNativeStack stores entries under.
                        BleDevice mSweetDevice = m_deviceMngr.get(device.getAddress());
                        if (mSweetDevice == null) {
                            Log.d(TAG, "获取的设备为空");
                        } else {
                            mSweetDevice.deviceBonded();
                        }
                    }
                }
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                // 判断是否是脉搏波设备
                if (device.getName() != null && device.getName().startsWith("RBP")) {
                    BTClassicDevice mBtDevice = (BTClassicDevice) getDevice(device.getAddress());
                    if (mBtDevice == null) {
                        Log.i(TAG, "没有找到脉搏波断开");
                        return;
                    }
                    // The disconnect runs through the update loop; link loss of non-RBP devices is
                    // not handled here.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            Log.i(TAG, "接收到脉搏波断开");
                            mBtDevice.disconnect();
                        }
                    });
                }
            }
        }
    };

    /**
     * Both loop callbacks only log the elapsed step; the loops serve here as places to post work.
     */
    private UpdateLoop.Callback mUpdateCallback = new UpdateLoop.Callback() {
        @Override
        public void onUpdate(double timestep_seconds) {
            Log.d(TAG, "is on update " + timestep_seconds);
        }
    };
    private UpdateLoop.Callback mMainUpdateCallback = new UpdateLoop.Callback() {
        @Override
        public void onUpdate(double timestep_seconds) {
            Log.d(TAG, "is on update " + timestep_seconds);
        }
    };


    /**
     * 心跳计数
     */
    private int mHeartCounter = 0;


    private Timer mHeartTimer;

    /**
     * 是否能够扫描设置
     */
    private boolean mBleScanEnable = false;

    /**
     * Stops any classic scan, enables LE scanning and starts the heart timer once. Ticks come at
     * 100 ms and then every 500 ms. Tick 0 starts a scan, ticks 1 to 4 only count, and tick 5
     * stops the scan and resets the counter. A scan therefore runs from 100 ms to 2600 ms, pauses
     * until the restart at 3100 ms, and repeats every 3 s.
     */
    public void initScan() {

        //停止经典蓝牙扫描
        if (mClassicDeviceManager != null) {
            mClassicDeviceManager.stopScan();
        }

        mBleScanEnable = true;
        if (mHeartTimer == null) {
            mHeartTimer = new Timer();
            mHeartTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (mHeartCounter == 0) {
                        Log.i(TAG, "开始扫描");
                        if (mBleScanEnable) {
                            startScan();
                        }
                        mHeartCounter++;
                    } else if (mHeartCounter == 5) {
                        Log.i(TAG, "停止扫描");
                        if (mBleScanEnable) {
                            stopScan();
                        }
                        mHeartCounter = 0;
                    } else {
                        mHeartCounter++;
                    }
                }
            }, 100, 500);


        }


    }

    public BTClassicDeviceManager getBTClassicManager() {
        return mClassicDeviceManager;
    }

    /**
     * Stops at once; later ticks skip both start and stop until enableBleScan or initScan sets the
     * flag again.
     */
    public void disableBleScan() {
        mBleScanEnable = false;
        stopScan();
    }


    /**
     * The flag is set before the native start, so results are accepted as soon as the stack
     * reports them. The native call is posted to the update loop when postNeeded returns true and
     * runs inline otherwise.
     */
    public void startScan() {
        mIsScanning = true;
        if (postNeeded()) {
            post(new Runnable() {
                @Override
                public void run() {
                    startNativeScan_preLollipop();
                }
            });
        } else {
            startNativeScan_preLollipop();
        }
    }

    /**
     * Clears mIsScanning first, so results still in flight are dropped even before stopLeScan
     * runs.
     */
    public void stopScan() {
        mIsScanning = false;
        if (postNeeded()) {
            post(new Runnable() {
                @Override
                public void run() {
                    stopNativeScan();
                }
            });
        } else {
            stopNativeScan();
        }
    }

    public void setDiscoverListener(DiscoverListener discoverListener) {
        mDiscoverListener = discoverListener;
    }

    /**
     * Uses the same callback object that was passed to startLeScan; a NullPointerException is
     * logged and swallowed.
     */
    private void stopNativeScan() {
        try {
            mBluetoothAdapter.stopLeScan(mDeviceListener.m_scanCallback_preLollipop);
        } catch (NullPointerException e) {
            Log.d(TAG, e.getStackTrace().toString());
        }
    }


    public void setSearchedDeviceType(int type) {
        mSearchedType = type;
    }


    /**
     * SEARCH_TYPE_ALL accepts every name. The other three types accept names with their
     * ENDeviceConst prefixes, and any other type value accepts none. name must be non-null unless
     * the type is SEARCH_TYPE_ALL.
     */
    public synchronized boolean isSearchedTypeWithDeviceName(String name) {
        boolean isContained = false;
        if (mSearchedType != ENDeviceConst.SEARCH_TYPE_ALL) {
            if (mSearchedType == ENDeviceConst.SEARCH_TYPE_BLOOD_GLUCOSE) {
                if (name.startsWith(ENDeviceConst.DEVICE_TYPE_HMD_GLUCOSE) ||
                        name.startsWith(ENDeviceConst.DEVICE_TYPE_AIKE_GLUCOSE)) {
                    isContained = true;
                }
            } else if (mSearchedType == ENDeviceConst.SEARCH_TYPE_BLOOD_PRESSURE) {
                if (name.startsWith(ENDeviceConst.DEVICE_TYPE_RBP) ||
                        name.startsWith(ENDeviceConst.DEVICE_TYPE_CLINK_BP)) {
                    isContained = true;
                }
            } else if (mSearchedType == ENDeviceConst.SEARCH_TYPE_CHOLESTEROL) {
                if (name.startsWith(ENDeviceConst.DEVICE_TYPE_IGATE)) {
                    isContained = true;
                }
            }
        } else {
            isContained = true;
        }
        return isContained;
    }


    /**
     * A null device is ignored without logging; otherwise the error is logged and the device
     * disconnected, through the update loop when posting is needed.
     */
    public void uhOh(final BleDevice device, String error) {
        if (device == null) return;
        Log.e(TAG, error);
        if (postNeeded()) {
            post(new Runnable() {
                @Override
                public void run() {
                    device.disconnect();
                }
            });
        } else {
            device.disconnect();
        }
    }

    /**
     * Removal goes through the update loop like the pruning does, so list changes come from that
     * loop whenever posting is needed.
     */
    public void removeDevice(final BleDevice device) {
        if (postNeeded()) {
            post(new Runnable() {
                @Override
                public void run() {
                    m_deviceMngr.remove(device);
                }
            });
        } else {
            m_deviceMngr.remove(device);
        }
    }

    /**
     * Walks the list for a Connected device whose name prefix maps to type, skipping unnamed
     * devices. Passing SEARCH_TYPE_ALL matches only devices whose names have none of the known
     * prefixes, since that is what deviceNameToDeviceType returns for them.
     */
    public synchronized boolean hasDeviceConnected(int type) {
        boolean isConnected = false;
        ArrayList<BleDevice> mDevices = getDevices();
        int length = mDevices.size();
        for (int i = 0; i < length; i++) {
            BleDevice mDevice = mDevices.get(i);
            String deviceName = mDevice.getDeviceName();
            if (deviceName == null) continue;
            int deviceType = deviceNameToDeviceType(deviceName);
            if (mDevice.getDeviceState() == BleDevice.DeviceConnectState.Connected && deviceType == type) {
                isConnected = true;
                break;
            }
        }
        return isConnected;
    }


    /**
     * Same walk as hasDeviceConnected, but for the Connecting state.
     */
    public synchronized boolean hasDeviceConnecting(int type) {
        boolean isConnected = false;
        ArrayList<BleDevice> mDevices = getDevices();
        int length = mDevices.size();
        for (int i = 0; i < length; i++) {
            BleDevice mDevice = mDevices.get(i);
            String deviceName = mDevice.getDeviceName();
            if (deviceName == null) continue;
            int deviceType = deviceNameToDeviceType(deviceName);
            if (mDevice.getDeviceState() == BleDevice.DeviceConnectState.Connecting && deviceType == type) {
                isConnected = true;
                break;
            }
        }
        return isConnected;
    }

    /**
     * Returns the first Connected device of the given type in list order, or null.
     */
    public synchronized BleDevice getCurrentConnectedDeviceWithType(int type) {
        BleDevice myDevice = null;
        ArrayList<BleDevice> mDevices = getDevices();
        int length = mDevices.size();
        for (int i = 0; i < length; i++) {
            BleDevice mDevice = mDevices.get(i);
            String name = mDevice.getDeviceName();
            if (name != null) {
                int deviceType = deviceNameToDeviceType(mDevice.getDeviceName());
                if (mDevice.getDeviceState() == BleDevice.DeviceConnectState.Connected && deviceType == type) {
                    myDevice = mDevice;
                    break;
                }
            }
        }
        return myDevice;
    }

    /**
     * Maps by literal prefixes: for example, "ClinkBlood-01" gives SEARCH_TYPE_BLOOD_PRESSURE, and
     * a name with none of the listed prefixes gives SEARCH_TYPE_ALL.
     */
    private synchronized int deviceNameToDeviceType(String name) {
        int type = ENDeviceConst.SEARCH_TYPE_ALL;
        if (name.startsWith("Glucose") || name.startsWith("BLE-ENUO")) {
            //血糖
            type = ENDeviceConst.SEARCH_TYPE_BLOOD_GLUCOSE;
        } else if (name.startsWith("RBP") || name.startsWith("ClinkBlood")) {
            //脉搏波
            type = ENDeviceConst.SEARCH_TYPE_BLOOD_PRESSURE;
        } else if (name.startsWith("iGate")) {
            //胆固醇
            type = ENDeviceConst.SEARCH_TYPE_CHOLESTEROL;
        }
        return type;
    }

    /**
     * Tries startLeScan up to retryCountMax + 1 times and calls stopLeScan once after the first
     * failure before retrying. With the max of 3, success on the third call leaves retryCounter at
     * 2 and logs 3 attempts. Four failures leave it at 4, above 3, and return false.
     */
    private boolean startNativeScan_preLollipop() {

        int retryCounter = 0;
        while (retryCounter <= m_retryCountMax) {
            final boolean success = mBluetoothAdapter.startLeScan(mDeviceListener.m_scanCallback_preLollipop);
            if (success) {
                Log.i(TAG, "开启扫描成功");
                break;
            }
            ++retryCounter;
            if (retryCounter <= m_retryCountMax) {
                if (retryCounter == 1) {
                    Log.d(TAG, "Failed first startLeScan() attempt. Calling stopLeScan() then trying again...");
                    mBluetoothAdapter.stopLeScan(mDeviceListener.m_scanCallback_preLollipop);
                } else {
                    Log.d(TAG, "Failed startLeScan() attempt number " + retryCounter + ". Trying again...");
                }
            }
        }
        if (retryCounter > m_retryCountMax) {
            Log.d(TAG, "Pre-Lollipop LeScan totally failed to start!");
            return false;
        }
        if (retryCounter > 0) {
            Log.d(TAG, "Started native scan with " + (retryCounter + 1) + " attempts.");
        }
        return true;
    }

    public interface DiscoverListener {
        void onEvent(DiscoverEvent event);
    }


    /**
     * Entry point for each scan result. Results are dropped when the adapter is off, no scan is
     * active, the name cannot be read, the search type rejects the name, or no prefix from
     * BleDeviceManagerConfigure matches.
     */
    void onDiscoveredFromNativeStack(final BluetoothDevice device_native, int rssi, final byte[] scanRecord_nullable) {
        synchronized (BleDeviceManager.class) {
            if (!isAllowScan) {
                Log.i(TAG, "blue tooth disable");
                return;
            }
            if (!mIsScanning) {
                return;
            }


            final String logName;
            try {
                // The name lookup is wrapped because any exception from it ends handling of this
                // result.
                final String nativeName = device_native.getName();
                logName = nativeName != null ? nativeName : "<NO_NAME>";
            } catch (Exception e) {
                Log.d(TAG, e.getStackTrace().toString());
                if (e instanceof DeadObjectException) {
                    Log.d(TAG, e.getStackTrace().toString());
                } else {
                    Log.d(TAG, e.getStackTrace().toString());
                }
                return;
            }

            Log.i(TAG, "Scan Device Name: " + logName);
            List<String> deviceList = BleDeviceManagerConfigure.getSupportDeviceName();

            // An unnamed device is filtered by the placeholder name rather than skipped.
            if (!isSearchedTypeWithDeviceName(logName)) {
                Log.i(TAG, "扫描的不支持类型的设备");
                return;
            }

            boolean isSupported = false;
            // The loop keeps going after a match; one matching prefix is enough.
            for (String name : deviceList) {
                if (logName.startsWith(name)) {
                    isSupported = true;
                }
            }

            if (!isSupported) {
                Log.e(TAG, "扫描到不支持设备");
                return;
            }
            // The key is the raw address from the native device, whereas getDevice normalizes its
            // argument before the same kind of lookup.
            final String normalizedMacAddr = device_native.getAddress();


            // These three branches only log; what follows depends solely on whether an entry
            // exists.
            final BleDevice device_sweetblue = m_deviceMngr.get(normalizedMacAddr);
            if (device_sweetblue == null) {
                Log.d(TAG, "Discovered device " + logName + " " + normalizedMacAddr + " not in list.");
            } else if (device_sweetblue.getBluetoothDevice().equals(device_native)) {
                Log.d(TAG, "Discovered device " + logName + " " + normalizedMacAddr + " already in list.");
            } else {
                Log.e(TAG, "Discovered device " + logName + " " + normalizedMacAddr + " already in list but with new native device instance.");
            }

            final boolean newlyDiscovered;
            final BleDevice discoveredDevice;
            long currentTime = System.currentTimeMillis();


            if (device_sweetblue == null) {
                newlyDiscovered = true;
                // RBP-prefixed names become a BTClassicDevice wrapping the native device, and
                // others a BleDevice keyed by address; the bond and disconnect receiver relies on
                // this when it casts.
                if (device_native.getName().startsWith("RBP")) {
                    discoveredDevice = new BTClassicDevice(this, device_native);
                } else {
                    discoveredDevice = new BleDevice(this, normalizedMacAddr);
                }
                m_deviceMngr.add(discoveredDevice);
                // Stamping the time on every hit, new or known, is what keeps a device from being
                // pruned by the 20 s check in the refresh timer.
                discoveredDevice.setDeviceDate(currentTime);
            } else {
                newlyDiscovered = false;
                discoveredDevice = device_sweetblue;
                discoveredDevice.setDeviceDate(currentTime);
            }


            // newlyDiscovered is true only when this call added the entry.
            final DiscoverEvent event = new DiscoverEvent(discoveredDevice, newlyDiscovered);


            /* 所有回调在主线程发送 */
            mMainUpdateLoop.postDelay(new Runnable() {
                // The listener is read when the task runs, so a listener set after the post still
                // receives the event.
                @Override
                public void run() {
                    if (mDiscoverListener != null) {
                        mDiscoverListener.onEvent(event);
                    }
                }
            }, 0);
        }
    }

    /**
     * Receives a newly built, filtered list each second from the refresh timer, on the main
     * thread.
     */
    public interface UpdateDeviceListCallback {
        void onUpdateDeviceList(ArrayList<BleDevice> deviceArray);
    }

    /**
     * Called on the main loop from the adapter state receiver: turningOnBT for STATE_TURNING_ON,
     * turnOnBT for STATE_ON and turnOffBT for STATE_OFF; nothing is called for STATE_TURNING_OFF.
     */
    public interface BTStatusCallback {
        void turnOnBT();

        void turnOffBT();

        void turningOnBT();
    }

    /**
     * Used by the state queries above, which walk this list by index under this object's monitor.
     */
    public ArrayList<BleDevice> getDevices() {
        return m_deviceMngr.getDevices();
    }

    public UpdateLoop getUpdateLoop() {
        return mUpdateLoop;
    }

    public UpdateLoop getMainUpdateLoop() {
        return mMainUpdateLoop;
    }

    /**
     * Both helpers delegate to mUpdateLoop; callers check postNeeded to choose between posting
     * through postIfNeeded and running inline.
     */
    private boolean postNeeded() {
        return getUpdateLoop().postNeeded();
    }

    private void post(Runnable runnable) {
        final UpdateLoop updateLoop = getUpdateLoop();
        updateLoop.postIfNeeded(runnable);
    }


    /**
     * Starts a scan at once; the heart cycle stops it at its next count of 5, so this first window
     * can be shorter than a full cycle.
     */
    public void enableBleScan() {
        mBleScanEnable = true;
        startScan();
    }

    /**
     * Delayed 100 ms on the main loop. The list is read when the task runs, not when it is
     * scheduled, and forceDisconnect is applied to every listed device whatever its state.
     */
    public void disconnectAllDevices() {
        mMainUpdateLoop.postDelay(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "断开所有的设备");
                ArrayList<BleDevice> mDevices = getDevices();
                if (mDevices.size() <= 0) {
                    Log.i(TAG, "not have device");
                } else {
                    for (int i = 0; i < mDevices.size(); i++) {
                        BleDevice mDevice = mDevices.get(i);
                        mDevice.forceDisconnect();
                    }
                }
            }
        }, 100);
    }

    /**
     * Immutable pair built in onDiscoveredFromNativeStack and delivered to DiscoverListener on the
     * main loop.
     */
    public class DiscoverEvent {
        private BleDevice mDevice;
        private boolean mNewlyDiscovered;

        public DiscoverEvent(BleDevice device, boolean newDevice) {
            this.mDevice = device;
            this.mNewlyDiscovered = newDevice;
        }

        public BleDevice getDevice() {
            return mDevice;
        }

        public boolean isNewlyDiscovered() {
            return mNewlyDiscovered;
        }
    }
}
