package cn.com.calrezo.patient.yanhuatalk.widget;

import android.content.Context;

import cn.com.calrezo.patient.yanhuatalk.DocTalkApplication;

/**
 * The due day of the logged-in user, as the first-login binding stored it (preference file named
 * after the user, key "due_day"); "未设置" when none was stored.
 */
public class BabyDate {
    public static String getDueDay(Context context) {
        String userName = DocTalkApplication.getInstance().getUserName();
        String dueDay = context.getSharedPreferences(userName, Context.MODE_PRIVATE).getString("due_day", null);
        return ArString.getValue(dueDay);
    }
}
