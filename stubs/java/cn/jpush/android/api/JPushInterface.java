// Stand-in for the JPush push SDK's cn.jpush.android.api.JPushInterface: no push service here; the receiver is
// reached by the broadcasts named below.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {

    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    public static void init(Context context) {
        Log.d("JPushInterface", "init");
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
