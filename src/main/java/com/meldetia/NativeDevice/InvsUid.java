/*
 * Holds one public static UUID for the ID card reader's serial port service.
 */
package com.meldetia.NativeDevice;

import java.util.UUID;

public class InvsUid {
    /** 身份证阅读器的 RFCOMM 服务：标准串口服务(SPP) */
    public static UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
}
