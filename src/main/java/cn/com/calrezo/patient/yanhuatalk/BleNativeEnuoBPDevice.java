/*
 * Drives a Bluetooth LE blood-pressure monitor over GATT. When service discovery succeeds it
 * resolves one service and three characteristics, enables notifications on the receive
 * characteristic and, once the descriptor write is queued, runs a timed handshake on the manager's
 * worker update loop. Notification values come in through receiveData, which parses each frame by
 * its command byte and posts the matching event to the registered callback on the main update
 * loop. Commands go out through sendData to the send characteristic. The flags mIsReceivedState
 * and mIsAllowSendBattery link the receive path to the delayed handshake check, so battery reports
 * reach the app only after that check has run.
 */
package cn.com.calrezo.patient.yanhuatalk;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import com.meldetia.BleDevice;
import com.meldetia.BleDeviceConnect;
import com.meldetia.BleDeviceManager;
import com.meldetia.NativeDevice.BleNativeDevice;
import com.meldetia.UpdateLoop;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps the GATT handles and handshake flags for the single BleDevice and manager given to the
 * constructor; every event it raises goes through the manager's main update loop.
 */
public class BleNativeEnuoBPDevice extends BleNativeDevice{

    /**
     * Service looked up on the gatt at discovery; the three characteristic UUIDs below are
     * resolved inside it.
     */
    public static  final String UUID_BTLE_SERVICE = "";

    /**
     * Characteristic whose notifications carry the device's frames into receiveData.
     */
    public static final String UUID_BTLE_RECEIVE = "";

    /**
     * Characteristic that sendData writes every command to.
     */
    public static final String UUID_BTLE_SEND = "";

    /**
     * Characteristic written only by sendSettingCode, apart from the normal command path.
     */
    public static final String UUID_BTLE_SETTING_CODE = "";

    private String TAG = "";
    /**
     * Descriptor UUID looked up on the notify characteristic, both when enabling and when
     * disabling notifications.
     */
    private String CLIENT_CHARACTERISTIC_CONFIG = "";

    BleDevice mDevice = null;

    BleDeviceManager mDeviceManager = null;

    /**
     * Set by any battery frame (0xB5); the 1200 ms handshake check reads it to decide whether the
     * device answered the battery query.
     */
    boolean mIsReceivedState = false;

    /**
     * Raised by the 1200 ms check; before that, battery frames only set mIsReceivedState and are
     * not passed to onPower, so the handshake's own battery reply stays internal.
     */
    boolean mIsAllowSendBattery = false;

    /**
     * Events raised by the frame parser and the handshake; each call in this class is posted to
     * the main update loop, never made from the worker or Bluetooth thread directly.
     */
    public interface BleNativeRBPDeviceCallback extends BleNativeDeviceCallback {

        //开始测量
        void onStartTest(final BleDevice device);
        //停止测量
        void onStopTest(final BleDevice device);
        //停止校零
        void onStopZero(BleDevice device);
        //测量状态
        void onProgressStatus(BleDevice device, BPStatus status);
        //动态血压数值
        void onProgressValue(BleDevice device, Map<String, String> xValue);
        //测量的最终结果
        void onResult(BleDevice device, Map<String, String> result);
        //错误信息
        void onError(BleDevice device, Map<String, String> xError);
        //关机
        void onDeviceShutDown(BleDevice device);
        //剩余电量
        void onPower(BleDevice device, int xPower);

        /**
         * Handshake outcome: false at the 1200 ms check if no battery frame arrived, otherwise
         * reported one second later.
         */
        void onCheckConnectFinish(final BleDevice device, boolean isConnect);

    }

    /**
     * States matching the start, stop and zeroing frames; the type carried by onProgressStatus.
     */
    public enum BPStatus {
        BPStatusStartTest, //开始测量
        BPStatusStopTest,  //结束测量
        BPStatusStartZero,//开始校零
        BPStatusStopZero,//结束校零
    }

    /**
     * Set through setNativeDeviceCallback; every use is null-checked before posting, so events are
     * simply dropped while it is null.
     */
    BleNativeRBPDeviceCallback mDeviceCallback = null;

    /**
     * This and the characteristic fields below are filled in by onServicesDiscovered_mainThread;
     * sendData and sendSettingCode dereference the write characteristics without a null check, so
     * commands must not be sent before discovery succeeds.
     */
    BluetoothGattCharacteristic mNotifyCharacteristic = null;

    BluetoothGattService mDeviceService = null;

    //这个特征，就是用来发送数据使用的

    BluetoothGattCharacteristic mGattCharacteristicTrans = null;
    BluetoothGattCharacteristic mGattCharacteristicSettingCode = null;

    private int BLEPacketSize = 20;

    public BleNativeEnuoBPDevice(BleDevice xDevice, BleDeviceManager xDeviceManager){
        mDevice = xDevice;
        mDeviceManager = xDeviceManager;
    }

    public String getNotifyCharacteristicUUID(){
        return "";
    }

    public String getDeviceServiceUUID(){
        return "";
    }

    /**
     * Delegates to the manager's worker UpdateLoop; its answer decides in
     * onServicesDiscovered_mainThread whether notification setup is posted or called inline.
     */
    private synchronized boolean postNeeded(){
        return mDeviceManager.getUpdateLoop().postNeeded();
    }
    /**
     * Hands the task to the worker loop's postIfNeeded.
     */
    private synchronized void post( Runnable xRunnable){
        UpdateLoop lUpdateLoop = mDeviceManager.getUpdateLoop();
        lUpdateLoop.postIfNeeded(xRunnable);
    }

    private boolean postMainThreadNeeded(){
        return mDeviceManager.getMainUpdateLoop().postNeeded();
    }
    /**
     * All callback invocations go through here so the app sees events on the main loop; the method
     * lock serialises posting with the other synchronized members.
     */
    private synchronized void postMainThread(Runnable xRunnable){
        UpdateLoop lMainUpdateLoop = mDeviceManager.getMainUpdateLoop();
        lMainUpdateLoop.postIfNeeded(xRunnable);
    }

    /**
     * The cast means the callback must implement BleNativeRBPDeviceCallback; any other
     * BleNativeDeviceCallback throws ClassCastException here, while null passes and leaves events
     * unreported.
     */
    public void setNativeDeviceCallback(BleNativeDeviceCallback xCallback){
        mDeviceCallback = (BleNativeRBPDeviceCallback)xCallback;
    }

    /**
     * Resolves the service and three characteristics in order and stops at the first missing one
     * with uhOh, in which case notifications are never enabled and no handshake runs; a
     * non-success status is reported the same way.
     */
    public void onServicesDiscovered_mainThread( final BluetoothGatt gatt, int status){

        if (status == BluetoothGatt.GATT_SUCCESS) {
            mDeviceService = gatt.getService(UUID.fromString(UUID_BTLE_SERVICE));

            if (mDeviceService == null) {
                mDeviceManager.uhOh(mDevice, "not get device server");
                return;
            }
            mNotifyCharacteristic = mDeviceService.getCharacteristic(UUID.fromString(UUID_BTLE_RECEIVE));
            if (mNotifyCharacteristic == null) {
                mDeviceManager.uhOh(mDevice, "not get device Characteristic");
                return;
            }

            mGattCharacteristicTrans = mDeviceService.getCharacteristic(UUID.fromString(UUID_BTLE_SEND));
            if (mGattCharacteristicTrans == null) {
                mDeviceManager.uhOh(mDevice, "not get send device Characteristic");
                return;
            }
            // WRITE_TYPE_DEFAULT asks for a write with response, so each command is acknowledged
            // by the device at the GATT level.
            mGattCharacteristicTrans.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);

            mGattCharacteristicSettingCode = mDeviceService.getCharacteristic(UUID.fromString(UUID_BTLE_SETTING_CODE));
            if (mGattCharacteristicSettingCode == null) {
                mDeviceManager.uhOh(mDevice, "not get send device Characteristic");
                return;
            }
            mGattCharacteristicSettingCode.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);


            // Notification setup and the handshake it schedules run on the worker loop; when
            // already there, the setup runs inline.
            if (postNeeded()){
                Runnable lRunnable = new Runnable() {
                    @Override
                    public void run() {
                        enableNotification(gatt, true, mNotifyCharacteristic);
                    }
                };
                post( lRunnable );
            }else {
                enableNotification(gatt, true, mNotifyCharacteristic);
            }
        }else {
            mDeviceManager.uhOh(mDevice, "service status error:" + status);
        }
    }

    /**
     * Turns notification on locally, then writes the client config descriptor; only if that write
     * is queued does it schedule the handshake on the worker loop: setting code at 600 ms,
     * connected status at 800, battery query at 1000 and the connection check at 1200, all
     * measured from this call.
     */
    private void enableNotification(final BluetoothGatt gatt, boolean xEnable, BluetoothGattCharacteristic xNotifyCharacteristic) {
        // Holding the instance lock keeps setup from interleaving with the synchronized send and
        // parse methods; the lock is reentrant, so the nested synchronized postDelay calls do not
        // block.
        synchronized (this) {
            if (gatt == null) {
                Log.e(TAG, "");
            } else if (gatt.setCharacteristicNotification(xNotifyCharacteristic, xEnable) == false) {

                Log.e(TAG, "");
                mDeviceManager.uhOh(mDevice, "set gatt notify error");
            } else {

                BluetoothGattDescriptor clientConfig = xNotifyCharacteristic.getDescriptor(
                        UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG));
                // A missing descriptor is only logged: uhOh is not called and no handshake is
                // scheduled, so onCheckConnectFinish never fires for this connection.
                if (clientConfig == null) {
                    Log.e(TAG, "clientConfig为空,但好像也不是特别影响");
                }else {
                    try{
                        // An exception from this first setValue aborts with uhOh before the enable
                        // or disable value is written.
                        clientConfig.setValue(new byte[]{0x00, 0x01});

                    }catch (Exception e){
                        mDeviceManager.uhOh(mDevice, "null exception");
                        return;
                    }
                    if (xEnable) {
                        Log.i(TAG, "enable notification");
                        clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);

                    } else {
                        Log.i(TAG, "disable notification");
                        clientConfig.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                    }
                    // writeDescriptor returning false means Android did not queue the request;
                    // then uhOh is raised and the handshake is skipped.
                    if (gatt.writeDescriptor(clientConfig) == false) {
                        Log.e(TAG, "write descriptor error");
                        mDeviceManager.uhOh(mDevice, "write descriptor error");
                    }else {
                        // The staggered delays keep each write apart, since Android GATT accepts
                        // one outstanding operation at a time and a write issued too soon after
                        // another can be refused.
                        postDelay(new Runnable() {
                            @Override
                            public void run() {
                                sendSettingCode();
                            }
                        }, 600);

                        postDelay(new Runnable() {
                            @Override
                            public void run() {
                                Log.i(TAG, "send status");
                                sendStatusConnected();
                            }
                        }, 800);

                        postDelay(new Runnable() {
                            @Override
                            public void run() {
                                Log.i(TAG, "send status");
                                sendGetBatteryValue();
                            }
                        }, 1000);

                        // At 1200 ms, 200 ms after the battery query, a reply should have set
                        // mIsReceivedState; the forwarding flag is raised first so every later
                        // battery frame goes to onPower.
                        postDelay(new Runnable() {
                            @Override
                            public void run() {
                                //如果能接受到数据，则证明设备是绑定的自己
                                mIsAllowSendBattery = true;
                                Log.d(TAG, "check connect state");
                                // No battery frame yet: the failure is reported at once.
                                if (mIsReceivedState == false){
                                    Log.d(TAG, "check error");
                                    if (mDeviceCallback != null){
                                        postMainThread(new Runnable(){
                                            @Override
                                            public void run() {
                                                mDeviceCallback.onCheckConnectFinish(mDevice, false);
                                            }
                                        });
                                    }
                                }else {

                                    Log.d(TAG, "check  ok");

                                    // On success the report waits another second and passes
                                    // mIsReceivedState, which nothing in this class sets back to
                                    // false, so it reports true.
                                    postDelay(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mDeviceCallback != null){
                                                postMainThread(new Runnable(){
                                                    @Override
                                                    public void run() {
                                                        mDeviceCallback.onCheckConnectFinish(mDevice, mIsReceivedState);
                                                    }
                                                });
                                            }
                                        }
                                    }, 1000);
                                }
                            }
                        }, 1200);

                    }
                }
            }
        }
    }

    /**
     * Sends the setting code and the start-test command immediately and two connected-status
     * commands at 200 and 400 ms on the worker loop, so start test goes out before either status
     * frame.
     */
    public void test(){
        sendSettingCode();
        postDelay(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "send status");
                sendStatusConnected();
            }
        }, 200);

        postDelay(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "send status");
                sendStatusConnected();
            }
        }, 400);


        sendStartTest();
    }

    /**
     * Entry point for notification values: logs the hex form and hands the bytes to the parser;
     * getValue must not be null here because its length is read.
     */
    public synchronized void receiveData( BluetoothGattCharacteristic characteristic){
        byte[] receiveBytes = characteristic.getValue();

        String receiveTmp = Bytes2HexString(receiveBytes, 0, receiveBytes.length);
        Log.d(TAG, "received data:" + receiveTmp);
        handlerReceivedData(receiveBytes);
    }

    /**
     * Writes one command to the send characteristic only when the gatt exists and the payload is 1
     * to 20 bytes, the payload that fits a default-size ATT write; null, empty or longer payloads
     * and refused writes are only logged, with no retry and no uhOh.
     */
    private void sendData(byte [] xData) {
        Log.d("===", "");
        if (mDevice.getDeviceConnect().getGatt() == null){
            Log.d("===", "getGatt: " + "是空");
        }else if (xData != null && xData.length > 0 && xData.length < 21){
            // setValue fills the local characteristic value first; writeCharacteristic then queues
            // it and returns false if the request was not accepted.
            if(mGattCharacteristicTrans.setValue(xData) && mDevice.getDeviceConnect().getGatt().writeCharacteristic(mGattCharacteristicTrans)){
                Log.i(TAG, "send data OK");
                Log.d("===", "send data OK");
            }else {
                Log.i(TAG, "");
                Log.d("===", "");
            }

        }else {
            Log.i(TAG, "数据长度不在指定范围内");
            Log.d("===", "数据长度不在指定范围内");
        }
    }

    /**
     * Applies the same 1 to 20 byte rule as sendData but writes to the setting-code
     * characteristic; outside that range nothing is sent and only the length is logged.
     */
    private synchronized void sendSettingCode(){
        if (mDevice == null){
            mDeviceManager.uhOh(mDevice, "error");
            return;
        }
        byte[] lBytes = new byte[]{};
        Log.i(TAG, lBytes.length + "");
        if (lBytes != null && lBytes.length > 0 && lBytes.length < 21){
            if(mGattCharacteristicSettingCode.setValue(lBytes) && mDevice.getDeviceConnect().getGatt().writeCharacteristic(mGattCharacteristicSettingCode)){
                Log.i(TAG, "send data OK");
            }else {
                Log.i(TAG, "数据长度不在指定范围内");
            }
        }
    }

    /**
     * Sent at 800 ms in the handshake and twice by test().
     */
    public synchronized void sendStatusConnected(){
        byte[] lBytes = new byte[]{};
        sendData(lBytes);
    }

    /**
     * Sent by test() right after the setting code; the device's 0xB1 frame then raises
     * onStartTest.
     */
    public void sendStartTest(){
        byte[] lBytes = new byte[]{};
        sendData(lBytes);
    }

    /**
     * The device's 0xB2 frame is what raises onStopTest, not this send.
     */
    public synchronized void sendStopTest(){
        Log.i(TAG, "发送停止测量");
        byte[] lBytes = new byte[]{};
        sendData(lBytes);
    }

    /**
     * Sent at 1000 ms in the handshake; the 0xB5 reply is what sets mIsReceivedState.
     */
    public synchronized void sendGetBatteryValue(){
        Log.i(TAG, "");
        byte[] lBytes = new byte[]{};
        sendData(lBytes);
    }

    public synchronized void sendGetDeviceID(){
        Log.i(TAG, "获取DeviceID");
        byte[] lBytes = new byte[]{};
        sendData(lBytes);
    }

    public synchronized void sendPowerOffDevice(){
        Log.i(TAG, "要求设备关机");
        byte[] lBytes = new byte[]{};
        sendData(lBytes);
    }

    public synchronized void sendSetDeviceID(){
        Log.i(TAG, "设置DeviceID");
        byte[] lBytes = new byte[]{};
        sendData(lBytes);
    }

    public synchronized void searchSettingCode(){
        Log.i(TAG, "");
        byte[] lBytes = new byte[]{};
        sendData(lBytes);
    }

    public synchronized void sendSetDeviceDate(){
        Log.i(TAG, "");
        byte[] lBytes = new byte[]{};
        sendData(lBytes);
    }

    public synchronized void sendSetDeviceTime(){
        Log.i(TAG, "");
        byte[] lBytes = new byte[]{};
        sendData(lBytes);
    }

    public synchronized void sendGetHistory(){
        Log.i(TAG, "");
        byte[] lBytes = new byte[]{};
        sendData(lBytes);
    }

    public synchronized void sendTurnOffBT(){
        Log.i(TAG, "");
        byte[] lBytes = new byte[]{};
        sendData(lBytes);
    }

    /**
     * Returns a new array with a's bytes followed by b's, e.g. {1,2} and {3} give {1,2,3}; a null
     * argument throws NullPointerException.
     */
    public static byte[] concat(byte[] a, byte[] b) {
        byte[] c;
        c = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    /**
     * Schedules on the worker loop, not the main one, so every handshake step runs there and
     * reaches the app only through postMainThread.
     */
    private synchronized void postDelay(Runnable xTask, long xDelayMillis){
        UpdateLoop lUpdateLoop = mDeviceManager.getUpdateLoop();
        lUpdateLoop.postDelay(xTask, xDelayMillis);
    }

    private synchronized void respondBP(){
        Log.i(TAG, "回应动态血压的值");
        byte[] lBytes = new byte[]{};
        sendData(lBytes);
    }

    /**
     * Frames shorter than 4 bytes are dropped silently, and byte 0 must equal the frame length;
     * byte 2 is the command and the payload starts at byte 3. E.g. the 5-byte frame {5, x, 0xB5,
     * 80, y} reports battery 80.
     */
    private synchronized void handlerReceivedData(byte[] xData){
        boolean isHeart;
        if (xData.length >= 4) {
            if (xData[0] != xData.length) {
                //不符合协议定义
                Log.i(TAG, "指令长度不符");
                return;
            } else {
                // Masking with 0xff turns the signed byte into 0 to 255 so it matches the hex case
                // labels; without it 0xB1 would arrive as -79 and match nothing.
                switch (xData[2] & 0xff) {
                    case 0xA0:
                        Log.i(TAG, "接收到连接状态");
                        break;
                    // 設置測量時間完成
                    case 0xBC:
                        Log.i(TAG, "血压计时间设置成功");
                        break;
                    //開始檢測
                    case 0xB1:
                        Log.i(TAG, "start test");
                        if (mDeviceCallback != null) {
                            postMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    mDeviceCallback.onStartTest(mDevice);
                                }
                            });
                        }

                        break;
                    //結束檢測
                    case 0xB2:
                        Log.i(TAG, "stop test");
                        if (mDeviceCallback != null) {
                            postMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    mDeviceCallback.onStopTest(mDevice);
                                }
                            });
                        }
                        break;
                    // 開始校零
                    case 0xB3:
                        Log.i(TAG, "stop test start zero");
                        break;
                    // 結束校零
                    case 0xB4:
                        Log.i(TAG, "stop test stop zero");
                        Log.i(TAG, "start test");
                        if (mDeviceCallback != null) {
                            postMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    mDeviceCallback.onStopZero(mDevice);
                                }
                            });
                        }
                        break;
                    //電量
                    case 0xB5:
                        Log.d(TAG, "" + (xData[3] &0xff));
                        mIsReceivedState = true;
                        if (mIsAllowSendBattery == true){
                            final int power = xData[3] &0xff;
                            if (mDeviceCallback !=null) {
                                postMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mDeviceCallback.onPower(mDevice, power);
                                    }
                                });
                            }
                        }
                        break;
                    //設備id
                    case 0xB6:
                        Log.i(TAG, "" + xData[3] + xData[4] + xData[5]);
                        break;
                    //動態血壓值
                    case 0xB7:
                        // Bit 0x10 of byte 3 is the heartbeat flag and its low four bits are the
                        // high part of a 12-bit value: bytes 0x13, 0x2C give isHeart true and
                        // 3*256+44 = 812.
                        isHeart = (((xData[3] &0xff) & 0x10) == 0x10);
                        final int bloodValue = ((xData[3] &0xff) & 0x0f & 0xff) * 256 + (xData[4] &0xff);
                        Log.i(TAG, "blood value:" + bloodValue + "  is heart:" + isHeart);

                        if (mDeviceCallback != null) {
                            final Map<String, String> info = new HashMap<String, String>();
                            info.put("value", "" + bloodValue);
                            info.put("isHeart", "" + isHeart);
                            postMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    mDeviceCallback.onProgressValue(mDevice, info);
                                }
                            });
                        }

                        break;
                    //血壓值
                    case 0xB8:
                        // Here the flag is bit 0x80 of byte 3, while the high value takes its low
                        // four bits plus byte 4; byte 5 is the low value and byte 6 the heart
                        // value. E.g. 0x80, 0x78, 0x50, 0x48 give flag true, high 120, low 80,
                        // heart 72.
                        isHeart = (((xData[3] &0xff) & 0x80) == 0x80);
                        final int highValue = ((xData[3] &0xff) & 0x0f & 0xff) * 256 + (xData[4] &0xff);
                        final int lowValue = xData[5] &0xff;
                        final int heartValue = xData[6] &0xff;

                        Log.i(TAG, "dia value:" + lowValue + " sys value:" + highValue);
                        Log.i(TAG, "" + heartValue + "is heart:" + isHeart);

                        if (mDeviceCallback != null) {
                            final Map<String, String> info = new HashMap<String, String>();
                            info.put("", "" + lowValue);
                            info.put("", "" + highValue);
                            info.put("", "" + heartValue);
                            info.put("isHeart", "" + isHeart);
                            postMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    mDeviceCallback.onResult(mDevice, info);
                                }
                            });
                        }
                        break;
                    //錯誤碼
                    case 0xB9:
                        Log.i(TAG, "error:" + xData[3]);

                        // Indexed directly by the error byte, so code 0 gives the first message
                        // and code 4 the fifth.
                        final String[] errorTypes = {"测量不到有效脉搏","","测量结果数值有误", "", "测量中干预过多"};

                        if (mDeviceCallback != null){
                            final Map<String, String> info = new HashMap<String, String>();
                            // errorCode holds the raw signed byte, so a byte of 0xFF is reported
                            // as -1.
                            info.put("errorCode", "" + xData[3] );
                            // A code outside the table goes on as its number.
                            info.put("error", "" + (xData[3] >= 0 && xData[3] < errorTypes.length ? errorTypes[xData[3]] : xData[3]) );
                            postMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    mDeviceCallback.onError(mDevice, info);
                                }
                            });
                        }
                        break;
                    //關機
                    case 0xBA:
                        Log.i(TAG, "");
                        if (mDeviceCallback != null){
                            postMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    mDeviceCallback.onDeviceShutDown(mDevice);
                                }
                            });
                        }
                        break;
                    // Reported through onError with the fixed code 101 rather than a byte from the
                    // frame.
                    case 0xBB:
                        Log.i(TAG, "");
                        if (mDeviceCallback != null){
                            final Map<String, String> info = new HashMap<String, String>();
                            info.put("errorCode", "101");
                            info.put("error", "" );
                            postMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    mDeviceCallback.onError(mDevice, info);
                                }
                            });
                        }
                        break;
                    //Post Operation
                    case 0x55:
                        // Only logged; falling into default changes nothing.
                        Log.i(TAG, "" + xData[2] + " " + xData[3]);

                    default:
                        break;
                }
            }
        }
    }

    public String getDeviceDisplayName(){
        return "攀高电子血压计";
    }

    /**
     * Reverses the notification setup and returns true only when local notification is turned off,
     * the descriptor exists and its write is queued; any missing link returns false. Unlike
     * enableNotification it schedules nothing and never calls uhOh.
     */
    public boolean disableNotifications() {
        BleDeviceConnect tmpDeviceConnect = mDevice.getDeviceConnect();
        boolean lResult = false;
        if (tmpDeviceConnect != null) {
            BluetoothGatt lBluetoothGatt = tmpDeviceConnect.getGatt();
            if (lBluetoothGatt != null) {
                if (mNotifyCharacteristic != null) {
                    if (lBluetoothGatt.setCharacteristicNotification(mNotifyCharacteristic, false) == true) {
                        BluetoothGattDescriptor clientConfig = mNotifyCharacteristic.getDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG));
                        if (clientConfig != null) {
                            Log.i(TAG, "disable notification");
                            clientConfig.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                            lResult = lBluetoothGatt.writeDescriptor(clientConfig);
                        }
                    }
                }
            }
        }
        return lResult;
    }
}
