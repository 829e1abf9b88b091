/*
 * Supplies a fixed list of device-name strings that the program supports.
 */
package com.meldetia;

import java.util.Arrays;
import java.util.List;

/**
 * 支持的设备名前缀配置
 */
public class BleDeviceManagerConfigure {

	public static List<String> getSupportDeviceName() {

		// Arrays.asList gives a fixed-size list, so callers cannot add or remove entries.
		List<String> deviceNames = Arrays.asList(
				"BLE-"
				, "iGate" // 血糖
				, "ENUO_" // RBP
				,"Glucose" // 血糖计
				,"INVS300" // 血压计
				,"RBP"  // 血压
				,"ClinkBlood" // 血压
		);

		return deviceNames;
	}
}
