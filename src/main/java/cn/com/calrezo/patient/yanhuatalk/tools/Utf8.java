/*
 * URL-encodes a query value as UTF-8 and turns null into an empty string; for example, "a b&c"
 * becomes "a+b%26c".
 */
package cn.com.calrezo.patient.yanhuatalk.tools;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Utf8 {
    /** URL-encodes a value (UTF-8) for a query string. */
    public static String StringToUtf8(String str) {
        if (str == null) {
            return "";
        }
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return str;
        }
    }
}
