/*
 * Connects to blood-pressure and glucose meters over Bluetooth and reports each connection change,
 * live reading and result to one static listener as an event name plus a string map. Devices whose
 * name starts with ClinkBlood go through ClientManager's client: connent registers a status
 * listener, a reported connection subscribes to notifications, and handlerReceivedData turns the
 * frames into events. Every other newly discovered device is connected through BleDeviceManager
 * and reports through its native-device callbacks. The static fields mMac, mConnected and
 * classicDevice decide which path startTestBle and stopTestBP take. setDialogClickLisenter must be
 * called first, because every handler calls the listener without a null check.
 */
package com.lanmerel.patient.endevice;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import cn.com.calrezo.patient.yanhuatalk.ClientManager;
import cn.com.calrezo.patient.yanhuatalk.DocTalkApplication;

import com.meldetia.BTClassicDevice;
import com.meldetia.BleDevice;
import com.meldetia.BleDeviceManager;
import com.meldetia.BleNativeEnuoBPDevice;
import com.meldetia.NativeDevice.BleNativeHMDGlucoseDevice;
import com.meldetia.NativeDevice.ENDeviceConst;
import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.utils.BluetoothLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class KOGMethods {
    /**
     * Set only when a connected device's name starts with RBP, and cleared when that same device
     * disconnects. While it is non-null, start and stop commands go to it instead of the
     * ClinkBlood path.
     */
    public static BTClassicDevice classicDevice;
    /**
     * The single receiver of all events. Calling the setter again sends every later event, from
     * both paths, to the new listener instead.
     */
    public static KOGMethods.KOGMethodsListener onclickListener;
    /**
     * Holds the device most recently passed to connect by the discovery handler, overwritten by
     * each newly discovered device that does not start with ClinkBlood. removeDeviceBle uses it
     * only as a guard and to disconnect that device.
     */
    public static BleDevice deviceBle;
    /**
     * Used with mMac on the ClientManager path: writes go to UUID_SEND under this service, and
     * notifications are subscribed and accepted only for UUID_NOTIFY under it.
     */
    public static UUID UUID_SERVICE = UUID.fromString("0000fc00-0000-1000-8000-00805f9b34fb");
    public static UUID UUID_NOTIFY = UUID.fromString("0000fca1-0000-1000-8000-00805f9b34fb");
    public static UUID UUID_SEND = UUID.fromString("0000fca0-0000-1000-8000-00805f9b34fb");

    /**
     * The address of the last ClinkBlood device passed to connent. Writes, the notification
     * subscription, the MAC in parsed events and des all use it, so the ClientManager path handles
     * one device at a time.
     */
    static String mMac = "";
    /**
     * True only after the status listener reports STATUS_CONNECTED, and false after any other
     * status or after des. It gates reconnecting in connectDeviceIfNeeded and the ClinkBlood
     * branch of start and stop.
     */
    private static boolean mConnected;

    /**
     * Replaces the static listener; with no listener set, the first event from either path throws
     * a NullPointerException.
     */
    public static void setDialogClickLisenter(KOGMethodsListener dialogOnclickListener) {
        onclickListener = dialogOnclickListener;
    }

    /**
     * Implemented by the caller to receive events such as DISCOVER_BT_DEVICE, CONNECTED_BT_DEVICE,
     * RECEIVING_DATA_BT_DEVICE, RESULT_BT_DEVICE, ERROR_BT_DEVICE, DISCONNECT_BT_DEVICE and
     * ERROR_BT_DEVICE_STOP. The stop event arrives with params null.
     */
    public interface KOGMethodsListener {
        public void KOGMethodsOnclick(String eventName, Map<String, String> params);
    }

    /**
     * Starts scanning for all device types and routes each discovery by name prefix. ClinkBlood
     * devices go to the ClientManager connect path. Any other device is connected the first time
     * it is discovered, and its connection callbacks turn vendor results into listener events.
     */
    public static void startBleManager(Context mReactContext) {
        BleDeviceManager.get(mReactContext).setSearchedDeviceType(ENDeviceConst.SEARCH_TYPE_ALL);
        BleDeviceManager.get(mReactContext).startScan();
        BleDeviceManager.get(mReactContext).setDiscoverListener(new BleDeviceManager.DiscoverListener() {
            @Override
            public void onEvent(BleDeviceManager.DiscoverEvent e) {
                //判断e是哪种事件
                String deviceName = e.getDevice().getDeviceName();
                // ClinkBlood devices skip the isNewlyDiscovered check. connectDeviceIfNeeded
                // relies only on mConnected, so each discovery event before the link is reported
                // up starts connent again.
                if (deviceName.startsWith("ClinkBlood")) {
                    String macAddress = e.getDevice().getMacAddress();

                    connectDeviceIfNeeded(macAddress);
                    Log.e("++++", "deviceName:" + deviceName);

                } else {
                    Log.d("", "通过E发现设备");
                    // Devices seen before are only logged, so a device that drops after connecting
                    // is not reconnected by this listener.
                    if (!e.isNewlyDiscovered()) {
                        Log.d("", "改设备已经被发现过");
                    } else {//当前未连接的设备
                        //当前没已经被连接的设备,尝试去连接
                        Log.d("", "尝试去连接:" + deviceName);
                        deviceBle = e.getDevice();
                        Map<String, String> map = new HashMap<>();
                        map.put("deviceName", e.getDevice().getDeviceName());
                        map.put("deviceMac", e.getDevice().getMacAddress());
                        map.put("deviceStatusDescription", "开始连接");
                        map.put("deviceStatus", "startConnect");
                        // Sent before connect so the listener sees startConnect ahead of any
                        // onConnect, onConnectError or onGetServices event for this device.
                        KOGMethods.onclickListener.KOGMethodsOnclick("DISCOVER_BT_DEVICE", map);
                        try {
                            // Blocks the thread delivering discovery events for 200 ms before
                            // connecting. If interrupted, the stack trace is printed and the
                            // connect still goes ahead.
                            Thread.sleep(200);
                        } catch (InterruptedException error) {
                            error.printStackTrace();
                        }
                        // The callback covers two kinds of device: RBP devices are recognised in
                        // onConnect, glucose devices in onGetServices. Any other name gets only
                        // the disconnect and error events.
                        deviceBle.connect(new BleDevice.BleDeviceCallback() {
                            @Override
                            public void onConnect(BleDevice device) {
                                String deviceName = device.getDeviceName();
                                Log.d("===", "onConnect: " + deviceName);
                                if (deviceName.startsWith("RBP")) {
                                    Map<String, String> map = new HashMap<>();
                                    map.put("deviceName", device.getDeviceName());
                                    map.put("deviceMac", device.getMacAddress());
                                    map.put("deviceStatusDescription", "连接成功");
                                    map.put("deviceStatus", "connectSuc");
                                    KOGMethods.onclickListener.KOGMethodsOnclick("CONNECTED_BT_DEVICE", map);
                                    // Assumes every RBP device is a BTClassicDevice; any other
                                    // type throws ClassCastException. While it is set (until its
                                    // disconnect), start and stop take the classic path.
                                    classicDevice = (BTClassicDevice) device;
                                    // Maps the RBP device's callbacks onto listener events. Only
                                    // results, live values, errors and stop are forwarded. Start,
                                    // zeroing, progress status and power are only logged.
                                    classicDevice.setNativeDeviceCallback(new BleNativeEnuoBPDevice.BleNativeRBPDeviceCallback() {
                                        @Override
                                        public void onStartTest(BleDevice bleDevice) {
                                            Log.d("", "onStartTest");
                                        }

                                        @Override
                                        public void onStopZero(BleDevice bleDevice) {
                                            Log.d("", "onStopZero");
                                        }

                                        @Override
                                        public void onResult(BleDevice bleDevice, Map<String, String> map) {
                                            Log.d("", "onResult");
                                            Map<String, String> map1 = new HashMap<>();
                                            map1.put("deviceName", bleDevice.getDeviceName());
                                            map1.put("deviceMac", bleDevice.getMacAddress());
                                            map1.put("deviceStatusDescription", "测量成功");
                                            map1.put("deviceStatus", "result");
                                            // The three values are copied by key from the device
                                            // map. A missing key is stored as null, which HashMap
                                            // accepts, so the listener must allow null readings.
                                            map1.put("pul", map.get("pul"));
                                            map1.put("dia", map.get("dia"));
                                            map1.put("sys", map.get("sys"));
                                            KOGMethods.onclickListener.KOGMethodsOnclick("RESULT_BT_DEVICE", map1);
                                        }

                                        @Override
                                        public void onProgressStatus(BleDevice bleDevice, BleNativeEnuoBPDevice.BPStatus bpStatus) {
                                            Log.d("", "onProgressStatus");
                                        }

                                        @Override
                                        public void onProgressValue(BleDevice bleDevice, Map<String, String> map) {
                                            Log.d("", "onProgressValue");
                                            Map<String, String> map1 = new HashMap<>();
                                            map1.put("deviceName", bleDevice.getDeviceName());
                                            map1.put("deviceMac", bleDevice.getMacAddress());
                                            map1.put("deviceStatusDescription", "正在测量");
                                            map1.put("deviceStatus", "receivingData");
                                            // Forwards the device's live "value" string unchanged,
                                            // using the same receivingData shape as the ClinkBlood
                                            // 0xb7 frames.
                                            map1.put("value", map.get("value"));
                                            KOGMethods.onclickListener.KOGMethodsOnclick("RECEIVING_DATA_BT_DEVICE", map1);
                                        }

                                        @Override
                                        public void onError(BleDevice bleDevice, Map<String, String> map) {
                                            Log.d("", "onError");
                                            Map<String, String> map1 = new HashMap<>();
                                            map1.put("deviceName", bleDevice.getDeviceName());
                                            map1.put("deviceMac", bleDevice.getMacAddress());
                                            // The device's "error" text becomes the status
                                            // description, so the listener gets the same keys as
                                            // for ClinkBlood error frames.
                                            map1.put("deviceStatusDescription", map.get("error"));
                                            map1.put("deviceStatus", "error");
                                            KOGMethods.onclickListener.KOGMethodsOnclick("ERROR_BT_DEVICE", map1);

                                        }

                                        @Override
                                        public void onStopTest(BleDevice bleDevice) {
                                            Log.d("", "onStopTest");
                                            // Sent with a null map, like the other stop events in
                                            // this class.
                                            KOGMethods.onclickListener.KOGMethodsOnclick("ERROR_BT_DEVICE_STOP", null);
                                        }

                                        @Override
                                        public void onPower(BleDevice bleDevice, int power) {
                                            Log.d("", "onPower");
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onDisconnect(BleDevice device) {
                                Log.i("", "连接断开!!");
                                // Compared by reference: only the disconnect of the stored RBP
                                // device switches start and stop back to the ClinkBlood path.
                                if (device == classicDevice) classicDevice = null;
                                Map<String, String> map = new HashMap<>();
                                map.put("deviceName", device.getDeviceName());
                                map.put("deviceMac", device.getMacAddress());
                                map.put("deviceStatus", "disconnect");
                                map.put("deviceStatusDescription", "连接断开");
                                KOGMethods.onclickListener.KOGMethodsOnclick("DISCONNECT_BT_DEVICE", map);
                            }

                            @Override
                            public void onConnectError(BleDevice bleDevice, String s) {
                                Log.d("", "onError");
                                Map<String, String> map1 = new HashMap<>();
                                map1.put("deviceName", bleDevice.getDeviceName());
                                map1.put("deviceMac", bleDevice.getMacAddress());
                                // A connect failure is reported with the same ERROR_BT_DEVICE
                                // event and error status as a measurement error. The library's
                                // message is appended to the description.
                                map1.put("deviceStatusDescription", "测量错误:" + s);
                                map1.put("deviceStatus", "error");
                                KOGMethods.onclickListener.KOGMethodsOnclick("ERROR_BT_DEVICE", map1);
                            }

                            @Override
                            public void onGetServices(BleDevice device) {
                                String deviceName = device.getDeviceName();
                                Toast.makeText(DocTalkApplication.getInstance(), "deviceName;" + deviceName, Toast.LENGTH_SHORT).show();
                                if (deviceName.startsWith("BLE-")) {

                                } else if (deviceName.startsWith("ENUO_")) {

                                } else if (deviceName.startsWith("iGate")) {

                                } else if (deviceName.startsWith("Glucose")) {
                                    Log.d("", "血糖" + deviceName);
                                    Map<String, String> map = new HashMap<>();
                                    map.put("deviceName", device.getDeviceName());
                                    map.put("deviceMac", device.getMacAddress());
                                    map.put("deviceStatusDescription", "连接成功");
                                    map.put("deviceStatus", "connectSuc");
                                    // Glucose devices report connectSuc here, not in onConnect,
                                    // which handles only RBP names.
                                    KOGMethods.onclickListener.KOGMethodsOnclick("CONNECTED_BT_DEVICE", map);
                                    device.setNativeDeviceCallback(new BleNativeHMDGlucoseDevice.BleNativeHMDGlucoseDeviceCallback() {
                                        @Override
                                        public void onResult(BleDevice device, double value) {
                                            // The timestamp comes from the phone clock when the
                                            // result arrives, not from the meter.
                                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日HH:mm:ss");
                                            Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                                            String str = formatter.format(curDate);
                                            Log.d("", "time:" + str + "\n血糖值:" + value);
                                            Map<String, String> map = new HashMap<>();
                                            map.put("deviceName", device.getDeviceName());
                                            map.put("deviceMac", device.getMacAddress());
                                            map.put("deviceStatusDescription", "测量成功");
                                            map.put("deviceStatus", "result");
                                            map.put("time", str);
                                            // The double is turned into text with Java's default
                                            // formatting, so a reading of 5.6 is sent as "5.6".
                                            map.put("value", value + "");
                                            KOGMethods.onclickListener.KOGMethodsOnclick("RESULT_BT_DEVICE", map);
                                        }

                                        @Override
                                        public void onSerialNumber(BleDevice device, String num) {
                                            Log.i("", "设备编号:" + num);
                                        }
                                    });
                                } else if (deviceName.startsWith("INVS300")) {

                                } else if (deviceName.startsWith("ClinkBlood")) {

                                } else {

                                }
                            }
                        });
                    }

                }
            }
        });
    }

    /**
     * With an RBP device connected, the start command goes to it. Otherwise it goes to the
     * ClinkBlood device, but only while mConnected is true; if neither holds, the call does
     * nothing and sends no event.
     */
    public static void startTestBle() {
        if (classicDevice == null) {
            if (mConnected) {
                startTestBlePangao();
            }
        } else {
            classicDevice.sendStartTest();
        }
    }

    /**
     * Tears down the BleDeviceManager path only, and only once a device has been discovered there.
     * It disconnects that device, stops scanning and disconnects every device the manager holds.
     * The ClinkBlood link needs des.
     */
    public static void removeDeviceBle(Context mReactContext) {
        if (deviceBle != null) {
            deviceBle.disconnect();
            BleDeviceManager.get(mReactContext).disableBleScan();
            BleDeviceManager.get(mReactContext).disconnectAllDevices();
        }
    }

    /**
     * Mirrors startTestBle: the RBP device gets the stop command, otherwise the ClinkBlood device
     * does if mConnected is true, and otherwise nothing is sent.
     */
    public static void stopTestBP() {
        if (classicDevice == null) {
            if (mConnected) {
                stopTestBlePangao();
            }

        } else {
            classicDevice.sendBTStopTest();
        }

    }

    /**
     * Writes the four-byte stop frame to mMac. It differs from the start frame in
     * startTestBlePangao only in its last two bytes.
     */
    private static void stopTestBlePangao() {
        byte[] data = new byte[4];
        data[0] = (byte) 4;
        data[1] = (byte) 0xa1;
        data[2] = (byte) 0xa2;
        data[3] = (byte) 0x47;

        ClientManager.getClient().write(mMac, UUID_SERVICE, UUID_SEND, data, mWriteRsp);
        // The stop event is sent right after the write is queued, without waiting for the write
        // result, and with a null map. A 0xb2 frame from the device later sends the same event
        // again.
        KOGMethods.onclickListener.KOGMethodsOnclick("ERROR_BT_DEVICE_STOP", null);
    }

    /**
     * Compared with the status value passed to mConnectStatusListener; connent registers it for
     * the ClinkBlood device.
     */
    public static final int STATUS_CONNECTED = 0x10;

    public static final int STATUS_DISCONNECTED = 0x20;


    /**
     * Shared by every connent call and registered per MAC. It is the only place mConnected becomes
     * true, and on connect it starts the notification subscription that feeds handlerReceivedData.
     */
    private static final BleConnectStatusListener mConnectStatusListener = new BleConnectStatusListener() {

        @Override
        public void onConnectStatusChanged(String mac, int status) {
            BluetoothLog.v(String.format("DeviceDetailActivity onConnectStatusChanged %d in %s",
                    status, Thread.currentThread().getName()));
            // Any status other than STATUS_CONNECTED clears the flag, but only STATUS_DISCONNECTED
            // also sends a disconnect event. Other values change the flag without an event.
            mConnected = (status == STATUS_CONNECTED);
            if (mConnected) {
                Map<String, String> map = new HashMap<>();
                map.put("deviceName", "ClinkBlood");
                map.put("deviceMac", mac);
                map.put("deviceStatusDescription", "连接成功");
                map.put("deviceStatus", "connectSuc");
                KOGMethods.onclickListener.KOGMethodsOnclick("CONNECTED_BT_DEVICE", map);
                // Subscribes on mMac rather than on the mac passed in, so this relies on connent
                // having stored that same address.
                ClientManager.getClient().notify(mMac, UUID_SERVICE, UUID_NOTIFY, mNotifyRsp);
            } else if (status == STATUS_DISCONNECTED) {
                Map<String, String> map = new HashMap<>();
                map.put("deviceName", "ClinkBlood");
                map.put("deviceMac", mac);
                map.put("deviceStatus", "disconnect");
                map.put("deviceStatusDescription", "连接断开");
                KOGMethods.onclickListener.KOGMethodsOnclick("DISCONNECT_BT_DEVICE", map);
            }

        }
    };


    /**
     * Starts a ClientManager connection to one ClinkBlood device and reports startConnect at once.
     * The connect response only logs the profile; connection state reaches the listener through
     * mConnectStatusListener, registered right after the connect request.
     */
    public static void connent(String mac) {
        Log.e("++++++", "开始连接" + mac);
        // Stored before connecting, because the status listener, the writes and the parsed frames
        // all read mMac instead of taking the address as a parameter.
        mMac = mac;
        // With three retries and a 20 s timeout for connecting, plus three retries and a 10 s
        // timeout for service discovery, one call can take several times these limits before it
        // fails.
        BleConnectOptions options = new BleConnectOptions.Builder().setConnectRetry(3).   // 连接如果失败重试3次
                setConnectTimeout(20000).   // 连接超时20s
                setServiceDiscoverRetry(3).  // 发现服务如果失败重试3次
                setServiceDiscoverTimeout(10000).  // 发现服务超时10s
                build();
        Map<String, String> map = new HashMap<>();
        map.put("deviceName", "ClinkBlood");
        map.put("deviceMac", mac);
        map.put("deviceStatusDescription", "开始连接");
        map.put("deviceStatus", "startConnect");
        KOGMethods.onclickListener.KOGMethodsOnclick("DISCOVER_BT_DEVICE", map);
        ClientManager.getClient().connect(mac, options, new BleConnectResponse() {
            @Override
            public void onResponse(int code, BleGattProfile profile) {
                BluetoothLog.v(String.format("profile:\n%s", profile));

            }
        });
        ClientManager.getClient().registerConnectStatusListener(mac, mConnectStatusListener);
    }

    /**
     * Does nothing until connent has stored an address. Clearing mConnected first lets the next
     * ClinkBlood discovery reconnect through connectDeviceIfNeeded. mMac is kept, so a later call
     * targets the same address again.
     */
    public static void des() {
        if (!mMac.isEmpty() && mConnectStatusListener!=null) {
            mConnected = false;
            ClientManager.getClient().disconnect(mMac);
            // Unregistering after disconnect leaves the listener registered while the disconnect
            // is requested, so it may still send DISCONNECT_BT_DEVICE for this link.
            ClientManager.getClient().unregisterConnectStatusListener(mMac, mConnectStatusListener);
        }

    }

    /**
     * Receives every notification from the subscription made on connect, and passes on only those
     * from UUID_NOTIFY under UUID_SERVICE.
     */
    private static final BleNotifyResponse mNotifyRsp = new BleNotifyResponse() {
        @Override
        public void onNotify(UUID service, UUID character, byte[] value) {
            if (service.equals(UUID_SERVICE) && character.equals(UUID_NOTIFY)) {
                handlerReceivedData(value);
                //服务UUID:0000fc00-0000-1000-8000-00805f9b34fb 特征UUID:0000fca1-0000-1000-8000-00805f9b34fb
            }
        }

        @Override
        public void onResponse(int code) {
        }
    };

    /**
     * Skips connecting only while a ClinkBlood link is reported as up. A connect still in progress
     * does not set mConnected.
     */
    private static void connectDeviceIfNeeded(String mac) {
        //如果已连接上该蓝牙不进行操作
        if (!mConnected)
            connent(mac);
    }

    /**
     * Writes the four-byte start frame to mMac and at once reports a receivingData event with
     * value "0", so the listener sees a measurement start before any 0xb7 pressure frame arrives.
     */
    public static void startTestBlePangao() {
        byte[] data = new byte[4];
        data[0] = (byte) 4;
        data[1] = (byte) 0xa1;
        data[2] = (byte) 0xa1;
        data[3] = (byte) 0x46;

        ClientManager.getClient().write(mMac, UUID_SERVICE, UUID_SEND, data, mWriteRsp);
        Map<String, String> map = new HashMap<>();
        map.put("deviceName", "ClinkBlood");
        map.put("deviceMac", mMac);
        map.put("deviceStatusDescription", "正在测量");
        map.put("deviceStatus", "receivingData");
        map.put("value", "0");
        KOGMethods.onclickListener.KOGMethodsOnclick("RECEIVING_DATA_BT_DEVICE", map);
    }

    /**
     * Write results are ignored, so a failed start or stop write produces no event.
     */
    private static final BleWriteResponse mWriteRsp = new BleWriteResponse() {
        @Override
        public void onResponse(int code) {
        }
    };


    /**
     * Parses one notification frame. The command is the unsigned byte at index 2, and each command
     * checks the length it needs before reading further bytes. Being synchronized, two frames
     * never parse at the same time, so events from one frame are all sent before the next frame
     * starts.
     */
    private static synchronized void handlerReceivedData(byte[] value) {

        // Every command reads at least index 3, so shorter frames are dropped without logging.
        if (value.length < 4) {
            return;
        }

        int cmd = value[2] & 0xff;
        switch (cmd) {
            //连接状态
            case 0xa0:
                Log.e("===", "接收到连接状态");
                break;
            case 0x55:
                // Logs the bytes as signed Java bytes, so values of 0x80 and above print as
                // negatives.
                Log.e("===", "配置码:" + value[2] + " " + value[3]);
                break;
            //开始测试
            case 0xb1:
                Log.e("===", "start test血压计通知开始测量");
                break;
            //停止测试
            case 0xb2:
                Log.e("===", "stop test血压计通知测量停止测量");
                KOGMethods.onclickListener.KOGMethodsOnclick("ERROR_BT_DEVICE_STOP", null);
                break;
            //开始归零测试
            case 0xb3:
                Log.e("===", "stop test start zero血压计通知正在归零");
                break;
            //停止归零测试
            case 0xb4:
                Log.e("===", "stop test stop zero血压计通知归零结束");
                Log.e("===", "start test");

                break;
            //电池电量
            case 0xb5:
                // Masked to 0 to 255; the level is only logged and never sent to the listener.
                int batteryPower = value[3] & 0xff;
                Log.e("===", "电池电量:" + batteryPower);
                break;
            case 0xb6:
                // Needs indexes 3 to 5. The three signed bytes are joined as decimal text only for
                // the log.
                if (value.length < 6) {
                    break;
                }
                Log.d("===", "ID号:" + value[3] + value[4] + value[5]);
                break;
            //测量中的实时压力值
            case 0xb7:
                if (value.length < 5) {
                    break;
                }
                // Needs indexes 3 and 4. Bit 0x10 of byte 3 sets the flag, and the pressure uses
                // only the low four bits of byte 3 as its high part. For example, bytes 0x11 and
                // 0x2C give isHeart true and 1*256+44 = 300. Only the pressure is sent to the
                // listener.
                boolean isHeart = false;
                if ((value[3] & 0xff & 0x10) == 0x10) {
                    isHeart = true;
                }

                int bloodValue = (value[3] & 0xff & 0xf & 0xff) * 256 + (value[4] & 0xff);
                Log.e("===", "blood value:" + bloodValue + "  is heart:" + isHeart);
                Map<String, String> map3 = new HashMap<>();
                map3.put("deviceName", "ClinkBlood");
                map3.put("deviceMac", mMac);
                map3.put("deviceStatusDescription", "正在测量");
                map3.put("deviceStatus", "receivingData");
                map3.put("value", bloodValue + "");
                KOGMethods.onclickListener.KOGMethodsOnclick("RECEIVING_DATA_BT_DEVICE", map3);
                break;
            //测量结果
            case 0xb8:
                // Needs indexes 3 to 6. Bit 0x80 of byte 3 sets isMalc, which is only logged.
                // Systolic is the low nibble of byte 3 times 256 plus byte 4, for example 0x80,
                // 0x78 gives 120. Diastolic and pulse are the single unsigned bytes 5 and 6.
                if (value.length < 7) {
                    break;
                }
                boolean isMalc = false;
                if ((value[3] & 0xff & 0x80) == 0x80) {
                    isMalc = true;
                }

                int sys = (value[3] & 0xff & 0xf & 0xff) * 256 + (value[4] & 0xff);
                int dia = (value[5] & 0xff);
                int pul = (value[6] & 0xff);
                Log.e("===", "dia value:" + dia + " sys value:" + sys);
                Log.e("===", "pul:" + pul + "is heart:" + isMalc);
                Map<String, String> map2 = new HashMap<>();
                map2.put("deviceName", "ClinkBlood");
                map2.put("deviceMac", mMac);
                map2.put("deviceStatusDescription", "测量成功");
                map2.put("deviceStatus", "result");
                map2.put("dia", dia + "");
                map2.put("sys", sys + "");
                map2.put("pul", pul + "");
                KOGMethods.onclickListener.KOGMethodsOnclick("RESULT_BT_DEVICE", map2);
                Log.e("===", "血压计发送测量结果:" + map2);

                break;
            case 0xb9:
                String[] errorTypes = {"测量不到有效脉搏", "气袋没绑好", "测量结果数值有误", "进入超压保护", "测量中干预过多"};
                Log.e("===", "error:" + value[3]);
                // Read as a signed byte, so codes 0 to 4 pick a text from errorTypes, while any
                // other code, such as 0xFF read as -1, is sent as its decimal text instead.
                int errorCode = value[3];
                String errorText = (errorCode >= 0 && errorCode < errorTypes.length)
                        ? errorTypes[errorCode] : String.valueOf(errorCode);
                // map1 is only logged; the listener receives the map below, with the chosen text
                // as its description.
                Map<String, String> map1 = new HashMap<>();
                map1.put("errorCode", value[3] + "");
                map1.put("error", errorText + "");
                Log.d("===", "error:" + map1);

                Map<String, String> map = new HashMap<>();
                map.put("deviceName", "ClinkBlood");
                map.put("deviceMac", mMac);
                // Error frames use the same error status and ERROR_BT_DEVICE event as the RBP and
                // connect-error paths, so the listener cannot tell the sources apart except by
                // deviceName.
                map.put("deviceStatusDescription", errorText);
                map.put("deviceStatus", "error");
                KOGMethods.onclickListener.KOGMethodsOnclick("ERROR_BT_DEVICE", map);
                break;
            //关机信号
            case 0xba:
                Log.e("===", "血压计发送关机信号");
                break;
            //低电信号
            case 0xbb:
                Log.e("===", "血压计发送低电信号");
                break;
            case 0xbc:
                Log.d("===", "血压计时间设置成功");
                break;

            // Unknown commands, and the listed codes that only log, send no event to the listener.
            default:
                break;
        }


    }

}
