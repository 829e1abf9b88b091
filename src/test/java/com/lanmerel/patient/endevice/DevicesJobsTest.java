/*
 * Runs the blood-pressure screen and the glucose screen end to end against simulated meters, built
 * from Robolectric's Bluetooth shadows and a DeviceSim RFCOMM shadow. Each test opens a screen and
 * taps its start label, then advertises a device until the app connects. It then plays the meter's
 * part: it serves GATT characteristics and pushes notification frames, or it answers over an
 * RFCOMM socket from a background thread. Time moves only in 20 ms steps through idle(), so the
 * app's delayed loops advance together with the test's polling. Readings that a screen posts on
 * the EventBus are collected by Page. tearDown shuts down each opened screen, then idles, then
 * stops the meter thread.
 */
package com.lanmerel.patient.endevice;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.meldetia.BleDeviceManager;
import com.meldetia.DeviceSim;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.time.Duration;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import cn.com.calrezo.patient.yanhuatalk.BleNativeEnuoBPDevice;
import cn.com.calrezo.patient.yanhuatalk.R;
import de.greenrobot.event.EventBus;
import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The blood-pressure and glucose screens against simulated meters (Bluetooth shadows). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceSim.RfcommShadow.class)
public class DevicesJobsTest {

    /** The health-record page: receives the readings the screens post. */
    public static class Page {
        /**
         * Filled in order on the main thread. Tests check both its size and each entry's keys
         * ("type", "sys", "value", "deviceMac" and others).
         */
        final List<HashMap<String, String>> readings = new ArrayList<>();

        /**
         * The EventBus delivers a posted HashMap here on the main thread, because of this method's
         * name and parameter type.
         */
        public void onEventMainThread(HashMap<String, String> reading) {
            readings.add(reading);
        }
    }

    final Page page = new Page();
    /**
     * Every screen opened through open() is kept here, so that tearDown can pause, stop and
     * destroy it even when a test fails midway.
     */
    final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Set only by the RFCOMM test. It is interrupted in tearDown, and the meter's catch block then
     * ends its run loop.
     */
    Thread meter;

    @Before
    public void setUp() {
        // Resets DeviceSim before each test, so that no state left from the previous test reaches
        // this one.
        DeviceSim.freshProcess();
        ShadowChoreographer.setPaused(true); // frames only as the test moves the clock: the waves animate endlessly
        // The adapter is enabled in the shadow, so the screens find Bluetooth on when they start
        // scanning.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        EventBus.getDefault().register(page);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(page);
        for (ActivityController<?> c : screens) c.pause().stop().destroy();
        idle();
        if (meter != null) meter.interrupt();
    }

    <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start and resume, so its views and listeners
        // exist when the method returns.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        screens.add(c);
        return c.get();
    }

    /** 20 ms pass on the app's clock (the update loops' delays run on it), and the main thread runs. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    static void waitUntil(String what, BooleanSupplier done) throws InterruptedException {
        // Up to 1500 rounds, each advancing the app's clock 20 ms and sleeping 20 ms of real time.
        // That is about 30 s of app time and 30 s of wall time before the test fails with the
        // label given.
        for (int i = 0; i < 1500; i++) {
            idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("waited in vain for " + what);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static UUID uuid16(int id) {
        // Expands a 16-bit Bluetooth assigned number into the standard Bluetooth base UUID. For
        // example, 0x2902 gives 00002902-0000-1000-8000-00805f9b34fb.
        return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", id));
    }

    static BluetoothDevice device(String mac, String name) {
        BluetoothDevice d = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(d).setName(name);
        return d;
    }

    /** The device advertises until the app has opened a connection to it. */
    static void advertiseUntil(BluetoothDevice d, BooleanSupplier connecting) throws InterruptedException {
        // The scanner comes from the app's BleDeviceManager, so the scan callbacks delivered here
        // are the ones the app registered.
        BluetoothAdapter scanner = BleDeviceManager.get(RuntimeEnvironment.getApplication()).getBluetoothAdapter();
        // Up to 600 rounds of 50 ms sleep plus one idle each. The loop ends as soon as the
        // caller's condition, for example the first GATT client appearing, holds.
        for (int i = 0; i < 600 && !connecting.getAsBoolean(); i++) {
            // The callbacks are copied first, so that a callback which stops the scan during
            // delivery does not change the list being iterated. Each round reports the device with
            // an RSSI of -60 and an empty scan record.
            for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(shadowOf(scanner).getLeScanCallbacks())) {
                cb.onLeScan(d, -60, new byte[0]);
            }
            Thread.sleep(50);
            idle();
        }
        assertTrue("the app never connected " + d.getName(), connecting.getAsBoolean());
    }

    /** GATT server of a meter: a service with a notifying characteristic (with its CCCD) and others. */
    static BluetoothGattCharacteristic serve(BluetoothGatt gatt, int service, int notifying, int... others) {
        BluetoothGattService s = new BluetoothGattService(uuid16(service), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // The notifying characteristic gets the client configuration descriptor 0x2902. The app
        // writes that descriptor to turn notifications on.
        BluetoothGattCharacteristic n = new BluetoothGattCharacteristic(uuid16(notifying),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        n.addDescriptor(new BluetoothGattDescriptor(uuid16(0x2902), BluetoothGattDescriptor.PERMISSION_WRITE));
        s.addCharacteristic(n);
        for (int o : others) {
            s.addCharacteristic(new BluetoothGattCharacteristic(uuid16(o), BluetoothGattCharacteristic.PROPERTY_READ
                    | BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        }
        shadowOf(gatt).addDiscoverableService(s);
        // Without this call the shadow would not accept the app's request to enable notifications
        // on n.
        shadowOf(gatt).allowCharacteristicNotification(n);
        return n;
    }

    /** The meter sends a notification, as the Bluetooth stack delivers it. */
    static void notifyFrame(BluetoothGatt gatt, BluetoothGattCharacteristic c, int... bytes) {
        byte[] v = new byte[bytes.length];
        for (int i = 0; i < v.length; i++) v[i] = (byte) bytes[i];
        // The value is set on the characteristic and also passed as the array, so code that reads
        // getValue() sees the same bytes as code that takes the value parameter.
        c.setValue(v);
        BluetoothGattCallback cb = shadowOf(gatt).getGattCallback();
        cb.onCharacteristicChanged(gatt, c, v);
    }

    static BluetoothGatt connectedGatt(BluetoothDevice d) {
        // Reports a successful connection on the device's GATT client. Tests call this only after
        // serve() has added the services that the app will discover.
        shadowOf(d).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        // Returns the first GATT client. The glucose tests, which may see a second client after a
        // re-scan, use glucoseMeter's last-client lookup instead.
        return shadowOf(d).getBluetoothGatts().get(0);
    }

    @Test
    public void clinkBloodCuffMeasuresAndShowsTheResult() throws Exception {
        BluetoothActivity bp = open(BluetoothActivity.class, null);
        assertEquals("血压测试", text(bp, R.id.tv_title));
        BluetoothDevice cuff = device("C0:4E:30:00:00:01", "ClinkBlood-01");
        bp.findViewById(R.id.tv_startScan).performClick();
        assertEquals("正在搜寻", text(bp, R.id.tv_startScan));
        // The app counts as connecting once it has opened any GATT client to the cuff. The test
        // then serves the cuff's services on that client before reporting it connected.
        advertiseUntil(cuff, () -> !shadowOf(cuff).getBluetoothGatts().isEmpty());

        BluetoothGatt gatt = shadowOf(cuff).getBluetoothGatts().get(0);
        BluetoothGattCharacteristic rx = serve(gatt, 0xfc00, 0xfca1, 0xfca0);
        connectedGatt(cuff);
        waitUntil("connected", () -> text(bp, R.id.tv_startScan).equals("开始测量"));
        assertEquals("连接成功", text(bp, R.id.tvInfo));
        assertEquals(View.VISIBLE, bp.findViewById(R.id.imageView).getVisibility());

        bp.findViewById(R.id.tv_startScan).performClick();
        waitUntil("start command", () -> shadowOf(gatt).getLatestWrittenBytes() != null);
        // The start command must be the only or last write before live frames are sent. The frames
        // below are sent only after this write is seen.
        assertArrayEquals(new byte[]{4, (byte) 0xA1, (byte) 0xA1, 0x46}, shadowOf(gatt).getLatestWrittenBytes());
        notifyFrame(gatt, rx, 5, 0xA1, 0xB7, 0x10, 0x96); // live cuff pressure 150 (with a beat)
        waitUntil("live pressure", () -> text(bp, R.id.tv_values).equals("150"));
        assertEquals("停止测量", text(bp, R.id.tv_startScan));

        notifyFrame(gatt, rx, 4, 0xA1, 0xB9, 0x01); // error 1: the cuff is not on properly
        waitUntil("error", () -> text(bp, R.id.tvInfo).equals("气袋没绑好"));
        assertEquals("重新测量", text(bp, R.id.tv_startScan));

        // Tapping the label after the error starts again. The result frame then makes the screen
        // show the summary and open the detail screen.
        bp.findViewById(R.id.tv_startScan).performClick();
        notifyFrame(gatt, rx, 7, 0xA1, 0xB8, 0x80, 0x88, 0x55, 0x48); // result 136/85, pulse 72
        waitUntil("result", () -> shadowOf(bp).peekNextStartedActivity() != null);
        assertEquals("收缩压(mmHg)：136 舒张压(mmHg)：85 心率(次/分)：72", text(bp, R.id.tvInfo));
        Intent detail = shadowOf(bp).getNextStartedActivity();
        // The detail screen gets the three values as string extras: "136", "85" and "72", from the
        // frame at 373.
        assertEquals(BluetoothDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("136", detail.getStringExtra("sys"));
        assertEquals("85", detail.getStringExtra("dia"));
        assertEquals("72", detail.getStringExtra("pul"));
    }

    @Test
    public void enuoCuffIsNotDroppedAsAGlucoseMeter() throws Exception {
        BluetoothActivity bp = open(BluetoothActivity.class, null);
        BluetoothDevice cuff = device("C0:4E:30:00:00:05", "ENUO_05");
        bp.findViewById(R.id.tv_startScan).performClick();
        advertiseUntil(cuff, () -> !shadowOf(cuff).getBluetoothGatts().isEmpty());
        BluetoothGatt gatt = shadowOf(cuff).getBluetoothGatts().get(0);
        serve(gatt, 0xfc00, 0xfca1, 0xfca0);
        connectedGatt(cuff);
        // The toast text "deviceName;ENUO_05" marks that the app handled the cuff's services under
        // its name. After that, the link must still be open: a device of this name with the 0xfc00
        // service must not be closed as if it were some other meter.
        waitUntil("services", () -> "deviceName;ENUO_05".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse("the cuff's link is kept", shadowOf(gatt).isClosed());
    }

    /** The RBP meter on the far end of the RFCOMM socket, step by step as its protocol goes. */
    class RbpMeter extends Thread {
        /**
         * Reads the app's writes from the shadow socket's output sink, in fixed 8-byte commands.
         */
        final DataInputStream commands;
        /**
         * Bytes written here arrive on the app's input stream of the same socket.
         */
        final OutputStream toApp;
        final InputStream appSide;
        final List<byte[]> received = new ArrayList<>();
        /**
         * Starts with zero permits. The test releases one after it has seen the live pressure, and
         * only then does the meter send the result.
         */
        final Semaphore resultMay = new Semaphore(0);

        RbpMeter(BluetoothSocket socket) throws IOException {
            ShadowBluetoothSocket s = shadowOf(socket);
            commands = new DataInputStream(s.getOutputStreamSink());
            toApp = s.getInputStreamFeeder();
            appSide = socket.getInputStream();
            // Daemon, so that a meter still blocked on readFully cannot keep the test JVM alive.
            setDaemon(true);
        }

        void send(int... bytes) throws Exception {
            // Writes one byte at a time, then flushes. send then waits until the app has read the
            // whole frame, so that two frames are never sitting in the stream at once.
            for (int b : bytes) toApp.write(b);
            toApp.flush();
            while (appSide.available() > 0) Thread.sleep(10); // one frame per read of the app
        }

        @Override
        public void run() {
            try {
                while (true) {
                    byte[] c = new byte[8];
                    commands.readFully(c);
                    received.add(c);
                    // The command bytes at indexes 4 and 5 choose the reply. The three branches
                    // handle connect (1,1), check power (4) and start (1,2), which are the
                    // commands asserted at the end of the RFCOMM test.
                    if (c[4] == 1 && c[5] == 1) send(0xAA, 0x85, 2, 3, 1, 1, 0, 1); // connected
                    if (c[4] == 4) send(0xAA, 0x85, 2, 4, 4, 4, 0x0F, 0x05, 0); // battery 0x0F05 = 3845 mV
                    if (c[4] == 1 && c[5] == 2) {
                        send(0xAA, 0x85, 2, 3, 1, 2, 0, 2); // started
                        do { // cuff pressure 256 + (1 ^ 5) = 260, sent again and again until the test has seen it
                            send(0xAA, 0x85, 2, 8, 1, 5, 0, 1, 0, 0, 5, 0, 0);
                        } while (!resultMay.tryAcquire(300, TimeUnit.MILLISECONDS));
                        // result: sys 0x3C ^ 0xBC = 128, dia 0x11 ^ 0x43 = 82, pulse 0x20 ^ 0x66 = 70
                        send(0xAA, 0x85, 2, 0x0F, 1, 6, 0, 0, 0, 0, 0, 0, 0, 0x3C, 0xBC, 0x11, 0x43, 0x20, 0x66, 0);
                    }
                }
            } catch (Exception e) {
                // socket closed or test over: the meter is off
            }
        }
    }

    @Test
    public void rbpMeterMeasuresOverRfcomm() throws Exception {
        BluetoothActivity bp = open(BluetoothActivity.class, null);
        BluetoothDevice rbp = device("00:1A:7D:DA:71:02", "RBP-02");
        shadowOf(rbp).setBondState(BluetoothDevice.BOND_BONDED);
        // Uses the standard serial port profile UUID. The meter is attached to this socket before
        // the app starts scanning.
        BluetoothSocket socket = rbp.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        RbpMeter m = new RbpMeter(socket);
        meter = m;
        m.start();
        bp.findViewById(R.id.tv_startScan).performClick();
        // The RBP meter is reached over RFCOMM after the scan finds the bonded device. The wait
        // ends when the screen reports the connection, not when a GATT client appears.
        advertiseUntil(rbp, () -> text(bp, R.id.tvInfo).equals("连接成功"));
        assertEquals("开始测量", text(bp, R.id.tv_startScan));

        bp.findViewById(R.id.tv_startScan).performClick();
        waitUntil("live pressure", () -> text(bp, R.id.tv_values).equals("260"));
        assertEquals("正在测量...", text(bp, R.id.tvInfo));
        // Lets the meter stop repeating the pressure frame and send the result.
        m.resultMay.release();
        waitUntil("result", () -> shadowOf(bp).peekNextStartedActivity() != null);
        Intent detail = shadowOf(bp).getNextStartedActivity();
        assertEquals("128", detail.getStringExtra("sys"));
        assertEquals("82", detail.getStringExtra("dia"));
        assertEquals("70", detail.getStringExtra("pul"));
        assertEquals("RBP-02", detail.getStringExtra("deviceName"));
        // The summary text is checked after a further idle, because it may be set after the detail
        // screen is started.
        idle();
        assertEquals("收缩压(mmHg)：128 舒张压(mmHg)：82 心率(次/分)：70", text(bp, R.id.tvInfo));
        // Only one result frame is sent, so a second started activity here would mean the screen
        // opened the detail screen twice for one reading.
        assertNull("the result screen opens once", shadowOf(bp).getNextStartedActivity());
        // connect, check power, start: CC 85 02 03 <a> <b> 00 <c>
        assertArrayEquals(new byte[]{(byte) 0xCC, (byte) 0x85, 2, 3, 1, 1, 0, 1}, m.received.get(0));
        assertArrayEquals(new byte[]{(byte) 0xCC, (byte) 0x85, 2, 3, 4, 4, 0, 1}, m.received.get(1));
        assertArrayEquals(new byte[]{(byte) 0xCC, (byte) 0x85, 2, 3, 1, 2, 0, 2}, m.received.get(2));
    }

    /** The Enuo cuff's parser: an error code its table lacks still reaches onError, as its number. */
    @Test
    public void enuoErrorCodeOutsideTheTableReachesOnError() {
        // The parser is built with a null first argument. A dynamic proxy stands in for the
        // callback interface and records only onError's second argument, a map.
        BleNativeEnuoBPDevice enuo = new BleNativeEnuoBPDevice(null, BleDeviceManager.get(RuntimeEnvironment.getApplication()));
        List<Map<?, ?>> errors = new ArrayList<>();
        enuo.setNativeDeviceCallback((BleNativeEnuoBPDevice.BleNativeRBPDeviceCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{BleNativeEnuoBPDevice.BleNativeRBPDeviceCallback.class}, (p, m, a) -> {
                    if (m.getName().equals("onError")) errors.add((Map<?, ?>) a[1]);
                    return null;
                }));
        BluetoothGattCharacteristic frame = new BluetoothGattCharacteristic(uuid16(0xfca1), 0, 0);
        // The third byte 0xB9 marks an error frame, as in the cuff test at 368, and 7 is the code
        // it carries. The assertion at 489 expects the map's "error" entry to be the string "7".
        frame.setValue(new byte[]{5, 0, (byte) 0xB9, 7, 0});
        enuo.receiveData(frame);
        idle();
        assertEquals(1, errors.size());
        assertEquals("7", errors.get(0).get("error"));
    }

    @Test
    public void rbpMeterThatRefusesTheConnectionIsNotShownConnected() throws Exception {
        BluetoothActivity bp = open(BluetoothActivity.class, null);
        BluetoothDevice rbp = device("00:1A:7D:DA:71:03", "RBP-03");
        shadowOf(rbp).setBondState(BluetoothDevice.BOND_BONDED);
        // The socket is closed before the app uses it, so the meter refuses the connection. The
        // screen must fall back to the re-scan label, not to a connected state.
        rbp.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")).close(); // refuses
        bp.findViewById(R.id.tv_startScan).performClick();
        advertiseUntil(rbp, () -> text(bp, R.id.tv_startScan).equals("重新搜寻"));
        // The disconnect text may be set slightly after the label changes, hence the extra
        // real-time wait and idle before checking it.
        Thread.sleep(200);
        idle();
        assertEquals("连接已断开...", text(bp, R.id.tvInfo));
    }

    @Test
    public void detailAnalysesTheReadingAndHandsItToThePage() throws Exception {
        // Started inside the test instead of in setUp, because only the detail screen contacts the
        // server. The finally block stops it even when an assertion fails.
        StubServer server = StubServer.start(); // the detail screen logs its opening to the server
        try {
            BluetoothActivity bp = open(BluetoothActivity.class, null);
            Intent reading = new Intent(bp, BluetoothDetailActivity.class).putExtra("sys", "136").putExtra("dia", "85")
                    .putExtra("pul", "72").putExtra("deviceName", "ClinkBlood-01").putExtra("deviceMac", "C0:4E:30:00:00:01");
            BluetoothDetailActivity d = open(BluetoothDetailActivity.class, reading);
            assertEquals("136", text(d, R.id.tv_sys));
            assertEquals("85", text(d, R.id.tv_dia));
            assertEquals("72", text(d, R.id.tv_pul));
            // The six level images, in order. Only the one chosen by the reading may be visible.
            int[] levels = {R.id.image_blood_1, R.id.image_blood_2, R.id.image_blood_3, R.id.image_blood_4,
                    R.id.image_blood_5, R.id.image_blood_6};
            // By the boundaries in bloodPressureLevelsAtTheirBoundaries, systolic 136 and
            // diastolic 85 each give level 1, and the third image (index 2) is the one shown.
            for (int i = 0; i < levels.length; i++) { // 136/85: normal-high
                assertEquals(i == 2 ? View.VISIBLE : View.INVISIBLE, d.findViewById(levels[i]).getVisibility());
            }
            assertEquals(View.VISIBLE, d.findViewById(R.id.image_heart_2).getVisibility());
            assertEquals(View.INVISIBLE, d.findViewById(R.id.image_heart_3).getVisibility());

            // The next button posts the reading to the EventBus, where Page receives it. It also
            // finishes both the measuring screen and the detail screen.
            d.findViewById(R.id.tv_next).performClick();
            assertEquals(1, page.readings.size());
            Map<String, String> posted = page.readings.get(0);
            assertEquals("0", posted.get("type"));
            assertEquals("136", posted.get("sys"));
            assertEquals("85", posted.get("dia"));
            assertEquals("72", posted.get("pul"));
            assertEquals("C0:4E:30:00:00:01", posted.get("deviceMac"));
            // The posted date string must match the text the screen shows, so the test reads it
            // from the screen instead of computing it.
            assertEquals(text(d, R.id.tv_date), posted.get("dateString"));
            assertTrue(bp.isFinishing() && d.isFinishing());
            // The log is written in the background, so the test waits for exactly one "logs"
            // record before reading its action.
            waitUntil("the opening logged", () -> server.list("logs").size() == 1);
            assertEquals("PostBloodPressureResult", server.list("logs").getJSONObject(0).getString("action"));
        } finally {
            server.stop();
        }
    }

    BluetoothGattCharacteristic glucoseMeter(BluetoothDevice meter) throws Exception {
        advertiseUntil(meter, () -> !shadowOf(meter).getBluetoothGatts().isEmpty());
        // Takes the newest GATT client, so that after a re-scan the services are served on the new
        // connection, not the old one.
        BluetoothGatt gatt = shadowOf(meter).getBluetoothGatts().get(shadowOf(meter).getBluetoothGatts().size() - 1);
        // Serves the standard glucose service 0x1808 with its measurement characteristic 0x2A18.
        // The device information service 0x180A is served next to it, with two readable
        // characteristics.
        BluetoothGattCharacteristic measurement = serve(gatt, 0x1808, 0x2A18);
        serve(gatt, 0x180A, 0x2A26, 0x2A25);
        return measurement;
    }

    @Test
    public void glucoseMeterReadingGoesToThePage() throws Exception {
        BloodGlucoseActivity g = open(BloodGlucoseActivity.class, null);
        assertEquals("血糖测试", text(g, R.id.tv_title));
        BluetoothDevice meter = device("5C:31:3E:00:00:03", "Glucose-03");
        g.findViewById(R.id.tv_startScan).performClick();
        BluetoothGattCharacteristic measurement = glucoseMeter(meter);
        BluetoothGatt gatt = connectedGatt(meter);
        waitUntil("connected", () -> text(g, R.id.tvInfo).equals("请插入试纸，采取样血..."));

        // measurement: flags, sequence, 2025-12-17 09:30:00, offset, then 0xF038 = 56 x 10^-1 = 5.6
        notifyFrame(gatt, measurement, 0x03, 1, 0, 0xE9, 0x07, 12, 17, 9, 30, 0, 0, 0, 0xF0, 0x38, 0x11);
        waitUntil("reading", () -> text(g, R.id.tvInfo).equals("血糖值：5.6"));
        // After a reading the start label offers to finish. Tapping it at 564 posts the reading
        // with type "1" and closes the screen.
        assertEquals("完成", text(g, R.id.tv_startScan));

        g.findViewById(R.id.tv_startScan).performClick();
        assertEquals(1, page.readings.size());
        assertEquals("1", page.readings.get(0).get("type"));
        assertEquals("5.6", page.readings.get(0).get("value"));
        assertEquals("5C:31:3E:00:00:03", page.readings.get(0).get("deviceMac"));
        assertTrue(g.isFinishing());
    }

    @Test
    public void glucoseRemeasureAfterAConnectErrorScansAgain() throws Exception {
        BloodGlucoseActivity g = open(BloodGlucoseActivity.class, null);
        BluetoothDevice meter = device("5C:31:3E:00:00:04", "Glucose-04");
        g.findViewById(R.id.tv_startScan).performClick();
        glucoseMeter(meter); // ...but the meter never answers the connection: 7 s later, an error
        // The meter is served but never reported connected. Advancing the app's clock 7 s lets the
        // screen's connection timeout fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        waitUntil("connect error", () -> text(g, R.id.tv_startScan).equals("重新测量"));
        assertEquals("测量错误:连接错误，请重新连接", text(g, R.id.tvInfo));

        g.findViewById(R.id.tv_startScan).performClick();
        assertEquals("正在搜寻", text(g, R.id.tv_startScan));
        // A re-scan after the error must open a second GATT client to the same meter, so the count
        // goes from 1 to 2.
        advertiseUntil(meter, () -> shadowOf(meter).getBluetoothGatts().size() == 2);
    }

    @Test
    public void glucoseMeterWhoseServiceDiscoveryFailsIsNotShownConnected() throws Exception {
        BloodGlucoseActivity g = open(BloodGlucoseActivity.class, null);
        BluetoothDevice meter = device("5C:31:3E:00:00:05", "Glucose-05");
        g.findViewById(R.id.tv_startScan).performClick();
        glucoseMeter(meter);
        BluetoothGatt gatt = shadowOf(meter).getBluetoothGatts().get(0);
        // Reports failed service discovery directly through the app's callback. The app must close
        // that client and keep showing the searching label instead of a connected state.
        shadowOf(gatt).getGattCallback().onServicesDiscovered(gatt, BluetoothGatt.GATT_FAILURE);
        waitUntil("the meter dropped", () -> shadowOf(gatt).isClosed());
        idle();
        assertEquals("正在搜寻", text(g, R.id.tv_startScan));
    }

    @Test
    public void bloodPressureLevelsAtTheirBoundaries() {
        // each value against a low other value, so the level shown is its own (the worse of the two)
        int[][] sysLevels = {{89, -1}, {90, 0}, {119, 0}, {120, 1}, {139, 1}, {140, 2}, {159, 2}, {160, 3}, {179, 3}, {180, 4}};
        // For example, sys 140 with dia 55 expects level 2: 55 alone would give -1, and the higher
        // of the two levels wins. Values just below each boundary, such as 139, stay one level
        // lower.
        for (int[] s : sysLevels) assertEquals("sys " + s[0], s[1], BluetoothUtiles.evalBP(s[0], 55));
        int[][] diaLevels = {{59, -1}, {60, 0}, {79, 0}, {80, 1}, {89, 1}, {90, 2}, {99, 2}, {100, 3}, {109, 3}, {110, 4}};
        // Diastolic boundaries are checked against sys 85, which alone gives -1. So dia 90 expects
        // 2, and 89 expects 1.
        for (int[] d : diaLevels) assertEquals("dia " + d[0], d[1], BluetoothUtiles.evalBP(85, d[0]));
    }
}
