/*
 * Holds two string keys and a helper that picks the larger of two doubles.
 */
package cn.com.calrezo.patient.yanhuatalk.domain;

import java.math.BigDecimal;

public class SpinnerList {
	// 检查
	public static String PATIENT_CHECK = "PATIENT_CHECK";
	// 呼气峰值
	public static String PATIENT_HQFZ = "PATIENT_HQFZ";

	// 返回两者中较大的值
	public static double result(double result, double result2) {
		BigDecimal data1 = new BigDecimal(result);
		BigDecimal data2 = new BigDecimal(result2);
		// Ties go to result2, and result(3.5, 2.0) returns 3.5. new BigDecimal throws
		// NumberFormatException on NaN or infinity.
		if (data2.compareTo(data1) >= 0) {
			return result2;
		}
		return result;
	}

}
