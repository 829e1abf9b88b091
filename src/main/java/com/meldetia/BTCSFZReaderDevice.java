/*
 * Drives an identity-card reader over a classic Bluetooth RFCOMM link. It opens a socket, starts
 * RecvThread to collect reply frames into a shared buffer, and offers blocking commands that write
 * a request and then poll for the status byte that RecvThread stores. Connection work runs on the
 * manager's update loop, and results reach the owner through BTCSFZReaderDeviceCallback. The
 * buffers, positions and stream fields are shared between the calling thread and RecvThread, and
 * mRxLock guards their changes. sendCmd clears the buffer before each request, so a command only
 * sees the reply that arrives after it. ReadThread runs continuous reading and posts local
 * broadcasts, which mBltReceiver turns into onResult calls.
 */
package com.meldetia;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.util.Log;

import com.meldetia.NativeDevice.InvsConst;
import com.meldetia.NativeDevice.InvsDes3;
import com.meldetia.NativeDevice.InvsIdCard;
import com.meldetia.NativeDevice.InvsUid;
import com.meldetia.NativeDevice.InvsUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class BTCSFZReaderDevice extends BleDevice {


    /**
     * Receives connection changes and card results; in the continuous-read path onResult gets null
     * when a pass does not produce a card.
     */
    public interface BTCSFZReaderDeviceCallback {
        void onConnect(BleDevice device);
        void onDisconnect(BleDevice device);
        void onResult(BleDevice device, InvsIdCard person);
        void onError(BleDevice device, String errorMessage);
    }

    /**
     * Return codes of checkData and recvPackData; RecvThread acts only on Suc_RecvOk and
     * Err_CheckCrc, so Suc_RecvContinue leaves mResult at 0 and the waiting command keeps polling.
     */
    protected static final int Err_CheckCrc = 3;
    protected static final int Err_CheckHead = 2;
    protected static final int Suc_RecvContinue = 0;
    protected static final int Suc_RecvOk = 1;

    private String TAG = "BT_CLASSIC_DEVICE";
    private BluetoothAdapter mBltAdapter;

    private BTClassicDeviceManager mDeviceManager;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothDevice mBluetoothDevice;
    private String mMacAddress;

    /**
     * mAddr holds the address actually connected; mAddr1 keeps the original address when btConnect
     * rewrote its prefix, otherwise null, and readCert reports mAddr1 in preference.
     */
    protected String mAddr1 = null;
    protected String mAddr = "";

    protected Timer mTimer = null;
    protected TimerTask mTimerTask = null;
    public Context mContext = null;
    /**
     * Status of the last reply as read by recvCmdResult: 0 while waiting, mData[9] once a frame
     * checks out, 0x41 on checksum mismatch, -1 after the link fails.
     */
    protected int mResult = 0;

    /**
     * mPos is the next write position in mData; mDataLen is the payload length parsed from the
     * frame header, 0 until at least 7 bytes have arrived.
     */
    protected int mPos = 0;
    protected int mDataLen = 0;
    protected byte[] mData = new byte[3000];

    public InvsIdCard mInvsIdCard = null;

    /**
     * Only the write side is taken, around the changes that RecvThread, clearData and disconnect
     * make to the receive buffers and stream fields.
     */
    private ReentrantReadWriteLock mRxLock = new ReentrantReadWriteLock();


    protected int m_iRecvLen = 0;
    protected int mValue = 0;
    /**
     * Key returned by getKey or getKey1; InvsUtil.getCmdData puts it into each command frame, and
     * readCert uses it as the 3DES key.
     */
    protected byte[] mParam = null;
    /**
     * Staging for multi-packet replies: mDataExt collects the raw bytes of the current packet up
     * to mPosExt, and mPackNum is the number of the packet requested next.
     */
    protected int mPosExt = 0;
    protected int mPackNum = 0;
    protected byte[] mDataExt = new byte[3000];

    /**
     * Photo bytes from the latest successful read; cleared on connect, on disconnect and at the
     * start of each read, so readPhoto only reuses the latest result.
     */
    protected byte[] mWlt = null;

    private static final String SPP_UUID = "00001101-0000-1000-8000-00805F9B34FB";

    /**
     * Receive mode: when it equals InvsConst.Cmd_PackReadCard, RecvThread sends bytes through the
     * packet path; recvCmdResult resets it to 0 after each command.
     */
    protected int mCmd = 0;

    /**
     * Result of the connect thread in connSock: 0 while pending, 1 on success, -1 on IOException;
     * volatile so the polling thread sees the change.
     */
    private volatile int mConnect = 0;
    private BluetoothSocket mSocket = null;

    private OutputStream os = null;
    private InputStream is = null;

    BTCSFZReaderDeviceCallback mClassicDeviceCallback = null;
    private DeviceConnectState mDeviceState = DeviceConnectState.Discovered;

    private BluetoothSocket mBluetoothSocket = null;

    RecvThread mRecvThread = null;
    BTCSFZReaderDevice mDevice = this;

    public static final String msg = "invs.blt.readcard";

    /**
     * Gets the local broadcasts that ReadThread posts under msg; tag true carries the card to
     * onResult, tag false is reported as onResult with null.
     */
    private final BroadcastReceiver mBltReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (msg.equals(action)) {
                boolean read = intent.getBooleanExtra("tag", false);
                if (read) {
                    InvsIdCard readCardInfo = (InvsIdCard) intent.getSerializableExtra("InvsIdCard");
                    mClassicDeviceCallback.onResult(mDevice, readCardInfo);
                    Log.i(TAG, "接收到连续读卡信息:"+readCardInfo.getName());

                } else {
                    mClassicDeviceCallback.onResult(mDevice, null);
                    Log.i(TAG, "读卡失败");

                }
            }
        }
    };

    /**
     * Only stores the adapter, manager and device; no connection is made until tryConnect.
     */
    public BTCSFZReaderDevice(BluetoothAdapter adapter, BTClassicDeviceManager deviceManager, BluetoothDevice bluetoothDevice) {
        mDeviceManager = deviceManager;
        mMacAddress = bluetoothDevice.getAddress();
        mBluetoothAdapter = adapter;
        mBluetoothDevice = bluetoothDevice;
    }

    @Override
    public BluetoothDevice getBluetoothDevice() {
        mDeviceManager.stopScan();
        return mBluetoothDevice;
    }

    /**
     * Stops scanning, then connects on the manager's update loop: the work is posted when the
     * caller is not on that loop, otherwise connect runs directly and can block for about 15
     * seconds inside connSock.
     */
    public void tryConnect() {
        //连接设备停掉扫描
        mDeviceManager.stopScan();
        //连接
        if (postNeeded()) {
            post (new Runnable() {
                @Override
                public void run() {
                    connect(mBluetoothDevice);
                }
            });
        } else {
            connect(mBluetoothDevice);
        }
    }

    public String getMacAddress() {
        return mMacAddress;
    }

    public void setDeviceCallback(BTCSFZReaderDeviceCallback deviceCallback) {
        mClassicDeviceCallback = deviceCallback;
    }

    private boolean postNeeded() {
        UpdateLoop updateLoop = mDeviceManager.getUpdateLoop();
        return updateLoop.postNeeded();
    }

    private void post(Runnable runnable) {
        UpdateLoop updateLoop = mDeviceManager.getUpdateLoop();
        updateLoop.postIfNeeded(runnable);
    }

    private boolean postMainThreadNeeded() {
        UpdateLoop updateLoop = mDeviceManager.getMainUpdateLoop();
        return updateLoop.postNeeded();
    }

    private void postMainThread(Runnable runnable) {
        UpdateLoop updateLoop = mDeviceManager.getMainUpdateLoop();
        updateLoop.postIfNeeded(runnable);
    }

    /**
     * On success marks the device Connected, registers mBltReceiver so continuous-read results can
     * be delivered, and calls onConnect; on failure the manager gets uhOh instead of a callback.
     */
    private void connect(BluetoothDevice bluetoothDevice) {
        boolean ok = btConnect(bluetoothDevice);
        if(ok) {
            mDeviceState = DeviceConnectState.Connected;
            regRecv();
            mClassicDeviceCallback.onConnect(this);
        }else {
            mDeviceState = DeviceConnectState.ConnectFailed;
            mDeviceManager.uhOh(this,"connect error");
        }
    }

    /**
     * Runs adapter check, socket creation, connection and receive-thread start in order, stopping
     * at the first step that fails; RecvThread only starts once both streams exist.
     */
    private boolean btConnect(BluetoothDevice bluetoothDevice) {
        boolean ok = false;
        mWlt = null;
        String address = bluetoothDevice.getAddress();
        if (address != null && address != "" && BluetoothAdapter.checkBluetoothAddress(address)) {
            // 00:0E:0B 开头的地址改用 00:0E:0E 前缀连接，原地址保存在 mAddr1
            if (address.indexOf("00:0E:0B") == 0) {
                // substring(8) keeps the text from the colon before the fourth octet, so the
                // rewritten address still has 17 characters and only its third octet differs.
                mAddr1 = address;
                address = "00:0E:0E" + mAddr1.substring(8);
            } else {
                mAddr1 = null;
            }
            mAddr = address;
            ok = initialize();
            if (ok) {
                ok = initSock(address);
                if (ok) {
                    ok = connSock();
                    if (ok) {
                        mRecvThread = new RecvThread();
                        mRecvThread.start();
                    }
                }
            }
        }
        return ok;
    }

    public void disconnect() {
        mWlt = null;

        //断开连接了
        mRxLock.writeLock().lock();
        // Streams are closed before the socket, and the fields are cleared under the lock so this
        // does not interleave with RecvThread's error path; closing the socket makes a blocked
        // read in RecvThread fail and end that thread.
        if (mSocket != null) {
            try {
                if (os != null)
                    os.close();
                if (is != null)
                    is.close();
                mSocket.close();
            } catch (Exception e) {

            }
            os = null;
            is = null;
            mSocket = null;
        }
        mRxLock.writeLock().unlock();
        mBluetoothSocket = null;
        // Stops continuous reading and unregisters the receiver before the manager drops the
        // device and the callback hears of the disconnect.
        stopThreadReadCard();
        LocalBroadcastManager.getInstance(mDeviceManager.getContext()).unregisterReceiver(mBltReceiver);

        mDeviceState = DeviceConnectState.Disconnect;
        mDeviceManager.remove(this);
        mClassicDeviceCallback.onDisconnect(this);
    }

    /**
     * Returns false only when there is no Bluetooth adapter; enable() is asynchronous, so a
     * disabled adapter may still be turning on when initSock runs.
     */
    public boolean initialize() {
        boolean re = true;

        mBltAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBltAdapter == null) {
            re = false;
        } else {
            if (!mBltAdapter.isEnabled())
                mBltAdapter.enable();

        }
        return re;
    }

    private boolean initSock(String szAddr) {
        boolean bRet = true;
        // Discovery is cancelled first because an ongoing discovery slows down RFCOMM connections.
        mBltAdapter.cancelDiscovery();
        BluetoothDevice device = mBltAdapter.getRemoteDevice(szAddr);
        // Tries an insecure RFCOMM socket to InvsUid.MY_UUID; an IOException falls back to
        // initSock1.
        try {
            mSocket = device
                    .createInsecureRfcommSocketToServiceRecord(InvsUid.MY_UUID);
        } catch (IOException e) {
            bRet = initSock1(device);
        }
        return bRet;
    }

    /**
     * Fallback that calls the createRfcommSocket method by reflection on channel 1; any reflection
     * failure leaves the result false and mSocket unchanged.
     */
    private boolean initSock1(BluetoothDevice device) {
        boolean bRet = false;
        Method m;
        try {
            m = device.getClass().getMethod("createRfcommSocket",
                    new Class[]{int.class});
            try {
                mSocket = (BluetoothSocket) m.invoke(device, 1);
                bRet = true;
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        } catch (NoSuchMethodException e) {
        }
        return bRet;
    }

    /**
     * connect() blocks, so it runs on its own thread while this thread polls mConnect; the streams
     * are opened only after a confirmed connection.
     */
    private boolean connSock() {
        boolean bRet = false;

        Thread thread = new Thread() {

            @Override
            public void run() {

                try {
                    mSocket.connect();
                    mConnect = 1;
                } catch (IOException e) {
                    mConnect = -1;
                }
            }

        };
        mConnect = 0;
        thread.start();
        // The loop sleeps 150 ms before each check and exits once ++iCount reaches 101, so it
        // waits at most 101 × 150 ms = 15150 ms; a connect still pending then leaves mConnect at 0
        // and the method returns false.
        int iCount = 0;
        do {
            SystemClock.sleep(150);
        } while (mConnect == 0 && ++iCount <= 100);
        if (mConnect == 1) {
            try {
                os = mSocket.getOutputStream();
                is = mSocket.getInputStream();
                bRet = true;
            } catch (IOException e) {
            }
        }
        return bRet;

    }

    /**
     * Reports a successful read to the callback as well as returning it; any other status returns
     * null without a callback.
     */
    public InvsIdCard readCard(){
        InvsIdCard person = null;
        if (readCardCmd() == 0x90){
            mClassicDeviceCallback.onResult(this,this.mInvsIdCard);
            return this.mInvsIdCard;
        }
        return person;
    }

    /**
     * Sends the read-card command with a 2500 ms limit; on 0x90 it parses mData into mInvsIdCard
     * and keeps its photo in mWlt. Any other status, including 0 on timeout and -1 on a write
     * failure or lost link, is returned unchanged.
     */
    public int readCardCmd() {
        int iResult = 0;
        int iCmd;
        boolean bRead1 = false;
        mWlt = null;
        if (bRead1) {
            if (getKey1() == null)
                return iResult;
            iCmd = sendCmd(InvsConst.Cmd_ReadCardKey, 2500);
        } else {
            iCmd = sendCmd(InvsConst.Cmd_ReadCard, 2500);
        }
        Log.i(TAG, "iCmd:" + iCmd);
        if (iCmd == 0x90) {
            if (bRead1) {
                try {
                    byte[] b = new byte[1280];
                    System.arraycopy(mData, 14, b, 0, b.length);
                    b = InvsDes3.des3EncodeCBC(mParam, null, b);
                    System.arraycopy(b, 0, mData, 14, mData.length);
                } catch (Exception e) {
                    return iResult;
                }
            }
            this.mInvsIdCard = InvsUtil.IdCardByte2String(this.mData);
            mWlt = this.mInvsIdCard.wlt;
            iResult = iCmd;
        } else {
            iResult = iCmd;
        }
        return iResult;
    }


    /**
     * Polls mResult every 100 ms until RecvThread sets it or iMaxTime ms pass, so 2500 ms gives
     * about 25 checks; a timeout returns 0. Resetting mCmd puts RecvThread back into plain frame
     * mode for the next command.
     */
    private int recvCmdResult(int iMaxTime) {
        long iTick = SystemClock.uptimeMillis();
        while ((SystemClock.uptimeMillis() - iTick) < iMaxTime) {
            SystemClock.sleep(100);
            if (mResult != 0)
                break;
        }
        mCmd = 0;
        return mResult;
    }

    //读取证书
    @SuppressWarnings("rawtypes")
    public Map readCert() {
        // Builds a map with resultFlag (0 or -1), errorMsg, mac and resultContent; the labelled
        // do-while(false) gives one exit after any failure. A key is fetched first because mParam
        // encrypts the certificate text.
        mWlt = null;
        String szPrint = null;
        byte[] b;
        Map map = new HashMap();
        k:do {
            // Without a key it sends a failed read-card broadcast and returns the failure map at
            // once.
            if (getKey1() == null) {
                sendMsg(InvsConst.Cmd_ReadCard, false);
                map.put("resultFlag", -1);
                map.put("errorMsg", "失败");
                if (mAddr1 == null) {
                    map.put("mac", mAddr);
                } else {
                    map.put("mac", mAddr1);
                }
                map.put("resultContent", null);
                return map;
            }
            int iCmd = readCardCmd();

            if (iCmd == 0x90) {
                map.put("resultFlag", 0);
                map.put("errorMsg", "成功");
                if (mAddr1 == null) {
                    map.put("mac", mAddr);
                } else {
                    map.put("mac", mAddr1);
                }
            } else {
                map.put("resultFlag", -1);
                map.put("errorMsg", "失败");
                map.put("mac", mAddr);
                if (mAddr1 == null) {
                    map.put("mac", mAddr);
                } else {
                    map.put("mac", mAddr1);
                }
                map.put("resultContent", null);
                break k;
            }
            // Certificate is a tagged text block with one field per line; gender is 1 when sex
            // equals 男 ignoring case, otherwise 0.
            szPrint = "<certificate>\r\n";
            szPrint += "<partyName>" + mInvsIdCard.name + "</partyName>\r\n";
            String tmp = "0";
            if (mInvsIdCard.sex.equalsIgnoreCase("男"))
                tmp = "1";

            szPrint += "<gender>" + tmp + "</gender>\r\n";
            szPrint += "<nation>" + mInvsIdCard.nation + "</nation>\r\n";
            szPrint += "<bornDay>" + mInvsIdCard.birth + "</bornDay>\r\n";
            szPrint += "<certAddress>" + mInvsIdCard.address + "</certAddress>\r\n";
            szPrint += "<certNumber>" + mInvsIdCard.idNo + "</certNumber>\r\n";

            szPrint += "<certOrg>" + mInvsIdCard.police + "</certOrg>\r\n";
            szPrint += "<effDate>" + mInvsIdCard.start + "</effDate>\r\n";
            szPrint += "<expDate>" + mInvsIdCard.end + "</expDate>\r\n";
            szPrint += "</certificate>\r\n";
            // Encrypts the UTF-8 text with mParam and a null second argument, then Base64-encodes
            // it; Base64.DEFAULT puts line breaks into the result.
            try {
                b = InvsDes3.des3EncodeCBC(mParam, null, szPrint.getBytes("utf8"));
                szPrint = Base64.encodeToString(b, Base64.DEFAULT);
            } catch (Exception ex) {
                map.put("resultFlag", -1);
                map.put("errorMsg", "fail");
                if (mAddr1 == null) {
                    map.put("mac", mAddr);
                } else {
                    map.put("mac", mAddr1);
                }
                map.put("resultContent", null);
                break k;
            }
            map.put("resultContent", szPrint);
        } while (false);
        return map;
    }

    /**
     * Broadcasts a command outcome system-wide under InvsConst.msg, or under InvsConst.msg1 for
     * Cmd_ConnDev whatever bTag is. The card, battery value or key is attached only when bTag is
     * true, and any exception from sending is ignored.
     */
    protected void sendMsg(int iCmd, boolean bTag) {
        Intent intent = new Intent();
        intent.setAction(InvsConst.msg);
        intent.putExtra("cmd", iCmd);
        intent.putExtra("tag", bTag);

        if (bTag && iCmd == InvsConst.Cmd_ReadCard)
            intent.putExtra("InvsIdCard", this.mInvsIdCard);
        if (bTag && iCmd == InvsConst.Cmd_GetBat)
            intent.putExtra("value", this.mValue);
        if (bTag && iCmd == InvsConst.Cmd_GetKey)
            intent.putExtra("param", this.mParam);
        if (iCmd == InvsConst.Cmd_ConnDev)
            intent.setAction(InvsConst.msg1);
        try {
            mContext.sendBroadcast(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Reuses the photo of the latest read when there is one, otherwise performs one read; returns
     * an empty string if that read fails.
     */
    public String readPhoto() {
        if (mWlt == null) {
            if (readCardCmd() != 0x90)
                return "";
        }
        return Base64.encodeToString(mWlt, Base64.DEFAULT);
    }

    /**
     * Short 500 ms command; ReadThread keeps polling it after a good read while it returns 0x90 or
     * 0x91.
     */
    public int readAppCmd() {
        return sendCmd(InvsConst.Cmd_App, 500);
    }

    /**
     * Short 500 ms command; ReadThread reads the card only when this returns 0x9f.
     */
    public int findCardCmd() {
        return sendCmd(InvsConst.Cmd_FindCard, 500);
    }

    /**
     * The key is the payload after offset 10: mDataLen - 4 bytes, so mDataLen 20 gives a 16-byte
     * key from mData[10] to mData[25]. The check mDataLen + 6 <= 3000 keeps that copy inside
     * mData.
     */
    public byte[] getKey() {
        byte[] b = null;
        if (sendCmd(InvsConst.Cmd_GetKey, 1500) == 0x90 && mDataLen >= 4 && mDataLen + 6 <= mData.length) {
            mParam = new byte[mDataLen - 4];
            System.arraycopy(mData, 10, mParam, 0, mParam.length);
            b = mParam;
        }
        return b;
    }

    /**
     * Same steps as getKey; readCert uses this one.
     */
    public byte[] getKey1() {
        byte[] b = null;
        if (sendCmd(InvsConst.Cmd_GetKey, 1500) == 0x90 && mDataLen >= 4 && mDataLen + 6 <= mData.length) {
            mParam = new byte[mDataLen - 4];
            System.arraycopy(mData, 10, mParam, 0, mParam.length);
            b = mParam;
        }
        return b;
    }

    /**
     * Clears the receive state first so a stale result cannot end the wait. In packet mode mCmd is
     * set before the first request so RecvThread sends the reply bytes to mDataExt; a failed write
     * in plain mode returns -1 without waiting.
     */
    protected int sendCmd(int iCmd, int iMaxTime) {
        clearData();
        if (iCmd == InvsConst.Cmd_PackReadCard) {
            mCmd = iCmd;
            getPack(0);
        } else {
            byte[] b = InvsUtil.getCmdData(iCmd, mParam);
            if (sendCmdData(b) == false)
                return -1;
        }
        return recvCmdResult(iMaxTime);
    }

    /**
     * Resets under the lock so RecvThread cannot append into a half-reset buffer.
     */
    protected void clearData() {
        mRxLock.writeLock().lock();
        mPos = 0;
        mDataLen = 0;
        m_iRecvLen = 0;
        mResult = 0;
        mRxLock.writeLock().unlock();
    }

    /**
     * Requests packet iNum by wrapping {0xE1, iNum, 0x32} with InvsUtil.CmdData; number 0 also
     * resets the main buffer and packet counter, which starts a new transfer. The staging position
     * is always reset so the next packet begins at mDataExt[0].
     */
    protected boolean getPack(int iNum) {
        boolean bRet = false;
        byte[] b = new byte[]{(byte) 0xe1, 0, 0x32};
        if (iNum == 0) {
            clearData();
            mPackNum = 0;
        }
        clearDataExt();
        b[1] = (byte) iNum;
        b = InvsUtil.CmdData(b);
        if (sendCmdData(b))
            bRet = true;
        return bRet;
    }

    private void clearDataExt() {
        mPosExt = 0;
    }

    /**
     * Writes the whole frame; an IOException gives false, which sendCmd returns as -1.
     */
    protected boolean sendCmdData(byte[] b) {
        boolean bRet = false;
        try {
            os.write(b, 0, b.length);
            bRet = true;
        } catch (IOException e) {
        }
        return bRet;
    }


    // 分包数据：0xCC 包头、包序号、包长度、数据、校验；包序号 0xFF 为最后一包
    int recvPackData() {
        // RecvThread calls this after each chunk in packet mode. A packet is complete at iLen + 4
        // bytes (three header bytes, iLen data bytes, one check byte), so iLen 200 needs mPosExt
        // >= 204. Its data is appended to mData, then either the next packet is requested or, for
        // number 0xFF, Suc_RecvOk has RecvThread check the assembled frame.
        int iResult = Suc_RecvContinue;
        int iNum = 0;
        int iLen = 0;
        do {
            // A wrong first byte resets the main buffer state and returns Suc_RecvContinue.
            if ((mDataExt[0] & 0xFF) != 0xCC) {
                clearData();
                break;
            }
            if (mPosExt < 3)
                break;
            iNum = mDataExt[1] & 0xFF;
            iLen = mDataExt[2] & 0xFF;
            if (mPosExt < iLen + 4)
                break;
            // ChkSum is nonzero on mismatch; this and the overflow case both return 3, which
            // RecvThread ignores, so the command runs on to its timeout.
            boolean bChk = InvsUtil.ChkSum(mDataExt, 0, iLen + 4) != 0;
            if (bChk) {
                iResult = Err_CheckCrc;
                break;
            }
            if (iLen > mData.length - mPos) {
                iResult = 3;
                break;
            }
            System.arraycopy(mDataExt, 3, mData, mPos, iLen);
            mPos += iLen;
            if (iNum != 0xFF) {
                // getPack resets mPosExt, so bytes of the finished packet are dropped before the
                // next one arrives.
                ++mPackNum;
                if (!getPack(mPackNum))
                    iResult = 3;
            } else {
                iResult = Suc_RecvOk;
                break;
            }
        } while (false);
        return iResult;
    }

    int checkData() {
        // The length is big-endian in mData[5] and mData[6], and the frame is complete once mPos
        // >= mDataLen + 7. For bytes 0x05 and 0x08, mDataLen is 0x0508 = 1288, so 1295 bytes are
        // needed and ChkSum covers mData[5] through mData[1294].
        int iResult = Suc_RecvContinue;
        do {
            // Fewer than 5 bytes also clears any length parsed earlier.
            if (mPos < 5) {
                mDataLen = 0;
                break;
            }
            // The length is parsed once per frame, after checkHead accepts the header; a rejected
            // header clears the whole buffer.
            if (mDataLen == 0) {
                if (mPos >= 7) {
                    boolean bChk = InvsUtil.checkHead(mData);
                    if (!bChk) {
                        clearData();
                        break;
                    }
                    int iLow = mData[6] & 0xFF;
                    int iHight = mData[5] & 0xFF;
                    iHight = (iHight << 8);
                    mDataLen = iHight + iLow;
                }
            }
            if (mPos - 7 < mDataLen)
                break;
            boolean bChk = InvsUtil.ChkSum(mData, 5, mDataLen + 2) != 0;
            if (!bChk) {
                iResult = Suc_RecvOk;
            } else {
                iResult = Err_CheckCrc;
            }
            break;
        } while (false);
        return iResult;
    }

    /**
     * Local registration only, so the receiver gets ReadThread's local broadcasts and not the
     * system-wide ones from the outer sendMsg.
     */
    void regRecv() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(msg);
        LocalBroadcastManager.getInstance(mDeviceManager.getContext()).registerReceiver(mBltReceiver, intentFilter);
    }

    /**
     * Stop flag shared by both workers: over() sets the volatile mOver from any thread. The run
     * loops check isOver() before each pass, and it also returns true, clearing the flag, when the
     * worker thread was interrupted.
     */
    public class BaseThread extends Thread {
        public volatile boolean mOver = false;

        public boolean isOver() {
            return this.interrupted() || mOver;
        }

        public void over() {
            this.interrupted();
            mOver = true;
        }
    }

    /**
     * Reads the socket until stopped and turns complete replies into mResult for the command
     * waiting in recvCmdResult.
     */
    public class RecvThread extends BaseThread {
        int m_iBufLen = 4096;

        @Override
        public void run() {
            while (!isOver()) {
                recvData();
            }
        }

        public void recvData() {
            Log.i(TAG, "读取数据!!!!!");

            try {
                int iRet = 0;
                byte[] b = new byte[m_iBufLen];
                // Blocks until bytes arrive, taking at most 4096 per read.
                iRet = is.read(b, 0, b.length);
                Log.i(TAG, "读取数据:" + iRet+b);
                mRxLock.writeLock().lock();
                // Packet mode: a chunk that would overflow the 3000-byte staging buffer is dropped
                // by resetting mPosExt.
                if (mCmd == InvsConst.Cmd_PackReadCard) {
                    if (iRet > mDataExt.length - mPosExt) {
                        clearDataExt();
                    } else {
                        System.arraycopy(b, 0, mDataExt, mPosExt, iRet);
                        mPosExt += iRet;
                        iRet = recvPackData();
                        if (iRet == Suc_RecvOk) {
                            switch (checkData()) {
                                case Suc_RecvOk:
                                    // Setting mResult to the status byte ends the wait in
                                    // recvCmdResult; 0x41 marks a checksum mismatch.
                                    mResult = mData[9] & 0xff;
                                    break;
                                case Err_CheckCrc:
                                    mResult = 0x41;
                                    break;
                            }
                        }
                    }
                } else {
                    // Plain mode: end of stream (-1) or a chunk that would overflow mData discards
                    // everything collected so far.
                    if (iRet > 0 && iRet <= mData.length - mPos) {
                        System.arraycopy(b, 0, mData, mPos, iRet);
                        mPos += iRet;
                    } else {
                        mPos = 0;
                    }

                    switch (checkData()) {
                        case Suc_RecvOk:
                            mResult = mData[9] & 0xFF;
                            break;
                        case Err_CheckCrc:
                            mResult = 0x41;
                            break;
                    }
                }
                mRxLock.writeLock().unlock();
            } catch (Exception e) {
                // Any failure, such as the socket closing, drops the streams and socket, sets
                // mResult to -1 so a waiting command returns -1, and ends the loop.
                mRxLock.writeLock().lock();
                mResult = -1;
                mRecvThread = null;
                os = null;
                is = null;
                mSocket = null;
                mRxLock.writeLock().unlock();
                over();
            }
        }
    }

    /**
     * Results arrive through mBltReceiver, which is registered only after a successful connect.
     */
    public void startThreadReadCard() {
        mReadThread = new ReadThread();
        mReadThread.start();
    }

    /**
     * Only signals the thread; it exits after its current pass, which can include a 1 s sleep and
     * several command waits.
     */
    public void stopThreadReadCard() {
        if (mReadThread != null) {
            if (mReadThread.isAlive()) {
                mReadThread.over();
                mReadThread = null;
            }
        }
    }

    ReadThread mReadThread = null;

    public class ReadThread extends BaseThread {
        public InvsIdCard mCard = null;

        /**
         * Unlike the outer sendMsg this posts a local broadcast under msg, which mBltReceiver
         * receives; the card is attached only for a successful read.
         */
        protected void sendMsg(int iCmd, boolean bTag) {
            Intent intent = new Intent();
            intent.setAction(msg);
            intent.putExtra("cmd", iCmd);
            intent.putExtra("tag", bTag);
            if (bTag && iCmd == InvsConst.Cmd_ReadCard)
                intent.putExtra("InvsIdCard", mCard);
            LocalBroadcastManager.getInstance(mDeviceManager.getContext()).sendBroadcast(intent);
        }

        @Override
        public void run() {
            while (!isOver()) {
                readCard();
            }
            SystemClock.sleep(5);
        }

        /**
         * One polling pass: wait 1 s, look for a card, read it on 0x9f, and broadcast the result.
         * A -1 from find or read means the link is gone, so the receiver is dropped, the manager
         * is told and the thread stops.
         */
        void readCard() {
            int iResult = 0;
            // An exception ends only the current pass; run starts the next one unless the thread
            // was stopped.
            try {
                k:do {
                    SystemClock.sleep(1000);
                    Log.i(TAG,"find card cmd");
                    iResult = findCardCmd();
                    if (iResult == -1) {
                        Log.i(TAG, "error" + iResult);

                        LocalBroadcastManager.getInstance(mDeviceManager.getContext()).unregisterReceiver(mBltReceiver);
                        mDeviceManager.uhOh(mDevice,"unknown error"+iResult);
                        over();
                        break k;
                    } else if (iResult == 0x9f) {
                        Log.i(TAG,"read card cmd");
                        iResult = readCardCmd();
                        if (iResult == -1) {
                            LocalBroadcastManager.getInstance(mDeviceManager.getContext()).unregisterReceiver(mBltReceiver);
                            mDeviceManager.uhOh(mDevice,"unknown error"+iResult);
                            over();
                            break k;
                        }
                        if (iResult == 0x90) {
                            mCard = mInvsIdCard;
                            //传递个读到的卡信息，然后直接连续读卡

                            sendMsg(InvsConst.Cmd_ReadCard, true);

                            // After a good read, readAppCmd is sent every 50 ms while it returns
                            // 0x90 or 0x91; any other status ends the pass, and the next pass
                            // looks for a card again.
                            do {
                                if (isOver())
                                    break k;
                                SystemClock.sleep(50);
                                iResult = readAppCmd();
                                if (iResult == 0x90 || iResult == 0x91) {
                                    continue;
                                } else if (iResult == -1) {

                                    //读取app失败
                                    mDeviceManager.uhOh(mDevice,"unknown error");
                                    over();
                                    break k;
                                }
                                break;
                            } while (true);
                        } else {
                            // A read status other than 0x90 or -1, or a find status other than
                            // 0x9f, reaches the owner as onResult with null.
                            sendMsg(InvsConst.Cmd_ReadCard, false);
                        }
                    } else {
                        sendMsg(InvsConst.Cmd_ReadCard, false);
                    }

                    // Leaves the do-while(true) after a single pass; run calls readCard again.
                    break;
                } while (true);
            } catch (Exception e) {
            }
        }
    }

}
