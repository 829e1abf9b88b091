/*
 * Handles boot, reminder and step broadcasts. On boot completion, or an intent whose "type" extra
 * is 1, it reads the cached RemindList and schedules notifications for the repeating (type 1) and
 * follow-up (type 2) entries. Type 2 intents start StepCounterService. Any other intent schedules
 * a single notification from its id, content and time extras, as WebViewActivity broadcasts them.
 * The context field keeps the latest onReceive context for the follow-up overload of remindPush.
 */
package cn.com.calrezo.patient.yanhuatalk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.com.calrezo.patient.yanhuatalk.CacheHelper;
import cn.com.calrezo.patient.yanhuatalk.domain.Remind;
import cn.com.calrezo.patient.yanhuatalk.utils.NotificationServiceUtil;
import cn.com.calrezo.patient.yanhuatalk.utils.RemindUtil;

import com.lanmerel.patient.running.StepCounterService;

import java.util.List;

public class AlarmReceiverP extends BroadcastReceiver {

    static final String ACTION = "android.intent.action.BOOT_COMPLETED";
    /**
     * Each receiver instance creates its own cache accessor for the "RemindList" entry.
     */
    private CacheHelper<List<Remind>> cacheHelper = new CacheHelper<>();
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {

        this.context = context;

        // Boot and type-1 intents both re-schedule everything stored in the list.
        if (intent.getAction().equals(ACTION)) {

            cacheHelper();

        } else if (intent.getIntExtra("type", 0) == 1) {

            cacheHelper();

        } else if (intent.getIntExtra("type", 0) == 2) {

            Intent i = new Intent(context, StepCounterService.class);
            context.startService(i);

        } else {
            // A missing "id" or "time" extra becomes 0.
            String content = intent.getStringExtra("content");
            int id = intent.getIntExtra("id", 0);
            long time = intent.getLongExtra("time", 0);
            NotificationServiceUtil.invokeTimerNotification(context, time, content, id);
        }
    }

    private void cacheHelper() {
        cacheHelper.openObject("RemindList", new CacheHelper.CacheListener<List<Remind>>() {
            @Override
            public void onRead(List<Remind> list) {

                if (list == null) {
                    return;
                }

                for (int i = 0; i < list.size(); i++) {

                    if (list.get(i).getType() == 1) {//重复提醒

                        // rhs is the day span from the start date to the end date, cast to int,
                        // and it sets how many repetitions remindPush schedules.
                        int rhs = (int) RemindUtil.getDaySub(list.get(i).getDateStart(), list.get(i).getDateEnd());
                        for (int j = 0; j < list.get(i).getRemindNum().size(); j++) {

                            remindPush(context,
                                    list.get(i).getRemindNum().get(j).getDay(),
                                    list.get(i).getRemindNum().get(j).getDate(),
                                    rhs,
                                    list.get(i).getRemindNum().get(j).getList());
                        }

                    } else if (list.get(i).getType() == 2) {
                        // The stored time text is parsed with Integer.valueOf, so it must be a
                        // whole number or a NumberFormatException is thrown.
                        remindPush(Integer.valueOf(list.get(i).getTime()), list.get(i).getDateStart(), list.get(i).getId());
                    }
                }
            }
        });
    }

    /**
     * For a day interval above 1, rhs becomes the number of whole intervals: rhs 10 and day 3 give
     * num 1 and rhs 3. The loop then runs rhs + 1 = 4 times, so list must hold at least rhs + 1
     * ids, one per iteration.
     */
    private void remindPush(Context context, int day, String date, int rhs, List<Integer> list) {

        if (day > 1) {
            int num = rhs % day;
            rhs = (rhs - num) / day;
        }

        // temp is the delay to the reminder time given by date; zero or less means that time has
        // passed.
        long temp = RemindUtil.TimeDifference(date);

        for (int j = 0; j < rhs + 1; j++) {
            // With day 0, future reminders all fire at the same delay, each with its own id from
            // list.
            if (day == 0) {
                if (temp > 0) {
                    NotificationServiceUtil.invokeTimerNotification(context, temp, "亲...该吃药了", list.get(j));
                }
            } else {
                if (temp > 0) {
                    // Adds j * day days to the first delay; 24L keeps the product in long. For
                    // example, j 2 and day 3 add 6 days (518,400,000 ms).
                    NotificationServiceUtil.invokeTimerNotification(context, temp + 24L * 1000 * 3600 * j * day, "亲...该吃药了", list.get(j));
                } else {
                    // Once the time has passed, temp grows by one day each iteration regardless of
                    // day: temp -1000 gives 86,399,000 ms on the first pass and 172,799,000 ms on
                    // the second.
                    temp = 24L * 1000 * 3600 + temp;
                    NotificationServiceUtil.invokeTimerNotification(context, temp, "亲...该吃药了", list.get(j));
                }
            }
        }
    }

    /**
     * Schedules the follow-up notice date days before dateStart; date 2 subtracts 172,800,000 ms
     * from the delay.
     */
    private void remindPush(int date, String dateStart, int id) {
        long temp = RemindUtil.TimeDifferenceFurther(dateStart);
        NotificationServiceUtil.invokeTimerNotification(context, temp - (date * 24 * 1000 * 3600), "亲，您有新的复诊提醒..", id);
    }
}
