// Stand-in for the BluetoothKit library's com.inuker.bluetooth.library.connect.response.BleConnectResponse.
package com.inuker.bluetooth.library.connect.response;

import com.inuker.bluetooth.library.model.BleGattProfile;

public interface BleConnectResponse {

    /** code is Constants.REQUEST_SUCCESS (profile holds the services) or REQUEST_FAILED (profile is null). */
    void onResponse(int code, BleGattProfile profile);
}
