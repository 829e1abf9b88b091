/*
 * Rewrites MAC address strings into the upper-case, colon-separated form, whatever separators the
 * input used.
 */
package com.meldetia;

import java.util.Locale;

public class Utils_String {

    /**
     * 规范 MAC 地址：大写、冒号分隔，与 BluetoothDevice.getAddress() 的形式一致，
     * 例如 "a4-c1-38-0b-2f-e1" 或 "a4c1380b2fe1" 得到 "A4:C1:38:0B:2F:E1"。
     * 不是 12 位十六进制的地址只转为大写。
     */
    public static String normalizeMacAddress(String macAddress) {
        if (macAddress == null) {
            return null;
        }
        // Dropping every non-hex character accepts any separator or none. Locale.US keeps
        // upper-casing the same whatever the device language.
        String hex = macAddress.replaceAll("[^0-9A-Fa-f]", "").toUpperCase(Locale.US);
        if (hex.length() != 12) {
            return macAddress.trim().toUpperCase(Locale.US);
        }
        StringBuilder normalized = new StringBuilder(17);
        for (int i = 0; i < 12; i += 2) {
            if (i > 0) {
                normalized.append(':');
            }
            normalized.append(hex, i, i + 2);
        }
        return normalized.toString();
    }
}
