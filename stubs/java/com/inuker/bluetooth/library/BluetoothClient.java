// Stand-in for the BluetoothKit library's com.inuker.bluetooth.library.BluetoothClient: BLE connections over
// android.bluetooth (connectGatt, service discovery, notifications, writes), one per device address, with the
// responses and status changes delivered on the main thread.
package com.inuker.bluetooth.library;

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
import android.os.Handler;
import android.os.Looper;

import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.utils.BluetoothLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BluetoothClient {

    /** The Client Characteristic Configuration descriptor, which turns notifications on. */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Connection> connections = new HashMap<String, Connection>();
    private final Map<String, List<BleConnectStatusListener>> statusListeners = new HashMap<String, List<BleConnectStatusListener>>();

    public BluetoothClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Connects and discovers the services, retrying as the options say; answers at once when already connected. */
    public void connect(final String mac, final BleConnectOptions options, final BleConnectResponse response) {
        handler.post(new Runnable() {
            public void run() {
                connection(mac).connect(options, response);
            }
        });
    }

    public void disconnect(final String mac) {
        handler.post(new Runnable() {
            public void run() {
                Connection c = connections.remove(mac);
                if (c != null) {
                    c.close();
                }
            }
        });
    }

    public void registerConnectStatusListener(String mac, BleConnectStatusListener listener) {
        synchronized (statusListeners) {
            List<BleConnectStatusListener> list = statusListeners.get(mac);
            if (list == null) {
                list = new ArrayList<BleConnectStatusListener>();
                statusListeners.put(mac, list);
            }
            if (!list.contains(listener)) {
                list.add(listener);
            }
        }
    }

    public void unregisterConnectStatusListener(String mac, BleConnectStatusListener listener) {
        synchronized (statusListeners) {
            List<BleConnectStatusListener> list = statusListeners.get(mac);
            if (list != null) {
                list.remove(listener);
            }
        }
    }

    /** Turns on notifications of the characteristic; each value the device then sends goes to response.onNotify. */
    public void notify(final String mac, final UUID service, final UUID character, final BleNotifyResponse response) {
        handler.post(new Runnable() {
            public void run() {
                Connection c = connections.get(mac);
                if (c == null || !c.connected) {
                    response.onResponse(Constants.REQUEST_FAILED);
                } else {
                    c.enqueue(new NotifyRequest(service, character, response));
                }
            }
        });
    }

    public void write(final String mac, final UUID service, final UUID character, final byte[] value,
                      final BleWriteResponse response) {
        handler.post(new Runnable() {
            public void run() {
                Connection c = connections.get(mac);
                if (c == null || !c.connected) {
                    if (response != null) {
                        response.onResponse(Constants.REQUEST_FAILED);
                    }
                } else {
                    c.enqueue(new WriteRequest(service, character, value, response));
                }
            }
        });
    }

    private Connection connection(String mac) {
        Connection c = connections.get(mac);
        if (c == null) {
            c = new Connection(mac);
            connections.put(mac, c);
        }
        return c;
    }

    private void dispatchStatus(String mac, int status) {
        List<BleConnectStatusListener> list;
        synchronized (statusListeners) {
            List<BleConnectStatusListener> registered = statusListeners.get(mac);
            list = registered == null ? new ArrayList<BleConnectStatusListener>() : new ArrayList<BleConnectStatusListener>(registered);
        }
        for (BleConnectStatusListener l : list) {
            l.onConnectStatusChanged(mac, status);
        }
    }

    private BluetoothAdapter adapter() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager != null && manager.getAdapter() != null ? manager.getAdapter() : BluetoothAdapter.getDefaultAdapter();
    }

    private static BluetoothGattCharacteristic characteristic(BluetoothGatt gatt, UUID service, UUID character) {
        BluetoothGattService s = gatt.getService(service);
        return s == null ? null : s.getCharacteristic(character);
    }

    /** A GATT operation; the device allows one at a time, so they wait in a queue. */
    private abstract static class Request {
        /** Starts the operation; false when it could not start (then it has answered already). */
        abstract boolean start(Connection c);

        /** The device answered this operation. */
        abstract void done(int status);
    }

    private static class NotifyRequest extends Request {
        final UUID service;
        final UUID character;
        final BleNotifyResponse response;

        NotifyRequest(UUID service, UUID character, BleNotifyResponse response) {
            this.service = service;
            this.character = character;
            this.response = response;
        }

        @SuppressWarnings("deprecation")
        boolean start(Connection c) {
            BluetoothGattCharacteristic ch = characteristic(c.gatt, service, character);
            if (ch == null || !c.gatt.setCharacteristicNotification(ch, true)) {
                response.onResponse(Constants.REQUEST_FAILED);
                return false;
            }
            c.notifyResponses.put(service + "/" + character, response);
            BluetoothGattDescriptor d = ch.getDescriptor(CLIENT_CONFIG);
            if (d == null) {
                response.onResponse(Constants.REQUEST_SUCCESS);
                return false;
            }
            boolean indicate = (ch.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0
                    && (ch.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0;
            // Here notify switches to indications when the characteristic supports indicate but
            // not notify. BluetoothKit has a separate indicate call for that, and its notify
            // always asks for notifications.
            d.setValue(indicate ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            if (!c.gatt.writeDescriptor(d)) {
                response.onResponse(Constants.REQUEST_FAILED);
                return false;
            }
            return true;
        }

        void done(int status) {
            response.onResponse(status == BluetoothGatt.GATT_SUCCESS ? Constants.REQUEST_SUCCESS : Constants.REQUEST_FAILED);
        }
    }

    private static class WriteRequest extends Request {
        final UUID service;
        final UUID character;
        final byte[] value;
        final BleWriteResponse response;

        WriteRequest(UUID service, UUID character, byte[] value, BleWriteResponse response) {
            this.service = service;
            this.character = character;
            this.value = value;
            this.response = response;
        }

        @SuppressWarnings("deprecation")
        boolean start(Connection c) {
            BluetoothGattCharacteristic ch = characteristic(c.gatt, service, character);
            if (ch == null) {
                done(BluetoothGatt.GATT_FAILURE);
                return false;
            }
            ch.setValue(value);
            if (!c.gatt.writeCharacteristic(ch)) {
                done(BluetoothGatt.GATT_FAILURE);
                return false;
            }
            return true;
        }

        void done(int status) {
            if (response != null) {
                response.onResponse(status == BluetoothGatt.GATT_SUCCESS ? Constants.REQUEST_SUCCESS : Constants.REQUEST_FAILED);
            }
        }
    }

    /** One device: its GATT connection, its state and its queue of operations. */
    private class Connection extends BluetoothGattCallback {
        final String mac;
        final Map<String, BleNotifyResponse> notifyResponses = new HashMap<String, BleNotifyResponse>();
        final LinkedList<Request> queue = new LinkedList<Request>();
        final List<BleConnectResponse> waiting = new ArrayList<BleConnectResponse>();
        BluetoothGatt gatt;
        BleConnectOptions options;
        boolean connected;
        int connectTries;
        int discoverTries;
        /** Which attempt a pending timeout belongs to, so that a late one is ignored. */
        int attempt;

        Connection(String mac) {
            this.mac = mac;
        }

        void connect(BleConnectOptions options, BleConnectResponse response) {
            if (connected) {
                response.onResponse(Constants.REQUEST_SUCCESS, new BleGattProfile(gatt.getServices()));
                return;
            }
            waiting.add(response);
            if (gatt != null) {
                return;
            }
            this.options = options != null ? options : new BleConnectOptions.Builder().build();
            connectTries = 0;
            startConnect();
        }

        void startConnect() {
            connectTries++;
            discoverTries = 0;
            BluetoothDevice device;
            try {
                device = adapter().getRemoteDevice(mac);
            } catch (RuntimeException e) {
                BluetoothLog.e("connect " + mac + ": " + e);
                fail();
                return;
            }
            gatt = device.connectGatt(context, false, this);
            timeout(options.getConnectTimeout());
        }

        void timeout(int millis) {
            final int mine = ++attempt;
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (mine == attempt && !connected && gatt != null) {
                        BluetoothLog.v("timed out: " + mac);
                        retry();
                    }
                }
            }, millis);
        }

        void retry() {
            boolean discovering = gatt != null && discoverTries > 0;
            if (discovering && discoverTries <= options.getServiceDiscoverRetry()) {
                discover();
            } else if (connectTries <= options.getConnectRetry()) {
                gatt.close();
                gatt = null;
                startConnect();
            } else {
                fail();
            }
        }

        void discover() {
            discoverTries++;
            if (!gatt.discoverServices()) {
                timeout(0);
            } else {
                timeout(options.getServiceDiscoverTimeout());
            }
        }

        void fail() {
            attempt++;
            if (gatt != null) {
                gatt.close();
                gatt = null;
            }
            connections.remove(mac);
            List<BleConnectResponse> list = new ArrayList<BleConnectResponse>(waiting);
            waiting.clear();
            for (BleConnectResponse r : list) {
                r.onResponse(Constants.REQUEST_FAILED, null);
            }
        }

        void close() {
            attempt++;
            boolean was = connected;
            connected = false;
            if (gatt != null) {
                gatt.disconnect();
                gatt.close();
                gatt = null;
            }
            failQueue();
            if (was) {
                dispatchStatus(mac, Constants.STATUS_DISCONNECTED);
            }
        }

        void failQueue() {
            List<Request> pending = new ArrayList<Request>(queue);
            queue.clear();
            for (Request r : pending) {
                r.done(BluetoothGatt.GATT_FAILURE);
            }
        }

        void enqueue(Request r) {
            queue.add(r);
            if (queue.size() == 1) {
                next();
            }
        }

        /** Starts the request at the head of the queue, dropping those that end at once. */
        void next() {
            while (!queue.isEmpty() && !queue.peek().start(this)) {
                queue.poll();
            }
        }

        void finished(int status) {
            Request r = queue.poll();
            if (r != null) {
                r.done(status);
            }
            next();
        }

        /** GATT callbacks may come on any thread, even inside connectGatt: each is handled later, on the main thread. */
        void onMain(Runnable r) {
            handler.post(r);
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            onMain(new Runnable() {
                public void run() {
                    if (g != gatt) {
                        return;
                    }
                    if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                        if (!connected && discoverTries == 0) {
                            discover();
                        }
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        if (connected) {
                            connections.remove(mac);
                            close();
                        } else {
                            retry();
                        }
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, final int status) {
            onMain(new Runnable() {
                public void run() {
                    if (g != gatt || connected) {
                        return;
                    }
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        retry();
                        return;
                    }
                    attempt++;
                    connected = true;
                    BleGattProfile profile = new BleGattProfile(g.getServices());
                    List<BleConnectResponse> list = new ArrayList<BleConnectResponse>(waiting);
                    waiting.clear();
                    for (BleConnectResponse r : list) {
                        r.onResponse(Constants.REQUEST_SUCCESS, profile);
                    }
                    dispatchStatus(mac, Constants.STATUS_CONNECTED);
                }
            });
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt g, BluetoothGattDescriptor descriptor, final int status) {
            onMain(new Runnable() {
                public void run() {
                    if (g == gatt && queue.peek() instanceof NotifyRequest) {
                        finished(status);
                    }
                }
            });
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt g, BluetoothGattCharacteristic characteristic, final int status) {
            onMain(new Runnable() {
                public void run() {
                    if (g == gatt && queue.peek() instanceof WriteRequest) {
                        finished(status);
                    }
                }
            });
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            changed(g, characteristic, characteristic.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            changed(g, characteristic, value);
        }

        void changed(final BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            final UUID service = characteristic.getService().getUuid();
            final UUID character = characteristic.getUuid();
            final byte[] copy = value == null ? new byte[0] : value.clone();
            onMain(new Runnable() {
                public void run() {
                    BleNotifyResponse r = g == gatt ? notifyResponses.get(service + "/" + character) : null;
                    if (r != null) {
                        r.onNotify(service, character, copy);
                    }
                }
            });
        }
    }
}
