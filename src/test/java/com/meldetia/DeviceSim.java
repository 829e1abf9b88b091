package com.meldetia;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.util.UUID;

/** Test support for the simulated Bluetooth devices. */
public class DeviceSim {

    /**
     * Each test is a fresh app process: the Bluetooth manager singleton a previous test's app
     * created (with receivers registered on that app) is forgotten.
     */
    public static void freshProcess() {
        BleDeviceManager.s_instance = null;
    }

    /**
     * The simulated Bluetooth stack hands out the one simulated RFCOMM socket for insecure
     * connections too, so a test serves the device's side of whichever socket the app opens.
     */
    @Implements(BluetoothDevice.class)
    public static class RfcommShadow extends ShadowBluetoothDevice {
        @Implementation
        protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            return createRfcommSocketToServiceRecord(uuid);
        }
    }
}
