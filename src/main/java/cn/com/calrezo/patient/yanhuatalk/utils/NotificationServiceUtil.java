/*
 * Schedules and shows local reminder notifications. A positive delay sets a wake-up alarm whose
 * broadcast carries the id and the content. A delay of zero or less posts the notification at
 * once. Cancel removes both the alarm and any posted notification for an id. The id ties these
 * paths together, because it is both the PendingIntent request code and the notification id.
 */
package cn.com.calrezo.patient.yanhuatalk.utils;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import cn.com.calrezo.patient.yanhuatalk.R;

/**
 * 本地提醒通知。invokeTimerNotification 用 AlarmManager 在 delayMs 之后发出
 * "android.intent.action.MY_BROADCAST"（time 为 0），AlarmReceiverP 收到后再调用本方法，
 * 延时已到（不大于 0）时直接显示 id 对应的通知。cancleNotification 取消同一 id 的闹钟和通知。
 */
public class NotificationServiceUtil {

    public static final String ACTION = "android.intent.action.MY_BROADCAST";
    private static final String CHANNEL = "remind";

    public static void invokeTimerNotification(Context context, long delayMs, String content, int id) {
        if (delayMs > 0) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // RTC_WAKEUP counts wall-clock time and wakes the device; on newer Android versions
            // set() is inexact, so delivery can come somewhat late.
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMs,
                    alarmIntent(context, content, id));
            // Nothing is shown now; the broadcast path shows the notification when the alarm
            // fires.
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8 and later need a channel for every notification; creating a channel that
            // already exists changes nothing, so repeating this on each call does no harm.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "提醒", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Notification notification = new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(R.drawable.icon_home_remind)
                .setContentTitle("我的提醒")
                .setContentText(content)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .build();
        // Posting again with an id that is already shown replaces that notification.
        manager.notify(id, notification);
    }

    public static void cancleNotification(Context context, int id) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // PendingIntent matching ignores extras and compares the action, package and request code,
        // so a null content still finds the alarm that was set for the same id.
        alarmManager.cancel(alarmIntent(context, null, id));
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }

    /** One alarm per id: the request code is the id, so a later alarm with the same id replaces it. */
    private static PendingIntent alarmIntent(Context context, String content, int id) {
        Intent intent = new Intent(ACTION).setPackage(context.getPackageName());
        intent.putExtra("id", id);
        intent.putExtra("content", content);
        // A time of 0 makes the receiving call take the immediate-show branch, because its delay
        // is not above 0.
        intent.putExtra("time", 0L);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent for this id;
        // Android 12 and later require the mutability flag.
        return PendingIntent.getBroadcast(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
