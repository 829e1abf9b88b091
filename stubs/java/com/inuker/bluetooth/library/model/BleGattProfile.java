// Stand-in for the BluetoothKit library's com.inuker.bluetooth.library.model.BleGattProfile: the services and
// characteristics a connected device offers.
package com.inuker.bluetooth.library.model;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.List;

public class BleGattProfile {

    private final List<BluetoothGattService> services;

    public BleGattProfile(List<BluetoothGattService> services) {
        this.services = new ArrayList<BluetoothGattService>(services);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (BluetoothGattService s : services) {
            sb.append("Service: ").append(s.getUuid()).append('\n');
            for (BluetoothGattCharacteristic c : s.getCharacteristics()) {
                sb.append("Characteristic: ").append(c.getUuid()).append('\n');
            }
        }
        return sb.toString();
    }
}
