/*
 * Small helpers for reminder screens. Two of them step a counter shown in a TextView up or down
 * with a floor of 1. Three turn formatted date or time strings into a difference in milliseconds
 * or days, returning 0 when a string fails to parse.
 */
package cn.com.calrezo.patient.yanhuatalk.utils;

import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RemindUtil {

    /**
     * code 2 adds one and code 1 subtracts one; any other code leaves result and the text
     * unchanged, and empty text resets both to 1. At result 1, code 1 gives 0, which is below 1,
     * so it is restored to 1 and the label is not rewritten.
     */
    public static int arithmeticSubtract(int code, int result,TextView timesTv) {
        String content = timesTv.getText().toString();
        if (content == null || content.equals("")) {
            timesTv.setText("1");
            result = 1;
        } else if (code == 2) {
            result += 1;
            if (result < 1) {
                result -= 1;
            } else {
                timesTv.setText(" " + String.valueOf(result) + " 次 ");
            }
        } else if (code == 1) {
            result -= 1;
            if (result < 1) {
                result += 1;
            } else {
                timesTv.setText(" " + String.valueOf(result) + " 次 ");
            }
        }
        return result;
    }

    /**
     * Same stepping as arithmeticSubtract; only the label text differs.
     */
    public static int arithmeticSubtractDay(int code, int result,TextView timesTv) {
        String content = timesTv.getText().toString();
        if (content == null || content.equals("")) {
            timesTv.setText("1");
            result = 1;
        } else if (code == 2) {
            result += 1;
            if (result < 1) {
                result -= 1;
            } else {
                timesTv.setText("第 " + String.valueOf(result) + " 天 ");
            }
        } else if (code == 1) {
            result -= 1;
            if (result < 1) {
                result += 1;
            } else {
                timesTv.setText("第 " + String.valueOf(result) + " 天 ");
            }
        }
        return result;
    }

    /**
     * Both times are parsed as HH:mm only, so they fall on the same day and the date is ignored;
     * formatting now first drops its seconds. With the clock at 10:00, "08:30" gives -5400000 and
     * "10:15" gives 900000.
     */
    public static long TimeDifference(String time){
        long millis = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        String currentDate = sdf.format(new Date());
        try {
            Date remindTime = sdf.parse(time);
            Date currentTime = sdf.parse(currentDate);
            millis = remindTime.getTime() - currentTime.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return millis;
    }
    public static long TimeDifferenceFurther(String time){
        long millis = 0;
        // Same as TimeDifference but with the date included, so a reminder on another day gives a
        // difference that spans days.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String currentDate = sdf.format(new Date());
        try {
            Date remindTime = sdf.parse(time);
            Date currentTime = sdf.parse(currentDate);
            millis = remindTime.getTime() - currentTime.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return millis;
    }

    public static long getDaySub(String beginDateStr,String endDateStr) {
        long day=0;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date beginDate;
        Date endDate;
        try {
            beginDate = format.parse(beginDateStr);
            endDate= format.parse(endDateStr);
            // Long division truncates toward zero: a 71-hour span, as a clock change can produce,
            // yields 2, and an end before the start yields a negative count.
            day=(endDate.getTime()-beginDate.getTime())/(24*60*60*1000);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return day;
    }
}
