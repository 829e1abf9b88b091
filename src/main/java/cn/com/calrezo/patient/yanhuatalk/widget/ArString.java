/*
 * Turns null or empty strings into the placeholder "未设置" so callers always get displayable text.
 */
package cn.com.calrezo.patient.yanhuatalk.widget;

import android.text.TextUtils;

/** 文字操作方法
 */
public class ArString {
    public static String getValue(String value) {
        String result;

        // TextUtils.isEmpty handles null first.
        if (!TextUtils.isEmpty(value)&&!value.equals(null))
            result = value;
        else
            result = "未设置";

        return result;
    }
}
