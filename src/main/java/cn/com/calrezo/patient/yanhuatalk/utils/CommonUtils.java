/*
 * Static helpers for chat screens and UI: a one-line summary of an Easemob message, a network
 * check passed on to NetworkUtil, showing the soft keyboard, reading the app version and parsing a
 * date string. No state is shared between them. Each method works only from its arguments and the
 * given Context.
 */
package cn.com.calrezo.patient.yanhuatalk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CommonUtils {

    /** A one-line summary of a chat message: its text, or a label for other kinds. */
    public static String getMessageDigest(EMMessage message, Context context) {
        switch (message.getType()) {
            case TXT:
                // A TXT message whose body is not a TextMessageBody gives an empty summary instead
                // of a failed cast.
                return message.getBody() instanceof TextMessageBody
                        ? ((TextMessageBody) message.getBody()).getMessage() : "";
            case IMAGE:
                return "[图片]";
            case VOICE:
                return "[语音]";
            case VIDEO:
                return "[视频]";
            case LOCATION:
                return "[位置]";
            case FILE:
                return "[文件]";
            // Every other message type gets an empty summary.
            default:
                return "";
        }
    }

    public static boolean isNetWorkConnected(Context context) {
        // Same result as NetworkUtil.isNetworkConnected, including false for a null context.
        return NetworkUtil.isNetworkConnected(context);
    }

    /** Focuses the field and opens the soft keyboard for it. */
    public static void showSoftInput(Context context, EditText editText) {
        // Focus comes first so the keyboard attaches to this field; a null InputMethodManager
        // means the service is unavailable, and the call is skipped.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** The app's versionName, or "" when it cannot be read. */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static Date stringToDate(String text, String pattern) throws ParseException {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe. It
        // uses the default locale and lenient parsing, so a month of 13 rolls over into January of
        // the next year.
        return new SimpleDateFormat(pattern).parse(text);
    }
}
