// Stand-in for the BluetoothKit library's com.inuker.bluetooth.library.connect.response.BleNotifyResponse.
package com.inuker.bluetooth.library.connect.response;

import java.util.UUID;

public interface BleNotifyResponse {

    /** A value the device sent on the characteristic. */
    void onNotify(UUID service, UUID character, byte[] value);

    /** Whether notifications were turned on: Constants.REQUEST_SUCCESS or REQUEST_FAILED. */
    void onResponse(int code);
}
