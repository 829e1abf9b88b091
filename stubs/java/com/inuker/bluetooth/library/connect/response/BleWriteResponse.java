// Stand-in for the BluetoothKit library's com.inuker.bluetooth.library.connect.response.BleWriteResponse.
package com.inuker.bluetooth.library.connect.response;

public interface BleWriteResponse {

    /** Constants.REQUEST_SUCCESS or REQUEST_FAILED. */
    void onResponse(int code);
}
