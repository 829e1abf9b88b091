/*
 * Drives one Bluetooth Classic blood-pressure cuff over an RFCOMM serial socket: it bonds the
 * device if needed, connects insecurely first with a secure fallback, and runs the measurement
 * exchange. sendStartTest writes the connect command and starts a polling reader thread. Each
 * chunk the reader gets goes through mHandler to doWithTestData, a state machine that answers the
 * connect reply with a power check and the power reply with the start command. It then turns
 * progress, result and error frames into maps for the native callback. Connection work runs on the
 * manager's update loop, most listener calls go through the main update loop, and
 * stopReceiveMessageThread resets the phase flags so a later start begins again from the connect
 * reply.
 */
package com.meldetia;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.meldetia.NativeDevice.BleNativeDevice;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.UUID;

/**
 * The phase flags are advanced by doWithTestData on mHandler's thread, while the reader thread
 * only reads mStopReadThread and mReceiveDataIng.
 */
public class BTClassicDevice extends BleDevice {
    private String TAG = "BT_CLASSIC_DEVICE";
    BTClassicDeviceCallback mClassicDeviceCallback = null;

    private BleDeviceManager mBleDeviceManager = null;
    private String mMacAddress = null;
    private String mName;
    /**
     * Starts as Discovered; connect() moves it through Connecting to Connected or ConnectFailed,
     * and disconnect() sets Disconnect only when a socket was open.
     */
    private DeviceConnectState mDeviceState = DeviceConnectState.Discovered;

    private BluetoothDevice mBluetoothDevice = null;
    private BluetoothSocket mBluetoothSocket = null;
    private String mUid;
    private String mDepartment; //科室
    private String mSickroom;//病区
    private String mBednumber;//床号
    private InputStream mInInputStream;
    private OutputStream mOutputStream;
    /**
     * Loop condition of ReceiveMessageThread; sendStartTest clears it before starting a reader and
     * stopReceiveMessageThread sets it, so the loop exits at its next check.
     */
    private boolean mStopReadThread = false;

    /**
     * Set once the power reply passes the threshold; unlike the other phase flags it is cleared by
     * sendStartTest, before the reader starts, rather than by stopReceiveMessageThread.
     */
    private boolean mReceiveCheckPower = false;
    /**
     * Together with the two flags below these decide which branch of doWithTestData handles the
     * next chunk: connect reply pending, then power reply, then start reply, then data.
     */
    private boolean mReceiveConnect = false;
    private boolean mReceiveStart = false;
    /**
     * Public, and also read by the reader thread, where it keeps the empty-read counter running;
     * it becomes true at the first chunk handled in the data phase.
     */
    public boolean mReceiveDataIng = false;
    private boolean mReceiveClosePhone = false;
    /**
     * Set by sendBTStopTest after the stop command is written, so that in the data phase an 8-byte
     * chunk is checked as the stop reply before any error check.
     */
    private boolean mRequestStopTest = false;

    /**
     * Pause in milliseconds before every write in sendTestMessage, so consecutive commands are
     * spaced at least this far apart.
     */
    public static final int SLEEP_SEND_TIME = 100;
    /**
     * Poll interval of the reader loop in milliseconds; with the limit of 20 empty polls it gives
     * about two seconds of silence before a measurement is failed.
     */
    public static final int SLEEP_RECEIVE_TIME = 100;
    public static final int POWER_TOO_LOW = 3600;//低电量阈值(mV)，低于这个值不允许测量

    private BTClassicDeviceManager mDeviceManager = null;

    public static final int BLUE_TOOTH_STATE_SEARCHING = 10;
    public static final int BLUE_TOOTH_STATE_CONNECTED = 11;
    public static final int BLUE_TOOTH_STATE_DIS_CONNECT = 12;

    public static final int BLUE_TOOTH_SOCKET_CONNECT_FIRST = 0;
    public static final int BLUE_TOOTH_SOCKET_CONNECT_SECURE = 1;
    public static final int BLUE_TOOTH_SOCKET_CONNECT_IN_SECURE = 2;

    /**
     * Static, so every instance's reader thread locks the same object for its whole loop, and a
     * second device's reader waits until the first one exits.
     */
    private static Object mLockObj = new Object();

    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Passed to both socket factories in connect(), so the insecure and the secure attempt target
     * the same service record.
     */
    private static final String SPP_UUID = "00001101-0000-1000-8000-00805F9B34FB";
    private Timer mCheckBlueTimer = null;
    private boolean mIsStateOn = false;
    private boolean mCheckBlueFlag = false;
    private boolean mStartDiscovery = false;

    /**
     * Reference to this device for code inside the anonymous Handler, where this means the
     * Handler; the failure path passes it to uhOh.
     */
    BTClassicDevice selfDevice = this;

    /**
     * This constructor sets mDeviceManager and the adapter, and takes mBleDeviceManager, which post,
     * uhOh and disconnect use, from the classic manager.
     */
    public BTClassicDevice(BluetoothAdapter BluetoothAdapter, BTClassicDeviceManager deviceManager, BluetoothDevice device) {
        mDeviceManager = deviceManager;
        mBleDeviceManager = deviceManager.mDeviceManager;
        mMacAddress = device.getAddress();
        mBluetoothAdapter = BluetoothAdapter;
        mBluetoothDevice = device;
    }

    /**
     * This constructor sets mBleDeviceManager directly.
     */
    public BTClassicDevice(BleDeviceManager deviceManager, BluetoothDevice device){
        mBleDeviceManager = deviceManager;
        mMacAddress = device.getAddress();
        mBluetoothDevice = device;
    }

    @Override
    public BluetoothDevice getBluetoothDevice(){
        return mBluetoothDevice;
    }

    /**
     * Runs bondBluetoothDevice through post when postNeeded says so, otherwise directly; unlike
     * connect(callback) it leaves BLE scanning alone and sets no BleDeviceCallback.
     */
    public void tryConnect() {
        Log.i("debug","666");
        if (postNeeded()) {
            post(new Runnable() {
                @Override
                public void run() {
                    bondBluetoothDevice(mBluetoothDevice);
                }
            });
        } else {
            bondBluetoothDevice(mBluetoothDevice);
        }
    }

    @Override
    public synchronized String getDeviceName() {
        String name = mBluetoothDevice.getName();
        return name;
    }

    @Override
    public String getMacAddress() {
        return mMacAddress;
    }

    public void setDeviceCallback(BTClassicDeviceCallback callback) {
        mClassicDeviceCallback = callback;
    }

    /**
     * Both helpers ask the manager's update loop, and post hands the runnable to postIfNeeded, so
     * the choice between running inline and queueing lives in UpdateLoop.
     */
    private boolean postNeeded() {
        return mBleDeviceManager.getUpdateLoop().postNeeded();
    }

    private void post(Runnable r) {
        UpdateLoop loop = mBleDeviceManager.getUpdateLoop();
        loop.postIfNeeded(r);
    }

    /**
     * Same pair for the main update loop, used for every BleDeviceCallback and native-callback
     * notice except the onStopTest call in sendStopTestUI.
     */
    private boolean postMainThreadNeeded() {
        return mBleDeviceManager.getMainUpdateLoop().postNeeded();
    }

    private void postMainThread(Runnable r) {
        UpdateLoop loop = mBleDeviceManager.getMainUpdateLoop();
        loop.postIfNeeded(r);
    }

    /**
     * Already bonded devices go straight to connect(); otherwise createBond is called through
     * reflection and this method returns without connecting, leaving actionBondStateChanged to
     * connect once the bond state reads BOND_BONDED.
     */
    public synchronized void bondBluetoothDevice(BluetoothDevice device) {
        if (device.getBondState() == BluetoothDevice.BOND_BONDED) {// 设备已经绑定
            if ( postNeeded() ) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        connect();
                    }
                });
            } else {
                connect();
            }
        } else {
            try {
                Method createBondMethod;
                createBondMethod = BluetoothDevice.class.getMethod("createBond");

                createBondMethod.invoke(mBluetoothDevice);
            } catch (Exception e) {
                mBleDeviceManager.uhOh(this,"create bound failure");
            }
        }
    }

    @Override
    public DeviceConnectState getDeviceState ( ) {
        return mDeviceState;
    }

    @Override
    public synchronized void connect(final BleDeviceCallback callback) {
        mDeviceCallback = callback;
        post(new Runnable() {
            @Override
            public void run() {
                mBleDeviceManager.disableBleScan();

                bondBluetoothDevice(mBluetoothDevice);

                mBleDeviceManager.enableBleScan();
            }
        });
    }

    /**
     * Blocks on BluetoothSocket.connect, so it has to run off the main thread; it is reached from
     * bondBluetoothDevice and actionBondStateChanged.
     */
    private synchronized void connect() {
        UUID uuid = UUID.fromString(SPP_UUID); //Standard SerialPortService ID
        // Set before the attempts so getDeviceState reports Connecting while connect() blocks.
        mDeviceState = DeviceConnectState.Connecting;

        // 首先尝试用不安全的方法连接
        boolean isConnected = false;
        // If the insecure socket connects, the classic callback hears onConnect at once on this
        // thread and the BleDeviceCallback hears it later on the main loop.
        try {
            mBluetoothSocket = mBluetoothDevice.createInsecureRfcommSocketToServiceRecord(uuid);
            mBluetoothSocket.connect();
            Log.i(TAG, "ConnectThread no connect exception");
            isConnected = true;

            if (mClassicDeviceCallback != null) {
                mClassicDeviceCallback.onConnect(this);
            }
        } catch (Exception e) {
            // On this path the failure is reported through uhOh and the state set to ConnectFailed
            // before the secure attempt, which may still end in Connected.
            Log.d(TAG, "建立绑定失败.");
            mDeviceState = DeviceConnectState.ConnectFailed;

            mBleDeviceManager.uhOh(this,"create connect failure");
        }

        Log.i(TAG, "ConnectThread createInsecureRfcommSocketToServiceRecord isConnected=" + isConnected);
        // 如果不安全的方法连接失败，尝试安全连接
        if (isConnected) {
            mDeviceState = DeviceConnectState.Connected;
            postMainThread(new Runnable() {
                @Override
                public void run() {
                    if (mDeviceCallback != null) {
                        mDeviceCallback.onConnect(BTClassicDevice.this);
                    }
                }
            });
        } else {
            // Secure fallback; only IOException is caught here.
            try {
                mBluetoothSocket = mBluetoothDevice.createRfcommSocketToServiceRecord(uuid);
                mBluetoothSocket.connect();

                isConnected = true;
            } catch (IOException e) {
                Log.i(TAG, "ConnectThread createRfcommSocketToServiceRecord exception=====>>" + Log.getStackTraceString(e));
            }

            Log.d(TAG, "ConnectThread createRfcommSocketToServiceRecord isConnected=" + isConnected);
            if (isConnected) {
                mDeviceState = DeviceConnectState.Connected;
                if (mClassicDeviceCallback != null) {
                    mClassicDeviceCallback.onConnect(this);
                }
                postMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mDeviceCallback != null) {
                            mDeviceCallback.onConnect(BTClassicDevice.this);
                        }
                    }
                });
            } else {
                // Both attempts failed, so the state stays ConnectFailed and uhOh is reported a
                // second time.
                mDeviceState = DeviceConnectState.ConnectFailed;
                mBleDeviceManager.uhOh(this,"connect error");
            }
        }
    }

    /**
     * Does nothing when mBluetoothDevice is null; otherwise rereads its bond state, connects only
     * on BOND_BONDED with BLE scanning disabled for the duration, and logs any other state.
     */
    public void actionBondStateChanged () {
        if (mBluetoothDevice != null) {
            final int state = mBluetoothDevice.getBondState();
            if (state == BluetoothDevice.BOND_BONDED) {
                if (postNeeded()) {
                    post (new Runnable() {
                        @Override
                        public void run() {
                            mBleDeviceManager.disableBleScan();

                            connect ();

                            mBleDeviceManager.enableBleScan();
                        }
                    });
                } else {
                    mBleDeviceManager.disableBleScan();

                    connect ();

                    mBleDeviceManager.enableBleScan();
                }
            } else {
                Log.e(TAG, "绑定参数异常:" + state);
            }
        }
    }

    @Override
    public void disconnect() {
        if (mInInputStream != null) {
            try {
                mInInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (mOutputStream != null) {
            try {
                mOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (mBluetoothSocket != null) {
            try {
                mBluetoothSocket.close();
            } catch (IOException e) {
                Log.d(TAG, "关闭出现异常");
            }
            mBluetoothSocket = null;
            mDeviceState = DeviceConnectState.Disconnect;

            // mDeviceManager is null when the device was built with the BleDeviceManager
            // constructor, so then only that manager's removeDevice runs.
            if (mDeviceManager != null) {
                mDeviceManager.remove(this);
            }
            mBleDeviceManager.removeDevice(this);
            if (mClassicDeviceCallback != null) {
                mClassicDeviceCallback.onDisconnect(this);
            }

            postMainThread(new Runnable() {
                @Override
                public void run() {
                    if (mDeviceCallback != null) {
                        mDeviceCallback.onDisconnect(BTClassicDevice.this);
                    }
                }
            });
        }
    }

    /**
     * Receives every measurement notice: start, progress, result, error and stop.
     */
    BleNativeEnuoBPDevice.BleNativeRBPDeviceCallback mNativeDeviceCallback ;
    @Override
    public void setNativeDeviceCallback(BleNativeDevice.BleNativeDeviceCallback callback) {
        // The cast requires a BleNativeEnuoBPDevice.BleNativeRBPDeviceCallback; any other
        // BleNativeDeviceCallback throws ClassCastException here.
        mNativeDeviceCallback = (BleNativeEnuoBPDevice.BleNativeRBPDeviceCallback)callback;
    }

    /**
     * Runs on the update loop and does nothing while a reader thread exists, so a repeated start
     * during a measurement is ignored. Without a socket, or if writing the connect command fails,
     * it posts MSG_MEASURE_EXCEPTION_FAIL; on success it clears mStopReadThread and
     * mReceiveCheckPower so the reader loops and the power check runs again.
     */
    public synchronized void sendStartTest(){
        post(new Runnable() {
            @Override
            public void run() {
                if ( mReceiveMessageThread == null ){
                    if (mBluetoothSocket == null) {
                        mHandler.sendEmptyMessage(MSG_MEASURE_EXCEPTION_FAIL);
                    } else {
                        boolean result = sendTestMessage(SEND_CONNECT_PRESSURE);
                        if (result) {
                            Log.i(TAG, "sendStartTest");
                            mStopReadThread = false;
                            mReceiveCheckPower = false;
                            startReceiveMessageThread();
                        } else {
                            mHandler.sendEmptyMessage(MSG_MEASURE_EXCEPTION_FAIL);
                        }
                    }
                }
            }
        });
    }

    /**
     * Unlike the start path it does not look at the reader thread; after the stop command is
     * written, mRequestStopTest makes doWithTestData treat the next 8-byte chunk as the stop reply
     * that ends the measurement.
     */
    public synchronized void sendBTStopTest(){
        post(new Runnable() {
            @Override
            public void run() {
                if (mBluetoothSocket == null) {
                    mHandler.sendEmptyMessage(MSG_MEASURE_EXCEPTION_FAIL);
                } else {
                    boolean result = sendTestMessage(SEND_STOP_PRESSURE);
                    if (result) {
                        Log.i(TAG, "sendStopTest");
                        mRequestStopTest = true;
                    } else {
                        mHandler.sendEmptyMessage(MSG_MEASURE_EXCEPTION_FAIL);
                    }
                }
            }
        });
    }

    /**
     * Sleeps SLEEP_SEND_TIME first, then fetches the socket's output stream on every call and
     * keeps it in mOutputStream, which disconnect later closes. Returns false without a socket; a
     * write failure is reported through uhOh and the stream is closed.
     */
    private boolean sendTestMessage(byte[] message){
        try {
            Thread.sleep(SLEEP_SEND_TIME);
        } catch (InterruptedException e2) {
            e2.printStackTrace();
        }
        if(mBluetoothSocket == null){
            return false;
        }
        boolean result = false;
        try {
            mOutputStream = mBluetoothSocket.getOutputStream();
            if(mOutputStream != null){
                mOutputStream.flush();
                mOutputStream.write(message);
                result = true;
            }else{
                result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            mBleDeviceManager.uhOh(this,"exception error");
            result = false;
            try {
                if(mOutputStream != null){
                    mOutputStream.flush();
                    mOutputStream.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
                mBleDeviceManager.uhOh(this,"exception error");
            }
        }
        return result;
    }

    /**
     * Starts a reader only when none is referenced; stopReceiveMessageThread clears the reference
     * so a later sendStartTest can start another.
     */
    private void startReceiveMessageThread(){//启动接收消息线程
        if ( mReceiveMessageThread == null ) {
            mReceiveMessageThread = new ReceiveMessageThread();
            mReceiveMessageThread.start();

            Log.d(null,"===================================startReceiveMessageThread");
        }
    }

    /**
     * Polls rather than blocking: every SLEEP_RECEIVE_TIME it reads whatever is available, up to
     * 100 bytes, and hands that chunk to mHandler as one message, so doWithTestData treats each
     * read as one frame and matches frames by chunk size.
     */
    private class ReceiveMessageThread extends Thread {

        @Override
        public void run() {
            synchronized (mLockObj) {
                if (mBluetoothSocket != null) {
                    try {
                        mInInputStream = mBluetoothSocket.getInputStream();
                        ArrayList<Byte> dataList = new ArrayList<Byte>();
                        int nullCount = 0;
                        while (!mStopReadThread) {
                            Log.d(TAG,"===================================mStopReadThread while begin");
                            // A fresh list each pass, since the previous one now belongs to the
                            // queued handler message.
                            dataList = new ArrayList<Byte>();
                            byte[] buffer = new byte[100];

                            int len = 0;
                            // available() gates the read so read never blocks; when nothing is
                            // waiting len stays 0 and the pass counts as empty.
                            if (mInInputStream != null && mInInputStream.available() > 0) {
                                Log.d(null,"mInInputStream.available()="+mInInputStream.available());
                                len = mInInputStream.read(buffer);
                            }
                            for (int i = 0; i < len; i++) {
                                dataList.add(buffer[i]);
                                Log.d(null,""+getHexStringByByte(buffer[i]) + "=======>len=" + len);
                            }

                            // Any data resets the empty counter, so only 20 consecutive empty
                            // polls fail the measurement; at 100 ms per poll that is about two
                            // seconds of silence.
                            if (len > 0) {
                                nullCount = 0;
                                mHandler.obtainMessage(MSG_START_DATA_LIST, dataList).sendToTarget();
                                Log.d(null,"===================================" + dataList.size());
                            }
                            else
                            {
                                // 连续20次没有读到数据则视为测量异常
                                if (mReceiveDataIng || mInInputStream.available() <= 0) {
                                    nullCount++;
                                    Log.d(null,"===================================" + " len=0");
                                    // On the 20th empty pass the loop breaks and posts
                                    // MSG_MEASURE_EXCEPTION_FAIL, whose handler stops the reader
                                    // and reports uhOh.
                                    if (nullCount >= 20) {
                                        Log.d(null,"ReceiveMessageThread" + "  retryCount=" + nullCount);
                                        mHandler.sendEmptyMessage(MSG_MEASURE_EXCEPTION_FAIL);
                                        break;
                                    }
                                }
                            }

                            try {
                                Thread.sleep(SLEEP_RECEIVE_TIME);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            Log.d(null,"===================================mStopReadThread while end");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.d(null,"ReceiveMessageThread" + "  exception");
                        mHandler.sendEmptyMessage(MSG_MEASURE_EXCEPTION_FAIL);
                    }
                } else {
                    Log.d(null,"ReceiveMessageThread" + "  mBluetoothSocket null");
                    mHandler.sendEmptyMessage(MSG_MEASURE_EXCEPTION_FAIL);
                }
            }
        }

    }

    /**
     * What-codes for mHandler: a chunk of received bytes, or a failure that ends the measurement.
     */
    private static final int MSG_START_DATA_LIST = 100;
    private static final int MSG_MEASURE_EXCEPTION_FAIL = 101;

    /**
     * Command frames written by sendTestMessage; of these only connect, check-power, start and
     * stop are sent in this class.
     */
    private static final byte[] SEND_CHECK_POWER_PRESSURE = {(byte) 0xcc,(byte) 0x85,(byte)0x02,(byte)0x03,(byte)0x04,(byte)0x04,(byte)0x00,(byte)0x01};//检测电量
    private static final byte[] SEND_CONNECT_PRESSURE = {(byte) 0xcc,(byte) 0x85,(byte)0x02,(byte)0x03,(byte)0x01,(byte)0x01,(byte)0x00,(byte)0x01};//连接血压计
    private static final byte[] SEND_START_PRESSURE = {(byte) 0xcc,(byte) 0x85,(byte)0x02,(byte)0x03,(byte)0x01,(byte)0x02,(byte)0x00,(byte)0x02};//开始测试
    private static final byte[] SEND_STOP_PRESSURE = {(byte) 0xcc,(byte) 0x85,(byte)0x02,(byte)0x03,(byte)0x01,(byte)0x03,(byte)0x00,(byte)0x03};//停止测试
    private static final byte[] SEND_CLOSE_PRESSURE = {(byte) 0xcc,(byte) 0x85,(byte)0x02,(byte)0x03,(byte)0x01,(byte)0x04,(byte)0x00,(byte)0x04};//关闭血压计

    /**
     * Reply patterns compared byte by byte as Byte objects against chunk contents; the
     * check-power, result and error patterns cover only the start of their frames, which carry
     * more bytes after them.
     */
    private static final Byte[] RECEIVE_CHECK_POWER_PRESSURE = {(byte) 0xaa,(byte) 0x85,(byte)0x02,(byte)0x04,(byte)0x04,(byte)0x04};//回传电量信息
    private static final Byte[] RECEIVE_CONNECT_PRESSURE = {(byte) 0xaa,(byte) 0x85,(byte)0x02,(byte)0x03,(byte)0x01,(byte)0x01,(byte)0x00,(byte)0x01};//连接血压计
    private static final Byte[] RECEIVE_START_PRESSURE = {(byte) 0xaa,(byte) 0x85,(byte)0x02,(byte)0x03,(byte)0x01,(byte)0x02,(byte)0x00,(byte)0x02};//开始测试
    private static final Byte[] RECEIVE_STOP_PRESSURE = {(byte) 0xaa,(byte) 0x85,(byte)0x02,(byte)0x03,(byte)0x01,(byte)0x03,(byte)0x00,(byte)0x03};//停止测试
    private static final Byte[] RECEIVE_CLOSE_PRESSURE = {(byte) 0xaa,(byte) 0x85,(byte)0x02,(byte)0x03,(byte)0x01,(byte)0x04,(byte)0x00,(byte)0x04};//关闭血压计
    private static final Byte[] RECEIVE_TEST_DATA_PRESSURE = {(byte) 0xaa,(byte) 0x85,(byte)0x02,(byte)0x08,(byte)0x01,(byte)0x05};//测试数据
    private static final Byte[] RECEIVE_TEST_RESULT_PRESSURE = {(byte) 0xaa,(byte) 0x85,(byte)0x02,(byte)0x0F,(byte)0x01,(byte)0x06};//测试结果
    private static final Byte[] RECEIVE_TEST_ERROR_PRESSURE = {(byte) 0xaa,(byte) 0x85,(byte)0x02,(byte)0x03,(byte)0x01,(byte)0x07};//测试出错

    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * creates this device, and that thread runs doWithTestData and the failure path.
     */
    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START_DATA_LIST:
                    ArrayList<Byte> dataList = (ArrayList<Byte>) msg.obj;
                    doWithTestData(dataList);
                    break;
                // Failure path: stops the reader, tells the native callback the test stopped,
                // closes the input stream and reports uhOh; the socket itself stays open.
                case MSG_MEASURE_EXCEPTION_FAIL:
                    stopReceiveMessageThread();
                    sendStopTestUI();
                    if(mInInputStream != null){
                        try {
                            mInInputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    mBleDeviceManager.uhOh(selfDevice,"exception");
                    break;
            }
        }
    };

    /**
     * Dispatches each chunk by the phase flags in the order connect, power, start, data; a
     * mismatch in the first three phases stops the reader, and only the start phase also calls
     * onStopTest.
     */
    private void doWithTestData(ArrayList<Byte> dataList) {
        if(dataList == null || dataList.size() <= 0){//数据为空或者长度为0
            return;
        }
        final int size = dataList.size();
        Log.d(TAG,"datalist:"+dataList.toString());
        if(mReceiveConnect == false){ //是否接收到了连接命令
            // isDifferent is set true when a byte differs, so !isDifferent below means the frame was
            // accepted.
            boolean isDifferent = false;
            if(size == RECEIVE_CONNECT_PRESSURE.length){
                for (int i = 0; i < RECEIVE_CONNECT_PRESSURE.length; i++) {
                    Byte data = dataList.get(i);
                    Byte command = RECEIVE_CONNECT_PRESSURE[i];
                    if(!command.equals(data)){//与发送的连接命令不相等
                        isDifferent = true;
                        break;
                    }
                }
            }
            if(!isDifferent){
                mReceiveConnect = true;
                // The power check reply arrives as a later chunk and is handled by the next
                // branch.
                sendTestMessage(SEND_CHECK_POWER_PRESSURE);//检测电量

            }else{
                Log.d(null,"bluetooth_fail_receive_connect====>size=" + size);
                stopReceiveMessageThread();
            }
        }else if(mReceiveCheckPower == false){//是否接收到了检测电量命令
            boolean isDifferent = false;
            // The power frame is the 6-byte pattern plus 3 more bytes, 9 in all, so its high and
            // low bytes sit at indices 6 and 7.
            if(size == RECEIVE_CHECK_POWER_PRESSURE.length + 3){
                for (int i = 0; i < RECEIVE_CHECK_POWER_PRESSURE.length; i++) {
                    Byte data = dataList.get(i);
                    Byte command = RECEIVE_CHECK_POWER_PRESSURE[i];
                    if(!command.equals(data)){//与发送的检测电量命令不相等
                        isDifferent = true;
                        Log.d(null,"bluetooth_fail_receive_check_power====>index="+i);
                        break;
                    }
                }
            }
            if(!isDifferent){
                // Power is the hex text of the high byte (size-3) followed by the two-digit hex text
                // of the low byte (size-2), parsed in base 16. Example: 0x0E and 0x10 give "e" + "10"
                // = "e10" = 3600, which passes, since only values below POWER_TOO_LOW stop the test.
                String powerHigher = getHexStringByByte(dataList.get(size-3));
                String powerLower = String.format("%02x", dataList.get(size-2) & 0xFF);
                String powerStr = powerHigher +powerLower;
                int power = Integer.parseInt(powerStr, 16);
                Log.d(null,"bluetooth_success_receive_check_power====>power="+power+"mv");

                // Low power stops the reader without setting mReceiveCheckPower or notifying the
                // callback, so a new sendStartTest starts from the connect reply again.
                if(power < POWER_TOO_LOW){//电量过低
                    stopReceiveMessageThread();
                    return;
                }
                mReceiveCheckPower = true;
                Log.d(null,"start_pressure-------启动测量");
                // The start command and the onStartTest notice both go out here, before the cuff's
                // start reply is checked in the next branch.
                sendTestMessage(SEND_START_PRESSURE);


                postMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mNativeDeviceCallback != null) {
                            mNativeDeviceCallback.onStartTest(BTClassicDevice.this);
                        }
                    }
                });
            }else{
                Log.d(null,"bluetooth_fail_receive_check_power====>size="+size);
                stopReceiveMessageThread();
            }
        }else if(mReceiveStart == false){//启动测量命令
            boolean isDifferent = false;
            if(size == RECEIVE_START_PRESSURE.length){
                for (int i = 0; i < RECEIVE_START_PRESSURE.length; i++) {
                    Byte data = dataList.get(i);
                    Byte command = RECEIVE_START_PRESSURE[i];
                    if(!command.equals(data)){
                        isDifferent = true;
                        break;
                    }
                }
            }
            if(!isDifferent){
                // From here on, every chunk goes to the data branch.
                mReceiveStart = true;
            }else{
                Log.d(null,"bluetooth_fail_receive_begin====>size="+size);
                stopReceiveMessageThread();
                sendStopTestUI();
            }
        }else{//开始接受测量数据
            // Checked before the error frame because the stop reply and an error frame are both 8
            // bytes; once a stop was requested, an 8-byte chunk stops the reader and the UI
            // whether or not it matches.
            if(mRequestStopTest && size == RECEIVE_STOP_PRESSURE.length){
                boolean isDifferent = false;
                for (int i = 0; i < RECEIVE_STOP_PRESSURE.length; i++) {
                    Byte data = dataList.get(i);
                    Byte command = RECEIVE_STOP_PRESSURE[i];//停止测量命令是否相同
                    if(!command.equals(data)){
                        isDifferent = true;
                        Log.d(null,"bluetooth_fail_receive_stop====>index="+i);
                        break;
                    }
                }
                if(isDifferent){
                    stopReceiveMessageThread();
                    sendStopTestUI();
                } else {
                    stopReceiveMessageThread();
                    sendStopTestUI();
                }
                return;
            }

            mReceiveDataIng = true;

            // An 8-byte chunk is checked against the error pattern; the byte at index 6 picks the
            // message, and any value other than 1, 2, 4 or 7 yields the generic retry message.
            if(size == 8) {//接受测量出错命令
                boolean isEqual = false;
                for (int i = 0; i < RECEIVE_TEST_ERROR_PRESSURE.length; i++) {
                    Byte data = dataList.get(i);
                    Byte command = RECEIVE_TEST_ERROR_PRESSURE[i];
                    if (command.equals(data)) {//与测量出错命令相等
                        isEqual = true;
                    } else {
                        isEqual = false;
                    }
                }
                if (isEqual) {
                    byte error_state_a = 1;
                    byte error_state_b = 2;
                    byte error_state_c = 4;
                    byte error_state_d = 7;
                    final Map<String,String> errorInfo = new HashMap<String,String>();
                    if(dataList.get(6).equals(error_state_a)){
                        Log.d(TAG,"=====>请检查血压计佩戴是否正确 ");
                        errorInfo.put("error","请检查血压计佩戴是否正确");
                    }else if (dataList.get(6).equals(error_state_b)){
                        Log.d(TAG,"=====>血压计袖带过松或漏气");
                        errorInfo.put("error","血压计袖带过松或漏气");
                    }else if(dataList.get(6).equals(error_state_c)){
                        errorInfo.put("error","请保持安静 重新测量");
                    }else if (dataList.get(6).equals(error_state_d)){
                        Log.d(null,"=====>血压计电量低，请充电 ");
                        errorInfo.put("error","血压计电量低，请充电");
                    }else {
                        Log.i(TAG,"=====>bluetooth_fail_receive_ing 测量出错，请重新测量" + String.valueOf(dataList.get(6)) + "/ " + String.valueOf(dataList.get(7)));
                        errorInfo.put("error","测量出错，请重新测量");
                    }

                    postMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mNativeDeviceCallback != null) {
                                mNativeDeviceCallback.onError(BTClassicDevice.this, errorInfo);
                            }
                        }
                    });

                    // After reporting an error the method still reaches the size check below,
                    // where 8 matches neither 13 nor 20, so it returns there.
                    stopReceiveMessageThread();
                    sendStopTestUI();
                }
            }
            boolean isResult;
            // Only two chunk sizes carry values: 13 bytes for an in-progress reading and 20 for
            // the final result; any other size is logged and dropped.
            if(size == 13) {//接受测量数据 13
                isResult = false;
            } else if (size == 20) {//接受测量结果 20
                isResult = true;
            } else {
                Log.d(null,"发生丢包数据=========>>"+String.valueOf(size));
                return;//发生丢包
            }

            if (isResult) {
                // A 20-byte chunk must start with the result pattern; otherwise it is logged and
                // ignored without stopping the reader.
                for (int i = 0; i < RECEIVE_TEST_RESULT_PRESSURE.length; i++) {
                    Byte data = dataList.get(i);
                    Byte command = RECEIVE_TEST_RESULT_PRESSURE[i];//接收测量结果命令
                    if (!command.equals(data)) {
                        Log.d(TAG,"发生错误数据=========>>"+dataList.toString());
                        return;
                    }
                }
                //收缩压
                int sysLow = toTenInt(dataList.get(size - 7));
                int sysHeigh = toTenInt(dataList.get(size - 6));
                int sys = sysLow ^ sysHeigh;
                //舒张压
                int diaLow = toTenInt(dataList.get(size - 5));
                int diaHeigh = toTenInt(dataList.get(size - 4));
                int dia = diaLow ^ diaHeigh;
                //脉率
                int pulLow = toTenInt(dataList.get(size - 3));
                int pulHeigh = toTenInt(dataList.get(size - 2));
                int pul = pulLow ^ pulHeigh;

                Log.d(TAG, "pul=========>>" + String.valueOf(pul) );
                Log.d(TAG, "dia=========>>" + String.valueOf(dia) );
                Log.d(TAG, "sys=========>>" + String.valueOf(sys) );

                // Values go to onResult as decimal strings under sys, dia and pul, and the reader
                // then stops because the measurement is over.
                final Map<String,String> info = new HashMap<String,String>();
                info.put("pul",""+pul);
                info.put("dia",""+dia);
                info.put("sys",""+sys);

                postMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mNativeDeviceCallback != null) {
                            mNativeDeviceCallback.onResult(BTClassicDevice.this, info);
                        }
                    }
                });

                stopReceiveMessageThread();
            } else {
                // Progress bytes sit at indices 7 and 10 of the 13-byte frame: the first is
                // shifted into the high byte and the XOR of the two forms the low part, so 0x01
                // and 0x03 give 256 + 2 = 258.
                int progressLow = toTenInt(dataList.get(size - 6));//消除传输转化问题
                int progressHeigh = toTenInt(dataList.get(size - 3));//消除传输转化问题
                int progress_two_noxor = progressLow;
                progressLow <<= 8;
                int progress_two = progressLow + (progress_two_noxor ^ progressHeigh);

                Log.d(TAG, "p=========>>" + String.valueOf(progress_two) );

                final HashMap<String,String> valueInfo = new HashMap<String,String>();
                valueInfo.put("value",""+progress_two);

                postMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mNativeDeviceCallback != null) {
                            mNativeDeviceCallback.onProgressValue(BTClassicDevice.this, valueInfo);
                        }
                    }
                });
            }
        }
    }

    /**
     * Does nothing when no reader is referenced. Otherwise clears the phase flags except
     * mReceiveCheckPower, sets the stop flag and interrupts the thread so a sleep ends early; the
     * loop then exits at its next check, and the cleared reference lets a new reader start.
     */
    private void stopReceiveMessageThread(){//停止发送接收消息的线程
        if ( mReceiveMessageThread != null ) {
            mReceiveConnect = false;
            mReceiveStart = false;
            mReceiveDataIng = false;
            mRequestStopTest = false;

            mStopReadThread = true;
            if ( mReceiveMessageThread.isAlive()) {
                mReceiveMessageThread.interrupt();
            }

            mReceiveMessageThread = null;

            Log.d(TAG,"===================================stopReceiveMessageThread");
        }
    }

    /**
     * Returns the unsigned byte in lower-case hex without padding, so 0x0E gives "e" and 0xFF
     * gives "ff".
     */
    public static String getHexStringByByte(byte b){
        int i = b & 0xFF;
        return Integer.toHexString(i);
    }

    /**
     * Round-trips through hex text, so the result is just the unsigned byte value from 0 to 255;
     * (byte) 0xFF gives 255.
     */
    public static int toTenInt(byte b){
        return Integer.parseInt(Integer.toHexString(b & 0Xff), 16);
    }

    private ReceiveMessageThread mReceiveMessageThread = null;

    /**
     * Calls onStopTest directly on the current thread, which is mHandler's thread for every caller
     * here, rather than through the main update loop.
     */
    private void sendStopTestUI(){//停止界面
        Log.d(TAG,"停止界面");
        if (mNativeDeviceCallback != null) {
            mNativeDeviceCallback.onStopTest(this);
        }
    }


    /**
     * Listener set through setDeviceCallback; this class only calls onConnect and onDisconnect,
     * each on the thread running connect() or disconnect().
     */
    public interface BTClassicDeviceCallback {
        public void onConnect(BTClassicDevice device);
        public void onDisconnect(BTClassicDevice device);
        public void onError(BTClassicDevice device, String error);
        public void onReceivedData(BTClassicDevice device, int values);
        public void onResult(BTClassicDevice device, String sysValue, String diaValue, String pulValue);
    }

}
