/*
 * Drives the ID-card reader API against a thread that plays an INVS300 reader on the far end of a
 * simulated RFCOMM socket. Each test calls discover, which resets the Bluetooth manager, enables
 * the shadow adapter, starts the Reader thread on the device's socket and feeds an ACTION_FOUND
 * broadcast through the classic manager. Reader parses each command frame the app writes, logs it
 * in commands, and answers with frames built by reply and cardData. Its corruptRead and giveKey
 * flags let a test spoil the read reply or withhold the key. Callbacks count down the connected
 * and disconnected latches and collect results, which the tests await with timeouts.
 */
package com.meldetia;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;

import com.meldetia.NativeDevice.InvsIdCard;
import com.meldetia.NativeDevice.InvsUid;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowPausedSystemClock;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ID-card reader API (BTCSFZReaderDevice) against a simulated INVS300 reader. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceSim.RfcommShadow.class, ReaderTest.RealTimeSleep.class})
public class ReaderTest {

    // Five-byte header that opens every frame in both directions; the framing test checks each
    // command's first five bytes against it.
    static final byte[] HEAD = {(byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96, 0x69};
    // 24 ASCII bytes, the key length DESede needs; the sim sends it for command 0xE201 and the
    // certificate test decrypts with it.
    static final byte[] KEY = "reader-3des-key-24-bytes".getBytes(StandardCharsets.US_ASCII);
    static final byte[] PHOTO = new byte[1024];

    static {
        // i*7 cut to a byte, so the photo is not uniform and any misplaced byte fails
        // assertArrayEquals: index 37 gives 259, stored as 3.
        for (int i = 0; i < PHOTO.length; i++) PHOTO[i] = (byte) (i * 7);
    }

    /** The reader code waits for replies with SystemClock.sleep: real time passes while it sleeps. */
    @Implements(SystemClock.class)
    public static class RealTimeSleep extends ShadowPausedSystemClock {
        /**
         * Sleeps for real so the sim thread has time to answer while the app waits, then advances
         * Robolectric's paused clock by the same amount so uptime readings move too.
         */
        @Implementation
        protected static void sleep(long ms) {
            try {
                Thread.sleep(ms);
            } catch (InterruptedException e) {
                // Catching the exception cleared the interrupt flag; setting it again lets the
                // caller still see it, and the clock below is advanced anyway.
                Thread.currentThread().interrupt();
            }
            ShadowPausedSystemClock.sleep(ms);
        }
    }

    /** The reader on the far end of the RFCOMM socket: one reply per command frame. */
    static class Reader extends Thread {
        /**
         * Reads the bytes the app writes to its socket.
         */
        final DataInputStream in;
        /**
         * Bytes written here arrive on the app's socket input stream.
         */
        final OutputStream out;
        /**
         * The sim thread appends while the test thread reads, hence a thread-safe list.
         */
        final List<byte[]> commands = new CopyOnWriteArrayList<>();
        /**
         * Volatile because the test thread sets these flags while the sim thread reads them.
         */
        volatile boolean corruptRead;
        volatile boolean giveKey = true;

        Reader(BluetoothSocket socket) {
            ShadowBluetoothSocket s = shadowOf(socket);
            in = new DataInputStream(s.getOutputStreamSink());
            out = s.getInputStreamFeeder();
            // Daemon, so a sim blocked in readFully cannot keep the JVM alive after the tests.
            setDaemon(true);
        }

        @Override
        public void run() {
            try {
                while (!isInterrupted()) {
                    byte[] frame = new byte[7];
                    // Bytes 5 and 6 hold the big-endian length of what follows, so a length of
                    // 0x0004 grows the frame to 11 bytes and the next readFully fills bytes 7 to
                    // 10.
                    in.readFully(frame);
                    frame = Arrays.copyOf(frame, 7 + ((frame[5] & 0xFF) << 8 | frame[6] & 0xFF));
                    in.readFully(frame, 7, frame.length - 7);
                    commands.add(frame);
                    // The command code is the two bytes right after the length.
                    int cmd = (frame[7] & 0xFF) << 8 | frame[8] & 0xFF;
                    if (cmd == 0x2001) {
                        out.write(reply(0x9F, new byte[0])); // a card is on the reader
                    } else if (cmd == 0x3001) {
                        byte[] r = reply(0x90, cardData());
                        // Flipping bits of the check byte alone breaks the XOR check while the
                        // length and data stay intact.
                        if (corruptRead) r[r.length - 1] ^= 0x55;
                        out.write(r);
                    } else if (cmd == 0xE201 && giveKey) {
                        out.write(reply(0x90, KEY));
                    }
                    out.flush();
                }
            } catch (IOException e) {
                // socket closed: the reader is off
            }
        }
    }

    /** Reply frame: head, length, SW1 SW2 SW3, data, XOR check of everything from the length on. */
    static byte[] reply(int sw3, byte[] data) {
        // Three status bytes, the data and one check byte: cardData's 1284 bytes give a length of
        // 1288.
        int len = 3 + data.length + 1;
        byte[] f = new byte[7 + len];
        System.arraycopy(HEAD, 0, f, 0, 5);
        f[5] = (byte) (len >> 8);
        f[6] = (byte) len;
        // SW1 and SW2 at indices 7 and 8 stay zero.
        f[9] = (byte) sw3;
        System.arraycopy(data, 0, f, 10, data.length);
        // The check covers index 5 through the byte before it: empty data with SW3 0x9F makes an
        // 11-byte frame whose check is 0x00^0x04^0^0^0x9F = 0x9B.
        f[f.length - 1] = (byte) xor(f, 5, f.length - 6);
        return f;
    }

    static int xor(byte[] b, int off, int len) {
        int x = 0;
        for (int i = off; i < off + len; i++) x ^= b[i];
        // Bytes are sign-extended, so XOR with negative bytes sets the upper bits; the mask brings
        // the result back to 0..255.
        return x & 0xFF;
    }

    /** Card text (UCS-2LE fields padded with spaces to their width) and photo, each behind its length. */
    static byte[] cardData() {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        // The sex and nation fields hold codes; the read test expects the app to turn "1" into 男
        // and "01" into 汉.
        String[] fields = {"张三", "1", "01", "19900307", "北京市东城区景山前街4号", "11010119900307123X",
                "北京市公安局东城分局", "20150601", "20350601", ""};
        // Widths add up to 128 characters, which in UTF-16LE are exactly the 256 text bytes
        // written below.
        int[] widths = {15, 1, 2, 8, 35, 18, 15, 8, 8, 18};
        for (int i = 0; i < fields.length; i++) {
            StringBuilder f = new StringBuilder(fields[i]);
            while (f.length() < widths[i]) f.append(' ');
            // Each character here is one UTF-16 unit, so a padded field encodes to width*2 bytes;
            // writing exactly that many also cuts a field longer than its width.
            text.write(f.toString().getBytes(StandardCharsets.UTF_16LE), 0, widths[i] * 2);
        }
        ByteArrayOutputStream d = new ByteArrayOutputStream();
        // Big-endian lengths ahead of the sections: 0x0100 = 256 text bytes, 0x0400 = 1024 photo
        // bytes.
        d.write(new byte[]{1, 0, 4, 0}, 0, 4);
        d.write(text.toByteArray(), 0, 256);
        d.write(PHOTO, 0, PHOTO.length);
        return d.toByteArray();
    }

    // Set by discover; readerOff interrupts it after each test.
    Reader sim;
    final CountDownLatch connected = new CountDownLatch(1);
    final CountDownLatch disconnected = new CountDownLatch(1);
    final List<InvsIdCard> results = new CopyOnWriteArrayList<>();

    @After
    public void readerOff() {
        // Sets the flag the sim's loop checks before each frame.
        if (sim != null) sim.interrupt();
    }

    /** Discovers a device through the classic manager, as an API user does; the reader sim serves its socket. */
    BleDevice discover(String mac, String name) throws Exception {
        // Without the reset, BleDeviceManager.get would return the manager built on a previous
        // test's app.
        DeviceSim.freshProcess();
        Application app = RuntimeEnvironment.getApplication();
        BleDeviceManager mgr = BleDeviceManager.get(app);
        BluetoothAdapter adapter = mgr.getBluetoothAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice dev = adapter.getRemoteDevice(mac);
        // Callers cast the result by this name: BTCSFZReaderDevice for the INVS300 name,
        // BTClassicDevice for the RBP name.
        shadowOf(dev).setName(name);
        // RfcommShadow hands out this same socket for insecure connections too, so the sim serves
        // whichever one the app opens.
        sim = new Reader(dev.createRfcommSocketToServiceRecord(InvsUid.MY_UUID));
        sim.start();

        AtomicReference<BleDevice> found = new AtomicReference<>();
        mgr.getBTClassicManager().startDiscover(new BTClassicDeviceManager.BTClassicDiscoverListener() {
            public void onDiscover(BTClassicDeviceManager.DiscoverEvent e) {
                found.set(e.getDevice());
            }
            public void onBound(BTClassicDeviceManager.DiscoverEvent e) {}
            public void onStopDiscover() {}
        });
        // Waits up to 100 × 20 ms = 2 s for the adapter to report discovery before sending the
        // found broadcast.
        for (int i = 0; i < 100 && !adapter.isDiscovering(); i++) Thread.sleep(20);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, dev));
        // Delivers the broadcast; without idling, onDiscover would not have run and found would
        // still be null.
        shadowOf(Looper.getMainLooper()).idle();
        // Null if onDiscover never fired.
        return found.get();
    }

    /** Discovers the reader and starts connecting it. */
    BTCSFZReaderDevice tryConnect(String mac) throws Exception {
        BTCSFZReaderDevice reader = (BTCSFZReaderDevice) discover(mac, "INVS300-0001");
        reader.setDeviceCallback(new BTCSFZReaderDevice.BTCSFZReaderDeviceCallback() {
            public void onConnect(BleDevice d) {
                connected.countDown();
            }
            public void onDisconnect(BleDevice d) {
                disconnected.countDown();
            }
            public void onResult(BleDevice d, InvsIdCard person) {
                if (person != null) results.add(person); // null: no card read this time
            }
            public void onError(BleDevice d, String msg) {}
        });
        // Returns at once; connect waits on the latch for onConnect.
        reader.tryConnect();
        return reader;
    }

    BTCSFZReaderDevice connect(String mac) throws Exception {
        BTCSFZReaderDevice reader = tryConnect(mac);
        assertTrue(connected.await(30, TimeUnit.SECONDS));
        return reader;
    }

    @Test
    public void readerThatNeverAnswersTheConnectionIsNotConnected() throws Exception {
        BluetoothDevice dev = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:0E:0E:12:34:56");
        // Blocks connecting on that address's socket before discovery, so the socket the app later
        // opens never connects.
        shadowOf(dev.createRfcommSocketToServiceRecord(InvsUid.MY_UUID)).blockConnect();
        tryConnect("00:0E:0E:12:34:56"); // the app waits 15 s for the connection
        // Allows 40 s against the app's 15 s wait, then checks that onConnect never fired.
        assertTrue(disconnected.await(40, TimeUnit.SECONDS));
        assertEquals(1, connected.getCount());
    }

    @Test
    public void readsTheCardAndItsEncryptedCertificate() throws Exception {
        BTCSFZReaderDevice reader = connect("00:0E:0B:11:22:33");

        InvsIdCard card = reader.readCard();
        assertEquals("张三", card.name);
        assertEquals("男", card.sex);
        assertEquals("汉", card.nation);
        assertEquals("19900307", card.birth);
        assertEquals("北京市东城区景山前街4号", card.address);
        assertEquals("11010119900307123X", card.idNo);
        assertEquals("北京市公安局东城分局", card.police);
        assertEquals("20150601", card.start);
        assertEquals("20350601", card.end);
        assertArrayEquals(PHOTO, card.wlt);

        Map<?, ?> cert = reader.readCert();
        assertEquals(0, cert.get("resultFlag"));
        assertEquals("00:0E:0B:11:22:33", cert.get("mac"));
        // Zero IV and PKCS5 padding, with the key the sim sent for 0xE201.
        Cipher des3 = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        des3.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "DESede"), new IvParameterSpec(new byte[8]));
        String xml = new String(des3.doFinal(Base64.decode((String) cert.get("resultContent"), Base64.DEFAULT)),
                StandardCharsets.UTF_8);
        assertTrue(xml, xml.contains("<partyName>张三</partyName>\r\n<gender>1</gender>\r\n<nation>汉</nation>"));
        assertTrue(xml, xml.contains("<certNumber>11010119900307123X</certNumber>"));

        // read card, get key, read card: each a framed command with a valid check
        assertEquals(3, sim.commands.size());
        for (byte[] f : sim.commands) {
            assertArrayEquals(HEAD, Arrays.copyOf(f, 5));
            assertEquals(0, xor(f, 5, f.length - 5));
        }
    }

    @Test
    public void badCheckOrMissingKeyFailsTheRead() throws Exception {
        BTCSFZReaderDevice reader = connect("00:0E:0E:44:55:66");
        // Spoils only the 0x3001 reply; corruptRead stays on for the certificate read below.
        sim.corruptRead = true;
        assertNull(reader.readCard());

        // The key command now gets no reply.
        sim.giveKey = false;
        Map<?, ?> cert = reader.readCert();
        assertEquals(-1, cert.get("resultFlag"));
        assertEquals("失败", cert.get("errorMsg"));
        assertNull(cert.get("resultContent"));
    }

    @Test
    public void continuousReadHandsOnTheCardUntilDisconnected() throws Exception {
        BTCSFZReaderDevice reader = connect("00:0E:0E:77:88:99");
        reader.startThreadReadCard();
        // Kept before disconnecting so the test can join this thread afterwards.
        Thread read = reader.mReadThread;
        // Up to 500 × 20 ms ≈ 10 s, idling the main looper each round so callbacks posted to it
        // run.
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("11010119900307123X", results.get(0).idNo);

        reader.disconnect();
        // Waits up to 10 s; the assertion then requires the read thread to have ended after
        // disconnect.
        read.join(10000);
        assertFalse("the read thread ends", read.isAlive());
    }

    @Test
    public void classicManagerConnectsAnRbpMeter() throws Exception {
        BTClassicDevice rbp = (BTClassicDevice) discover("00:1A:7D:DA:71:05", "RBP-05");
        // The meter is marked bonded before connecting.
        shadowOf(rbp.getBluetoothDevice()).setBondState(BluetoothDevice.BOND_BONDED);
        rbp.setDeviceCallback(new BTClassicDevice.BTClassicDeviceCallback() {
            public void onConnect(BTClassicDevice d) {
                connected.countDown();
            }
            public void onDisconnect(BTClassicDevice d) {}
            public void onError(BTClassicDevice d, String error) {}
            public void onReceivedData(BTClassicDevice d, int values) {}
            public void onResult(BTClassicDevice d, String sys, String dia, String pul) {}
        });
        rbp.tryConnect();
        assertTrue(connected.await(30, TimeUnit.SECONDS));
    }
}
