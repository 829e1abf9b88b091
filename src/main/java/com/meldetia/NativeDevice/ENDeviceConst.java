/*
 * Search-category codes and device-type name prefixes; getNativeDevice tests a type string against
 * these prefixes with startsWith. The fields are static but not final.
 */
package com.meldetia.NativeDevice;

public class ENDeviceConst {

    public static int SEARCH_TYPE_ALL = 1;
    public static int SEARCH_TYPE_BLOOD_PRESSURE = 2;
    public static int SEARCH_TYPE_BLOOD_GLUCOSE = 3;
    public static int SEARCH_TYPE_CHOLESTEROL = 4;

    public static String DEVICE_TYPE_RBP = "RBP";
    public static String DEVICE_TYPE_CLINK_BP = "ClinkBlood";
    public static String DEVICE_TYPE_AIKE_GLUCOSE = "BLE-ENUO";
    public static String DEVICE_TYPE_HMD_GLUCOSE = "Glucose";
    public static String DEVICE_TYPE_IGATE = "iGate";
}
