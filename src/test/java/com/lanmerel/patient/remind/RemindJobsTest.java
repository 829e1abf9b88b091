/*
 * Drives the reminder screens under Robolectric from start to finish. Each test seeds or reads the
 * "RemindList" cache through CacheHelper and clicks through the list, add, time-list and detail
 * screens. It then checks the stored Remind objects, the rows the list adapter builds, the alarms
 * in the shadow AlarmManager and the notifications posted when those alarms are fired. A screen is
 * built by hand from the intent its caller asked to start for a result, and finishTo hands its
 * result back, so the choose/open, click, finishTo order follows the real navigation. Cache access
 * is asynchronous, so most steps end with stored(), which pumps the main looper until a queued
 * read answers.
 */
package com.lanmerel.patient.remind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import cn.com.calrezo.patient.yanhuatalk.CacheHelper;
import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.domain.Remind;
import cn.com.calrezo.patient.yanhuatalk.domain.RemindNum;
import stubserver.StubServer;

/**
 * Reminder jobs from RemindActivity: each add screen stores its reminder in the "RemindList"
 * cache, the list shows it, and its MY_BROADCAST reaches AlarmReceiverP (the manifest receiver),
 * which sets an alarm; firing the alarm delivers the broadcast again and the notification is
 * posted. Times are wall-clock times: the app measures its delays from the current minute.
 */
@RunWith(RobolectricTestRunner.class)
public class RemindJobsTest {
    /**
     * One day in milliseconds (86,400,000). The 24L keeps the product long, so expected times such
     * as 2 * DAY * k are computed in long arithmetic.
     */
    private static final long DAY = 24L * 3600 * 1000;
    /**
     * Started fresh before each test and stopped after it, so no test sees another's server.
     */
    private StubServer server;
    /**
     * The application context, used to reach the alarm and notification services and to send the
     * boot broadcast.
     */
    private Context app;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Runs even when a test fails, because @After always follows the test.
        server.stop();
    }

    // ---- helpers ----------------------------------------------------------------------------

    /** Reads the cache; the read queues behind earlier writes, so it also waits for them. */
    @SuppressWarnings("unchecked")
    private List<Remind> stored() throws InterruptedException {
        // The callback may run off the test thread, so the answer goes through an AtomicReference;
        // null there means "no answer yet".
        final AtomicReference<Object> box = new AtomicReference<>();
        // A null cache value is recorded as the marker "none", so an empty cache is not mistaken
        // for a pending read.
        new CacheHelper<List<Remind>>().openObject("RemindList", list -> box.set(list == null ? "none" : list));
        // Polls at most 500 times with a 5 ms sleep, about 2.5 seconds plus idle time, idling the
        // main looper so callbacks posted to it can run.
        for (int i = 0; i < 500 && box.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertNotNull("cache read timed out", box.get());
        // One more idle lets work that screens posted while the callback ran finish before the
        // test goes on.
        shadowOf(Looper.getMainLooper()).idle();
        // The "none" marker becomes null, so assertNull(stored()) means nothing has been cached
        // yet.
        return box.get() instanceof List ? (List<Remind>) box.get() : null;
    }

    private RemindActivity openList() throws InterruptedException {
        // setup() drives the list through create, start and resume, which queues its own cache
        // read.
        RemindActivity list = Robolectric.buildActivity(RemindActivity.class).setup().get();
        // Waiting on a read here means the list's startup load has finished before rows are
        // checked.
        stored();
        return list;
    }

    /** The list's add button, then one choice of its dialog; returns the add screen it starts. */
    private <T extends Activity> T choose(RemindActivity list, int choice, Class<T> screen) throws InterruptedException {
        // The list's right header button opens the dialog of reminder kinds.
        list.findViewById(R.id.layout_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        // Each add screen is expected to be started for a result with request code 102.
        return open(list, screen, 102);
    }

    private <T extends Activity> T open(Activity from, Class<T> screen, int requestCode) throws InterruptedException {
        // Takes the next recorded start-for-result, so each call consumes one start.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        // Building from the started intent passes along any extras the caller set.
        T activity = Robolectric.buildActivity(screen, started.intent).setup().get();
        stored();
        return activity;
    }

    /** Hands a finished screen's result back to the screen that started it. */
    private void finishTo(Activity caller, Activity done) throws InterruptedException {
        // The screen must have called finish(); a screen that stayed open fails here.
        assertTrue(done.isFinishing());
        // Delivers the done screen's result code and data to the caller's onActivityResult, as the
        // framework would on return.
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        // The result usually makes the caller write or reload the cache, so wait for that before
        // checking.
        stored();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling runs whatever the click posted, so later assertions see its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private static void pickDate(Activity a, int layout, Calendar c) {
        click(a, layout);
        // The cast requires the layout's click to have shown a DatePickerDialog last.
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months are zero-based, the same as the dialog's, so the month is passed through
        // unchanged.
        d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        confirm(d);
    }

    private static void pickTime(Activity a, int hour, int minute) {
        // Every add screen that has a time uses the same layout_time view to open its time picker.
        click(a, R.id.layout_time);
        TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
        d.updateTime(hour, minute);
        confirm(d);
    }

    /** The dialog's positive button (its click reaches the listener through the main looper). */
    private static void confirm(Dialog d) {
        ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Without this idle the listener, and so the screen's text update, would not have run when
        // the helper returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Today plus days, at hour:minute (local time). */
    private static Calendar at(int days, int hour, int minute) {
        // Example: at(3, 0, 0) is the midnight that starts the day three days from now; at(1, 9,
        // 0) is tomorrow at 09:00.
        Calendar c = Calendar.getInstance();
        // Adding to DAY_OF_MONTH rolls over month and year ends, so at(2, ...) works on the 31st.
        c.add(Calendar.DAY_OF_MONTH, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        // Seconds and milliseconds are cleared so expected times land exactly on the minute.
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** The next time hour:minute comes round (today if still ahead, else tomorrow). */
    private static long next(int hour, int minute) {
        Calendar c = at(0, hour, minute);
        // Example: at 09:00, next(8, 30) is tomorrow at 08:30 and next(10, 0) is today at 10:00.
        // next(0, 0) is always the coming midnight, because today's midnight is never later than
        // now.
        return c.getTimeInMillis() > System.currentTimeMillis() ? c.getTimeInMillis() : c.getTimeInMillis() + DAY;
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private static int idOf(ShadowAlarmManager.ScheduledAlarm alarm) {
        // The PendingIntent's request code is matched against the reminder ids the app stores, and
        // the notification is posted under the same number.
        return shadowOf(alarm.operation).getRequestCode();
    }

    /** The app drops the seconds of "now", so an alarm may come up to a minute after its time. */
    private static void assertAt(long expected, ShadowAlarmManager.ScheduledAlarm alarm) {
        // Accepts 1 s early to 61 s late. Example: expected 10:00:00.000 passes for any trigger
        // from 09:59:59 to 10:01:01.
        assertTrue("alarm at " + alarm.triggerAtTime + ", expected " + expected,
                alarm.triggerAtTime >= expected - 1000 && alarm.triggerAtTime <= expected + 61_000);
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Fires one alarm as the system does when its time has come, and returns what it posted. */
    private Notification fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        // A notification under this id before firing would mean the app posted at scheduling time
        // instead of at the alarm.
        assertNull("posted before its time", shadowOf(notifications()).getNotification(idOf(alarm)));
        // fireAlarm sends the alarm's PendingIntent, so the app's receiver handles it as it would
        // at the due time.
        alarms().fireAlarm(alarm);
        // The receiver's work, including the notify call, runs on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when nothing was posted under the alarm's request code.
        return shadowOf(notifications()).getNotification(idOf(alarm));
    }

    private static String textOf(Notification n) {
        // String.valueOf turns missing text into "null", so the assertion fails with a message
        // instead of a NullPointerException.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** The texts of one row of the list. */
    private static List<String> row(RemindActivity list, int position) {
        ListView lv = list.findViewById(R.id.listView);
        // A null convertView makes the adapter inflate a fresh row, so the row's texts reflect the
        // current data.
        View v = lv.getAdapter().getView(position, null, lv);
        List<String> texts = new ArrayList<>();
        // The order title, name, num, time, date is the order the tests' expected lists use.
        for (int id : new int[]{R.id.tv_title, R.id.tv_name, R.id.tv_num, R.id.tv_time, R.id.tv_date}) {
            texts.add(((TextView) v.findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static int rows(RemindActivity list) {
        ListView lv = list.findViewById(R.id.listView);
        // Before the list has loaded there may be no adapter; that counts as zero rows.
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount();
    }

    private static String date(Calendar c) {
        // Month + 1 undoes Calendar's zero-based month, with no zero padding, giving the
        // "2030-1-5" form the seeded data uses.
        return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
    }

    /** Adds an "other" reminder for in days at 10:00, one day ahead, through NewRemindActivity. */
    private Remind addOther(RemindActivity list, int in, String content) throws InterruptedException {
        // The tv_rest choice of the list's dialog starts NewRemindActivity.
        NewRemindActivity add = choose(list, R.id.tv_rest, NewRemindActivity.class);
        // Only the day matters here; the hour comes from pickTime.
        pickDate(add, R.id.layout_start, at(in, 0, 0));
        pickTime(add, 10, 0);
        type(add, R.id.et_content, content);
        // The header's right button saves the reminder.
        click(add, R.id.layout_right);
        finishTo(list, add);
        // The newest reminder is stored first, so index 0 is the one just added.
        return stored().get(0);
    }

    // ---- jobs -------------------------------------------------------------------------------

    /** Job 1: every kind shows its own fields; a measurement row's link opens its page or screen. */
    @Test
    public void listShowsEachKindAndOpensMeasurementPages() throws Exception {
        // Every kind is seeded straight into the cache before the list opens, so the list loads
        // them at startup.
        List<Remind> seeded = new ArrayList<>();
        Remind drug = new Remind();
        drug.setType(1);
        drug.setName("阿莫西林");
        drug.setDay(2);
        drug.setNumber(1);
        drug.setTime("08:30");
        drug.setDateStart("2030-1-1");
        drug.setDateEnd("2030-1-5");
        seeded.add(drug);
        // The four non-medication kinds share the same fields, so their rows differ only in the
        // labels each kind uses.
        for (int type : new int[]{2, 3, 4, 6}) {
            Remind r = new Remind();
            r.setType(type);
            r.setName("市一医院");
            // For these kinds the time field holds the days ahead, shown as "提前天数：2天".
            r.setTime("2");
            r.setContent("空腹");
            r.setDateStart("2030-1-3 09:00");
            seeded.add(r);
        }
        new CacheHelper<List<Remind>>().saveObject("RemindList", seeded);
        RemindActivity list = openList();

        assertEquals("我的提醒", text(list, R.id.tv_content));
        assertEquals(5, rows(list));
        assertEquals(Arrays.asList("用药提醒", "药名名称：阿莫西林", "服药频次：每2天/1次", "提醒时间：08:30",
                "提醒日期：2030-1-1~2030-1-5"), row(list, 0));
        assertEquals(Arrays.asList("复诊提醒", "复诊时间：2030-1-3 09:00", "提前天数：2天", "备注说明：空腹",
                "地址：市一医院"), row(list, 1));
        assertEquals(Arrays.asList("血压记录", "提醒时间：2030-1-3 09:00", "提前天数：2天", "备注：空腹", "添加血压记录"),
                row(list, 2));
        // This kind has no number line, so the row's tv_num text is empty.
        assertEquals(Arrays.asList("其他提醒", "提醒时间：2030-1-3 09:00", "提前天数：2天", "", "备注：空腹"), row(list, 3));

        ListView lv = list.findViewById(R.id.listView);
        // The type-3 row's tv_date holds the "添加血压记录" link, which opens the in-app web page on the
        // asset URL.
        lv.getAdapter().getView(2, null, lv).findViewById(R.id.tv_date).performClick();
        Intent page = shadowOf(list).getNextStartedActivity();
        assertEquals("cn.com.calrezo.patient.yanhuatalk.fragment.home.WebViewActivity", page.getComponent().getClassName());
        assertEquals("file:///android_asset/pwww/basic/dossier/views/healthData/pressure.html", page.getStringExtra("URL"));
        // The type-6 row's link starts MainSlidingActivity instead.
        lv.getAdapter().getView(4, null, lv).findViewById(R.id.tv_date).performClick();
        assertEquals("com.lanmerel.patient.smartone.MainSlidingActivity",
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        // A medication row's date is no link.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_date).performClick();
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    /**
     * Job 2: medication reminder. The checks come in order; then every 2 days from today to the
     * day after tomorrow at the time set in the time list: two alarms, today's (or tomorrow's)
     * and two days later, under the ids kept with that time.
     */
    @Test
    public void medicationReminderChecksThenSchedulesEachTime() throws Exception {
        RemindActivity list = openList();
        RemindAddActivity add = choose(list, R.id.tv_drug, RemindAddActivity.class);
        assertEquals("用药提醒", text(add, R.id.tv_content));

        // An empty save is rejected first with the name toast, before any date check.
        click(add, R.id.layout_right);
        assertEquals("请输入药品名", ShadowToast.getTextOfLatestToast());
        type(add, R.id.et_name, "阿莫西林");
        // The start defaults to today, so an end of yesterday triggers the end-before-start toast.
        pickDate(add, R.id.layout_end, at(-1, 0, 0));
        click(add, R.id.layout_right);
        assertEquals("结束时间不能小于开始时间", ShadowToast.getTextOfLatestToast());
        // A rejected save must leave the cache empty and set no alarms.
        assertNull(stored());
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        pickDate(add, R.id.layout_end, at(2, 0, 0));
        // layout_num opens the dialog that sets the interval in days.
        click(add, R.id.layout_num);
        Dialog dayNum = ShadowDialog.getLatestDialog();
        dayNum.findViewById(R.id.but_number_subtract).performClick(); // every 2 days
        dayNum.findViewById(R.id.tv_confirm).performClick();
        assertEquals("每2天/1次", text(add, R.id.tv_day));

        // layout_time starts RemindNumActivity for a result with request code 101.
        click(add, R.id.layout_time);
        RemindNumActivity times = open(add, RemindNumActivity.class, 101);
        // The time list starts with one time a day.
        assertEquals(" 1 次 ", text(times, R.id.tv_number));
        ListView lv = times.findViewById(R.id.listView);
        // Tapping the first time row opens its time picker dialog.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        Dialog picker = ShadowDialog.getLatestDialog();
        TimePicker tp = picker.findViewById(R.id.timePicker);
        tp.setCurrentHour(8);
        tp.setCurrentMinute(30);
        picker.findViewById(R.id.tv_confirm).performClick();
        // Confirming the time list finishes it with the chosen times as its result.
        click(times, R.id.tv_confirm);
        finishTo(add, times);
        assertEquals("08:30", text(add, R.id.tv_time));

        // With the name, the end date and a time set, the save succeeds.
        click(add, R.id.layout_right);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        finishTo(list, add);

        Remind saved = stored().get(0);
        assertEquals(1, saved.getType());
        assertEquals("阿莫西林", saved.getName());
        RemindNum time = saved.getRemindNum().get(0);
        assertEquals("08:30", time.getDate());
        // Every 2 days from today to the day after tomorrow gives days 0 and 2, so two ids are
        // kept with 08:30.
        assertEquals(2, time.getList().size());
        assertEquals("用药提醒", row(list, 0).get(0));

        // One alarm per id (two random ids may coincide; the later alarm then replaces the first).
        List<ShadowAlarmManager.ScheduledAlarm> set = alarms().getScheduledAlarms();
        // Duplicate ids share one alarm, so the count of distinct ids is the number of alarms
        // expected.
        assertEquals(new java.util.HashSet<>(time.getList()).size(), set.size());
        long first = next(8, 30);
        for (ShadowAlarmManager.ScheduledAlarm alarm : set) {
            // lastIndexOf picks the later slot for a duplicated id, because the later alarm
            // replaced the first. Example: ids [7, 7] leave one alarm at first + 2 days.
            int k = time.getList().lastIndexOf(idOf(alarm));
            assertTrue(k >= 0);
            // Slot k falls k intervals after the first coming 08:30, for example slot 1 at first +
            // 2 days.
            assertAt(first + 2 * DAY * k, alarm);
        }
        // Fires the earliest alarm and checks the medication notification text.
        assertEquals("亲...该吃药了", textOf(fire(alarms().peekNextScheduledAlarm())));
    }

    /**
     * Job 2, defaults untouched: one daily time at 00:00, so one alarm at the coming midnight; with
     * the end two days on, one at each of the three coming midnights.
     */
    @Test
    public void medicationReminderWithDefaultsSchedulesItsOneTime() throws Exception {
        RemindActivity list = openList();
        RemindAddActivity add = choose(list, R.id.tv_drug, RemindAddActivity.class);
        // Without changes the interval is one day, one time a day.
        assertEquals("每1天/1次", text(add, R.id.tv_day));
        type(add, R.id.et_name, "维生素C");
        // Saving with only a name uses today as both start and end and the default 00:00 time.
        click(add, R.id.layout_right);
        finishTo(list, add);

        assertEquals(1, stored().get(0).getRemindNum().size());
        List<ShadowAlarmManager.ScheduledAlarm> set = alarms().getScheduledAlarms();
        assertEquals(1, set.size());
        // A 00:00 time has always passed today, so the one alarm is at the coming midnight.
        assertAt(next(0, 0), set.get(0));
        assertEquals(stored().get(0).getRemindNum().get(0).getList(), Arrays.asList(idOf(set.get(0))));

        add = choose(list, R.id.tv_drug, RemindAddActivity.class);
        type(add, R.id.et_name, "钙片");
        // An end two days on covers three days, so the second reminder keeps three ids.
        pickDate(add, R.id.layout_end, at(2, 0, 0));
        click(add, R.id.layout_right);
        finishTo(list, add);
        List<Integer> ids = stored().get(0).getRemindNum().get(0).getList();
        assertEquals(3, ids.size());
        int scheduled = 0;
        // Only this reminder's alarms are checked, because the first reminder's alarm is still
        // scheduled.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            if (ids.contains(idOf(alarm))) {
                // Example: the id in slot 2 fires at the third coming midnight, next(0, 0) + 2
                // days.
                assertAt(next(0, 0) + DAY * ids.lastIndexOf(idOf(alarm)), alarm);
                scheduled++;
            }
        }
        assertEquals(new java.util.HashSet<>(ids).size(), scheduled);
    }

    /**
     * Job 3: follow-up visit in 3 days at 09:00, reminded 2 days ahead: tomorrow at 09:00. It is
     * stored first; the reminders already stored keep their order.
     */
    @Test
    public void followUpReminderIsScheduledTheChosenDaysAhead() throws Exception {
        // Two older reminders are seeded to check that a new one goes in front of them without
        // reordering them.
        List<Remind> older = new ArrayList<>();
        for (String note : new String[]{"甲", "乙"}) {
            Remind r = new Remind();
            r.setType(4);
            r.setTime("1");
            r.setContent(note);
            r.setDateStart("2030-1-3 09:00");
            older.add(r);
        }
        new CacheHelper<List<Remind>>().saveObject("RemindList", older);
        RemindActivity list = openList();
        NewRemindFurtherAddActivity add = choose(list, R.id.tv_further, NewRemindFurtherAddActivity.class);
        assertEquals("添加复诊提醒", text(add, R.id.tv_content));
        // The follow-up form first requires the hospital name.
        click(add, R.id.layout_right);
        assertEquals("请输入医院名称", ShadowToast.getTextOfLatestToast());

        type(add, R.id.et_name, "市一医院");
        // A visit in 3 days at 09:00; the date and the time come from separate pickers.
        pickDate(add, R.id.layout_start, at(3, 0, 0));
        pickTime(add, 9, 0);
        click(add, R.id.layout_setting_time);
        Dialog ahead = ShadowDialog.getLatestDialog();
        // The days-ahead dialog goes from its default 1 to 2.
        ahead.findViewById(R.id.but_number_subtract).performClick(); // 1 -> 2 days
        ahead.findViewById(R.id.tv_confirm).performClick();
        assertEquals("提前2天提醒", text(add, R.id.tv_setting_time));
        click(add, R.id.layout_right);
        finishTo(list, add);

        Remind saved = stored().get(0);
        assertEquals(2, saved.getType());
        assertEquals("2", saved.getTime());
        // The note was left empty, and it is stored as "无".
        assertEquals("无", saved.getContent());
        assertEquals("甲", stored().get(1).getContent());
        assertEquals("乙", stored().get(2).getContent());
        assertEquals(Arrays.asList("复诊提醒", "复诊时间：" + saved.getDateStart(), "提前天数：2天", "备注说明：无",
                "地址：市一医院"), row(list, 0));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        // The follow-up alarm's request code is the reminder's own id.
        assertEquals(saved.getId(), idOf(alarm));
        // The visit is 3 days out at 09:00 with a 2-day lead, so the alarm is at day 3 - 2 = 1,
        // tomorrow at 09:00.
        assertAt(at(1, 9, 0).getTimeInMillis(), alarm);
        assertEquals("亲，您有新的复诊提醒..", textOf(fire(alarm)));
    }

    /** Job 3, the older follow-up form: every 2 days over 4 days, three reminders 2 days apart. */
    @Test
    public void olderFollowUpFormRemindsOncePerInterval() throws Exception {
        // This form is built on its own, without the list, so only the broadcasts it sends are
        // checked.
        RemindFurtherAddActivity add = Robolectric.buildActivity(RemindFurtherAddActivity.class).setup().get();
        stored();
        type(add, R.id.et_name, "市一医院");
        // Start today, end in 4 days.
        pickDate(add, R.id.layout_end, at(4, 0, 0));
        click(add, R.id.layout_num);
        Dialog every = ShadowDialog.getLatestDialog();
        every.findViewById(R.id.but_number_subtract).performClick(); // 1 -> 2 days
        every.findViewById(R.id.tv_confirm).performClick();
        assertEquals("每2天1次", text(add, R.id.tv_day));
        // Saving sends one MY_BROADCAST per reminder, each carrying its due time in the "time"
        // extra.
        click(add, R.id.layout_right);

        List<Long> times = new ArrayList<>();
        // Every broadcast the application sent is recorded, so only the MY_BROADCAST action is
        // kept.
        for (Intent sent : shadowOf((android.app.Application) app).getBroadcastIntents()) {
            if ("android.intent.action.MY_BROADCAST".equals(sent.getAction())) {
                times.add(sent.getLongExtra("time", 0));
            }
        }
        // Every 2 days from day 0 to day 4 gives days 0, 2 and 4, so three times.
        assertEquals(3, times.size());
        // Each reminder comes exactly two days after the one before.
        assertEquals(2 * DAY, times.get(1) - times.get(0));
        assertEquals(2 * DAY, times.get(2) - times.get(1));
    }

    /** Job 4: a measurement reminder needs its kind; 血糖 in 3 days at 10:00, one day ahead. */
    @Test
    public void measurementReminderNeedsItsKind() throws Exception {
        RemindActivity list = openList();
        MeasureRemindActivity add = choose(list, R.id.tv_pressure, MeasureRemindActivity.class);
        // The measurement kind starts empty, and saving must be refused until one is chosen.
        assertEquals("", text(add, R.id.tv_type));
        click(add, R.id.layout_right);
        assertEquals("请选择测量类型", ShadowToast.getTextOfLatestToast());
        assertNull(stored());

        // layout_type opens an action sheet of kinds, which chooseInSheet taps by text.
        click(add, R.id.layout_type);
        chooseInSheet("血糖");
        assertEquals("血糖", text(add, R.id.tv_type));
        pickDate(add, R.id.layout_start, at(3, 0, 0));
        pickTime(add, 10, 0);
        click(add, R.id.layout_right);
        finishTo(list, add);

        Remind saved = stored().get(0);
        // A 血糖 reminder is stored as type 5 and listed as "血糖记录".
        assertEquals(5, saved.getType());
        assertEquals("血糖记录", row(list, 0).get(0));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(saved.getId(), idOf(alarm));
        // In 3 days at 10:00 with a one-day lead gives the day after tomorrow at 10:00.
        assertAt(at(2, 10, 0).getTimeInMillis(), alarm);
        assertEquals("亲，您有新的血糖测量提醒..", textOf(fire(alarm)));
    }

    /** Job 5: other reminder. */
    @Test
    public void otherReminderIsStoredListedAndPosted() throws Exception {
        RemindActivity list = openList();
        // addOther sets 2 days out at 10:00 with the default one-day lead, so the alarm is
        // tomorrow at 10:00.
        Remind saved = addOther(list, 2, "带病历本");
        assertEquals(4, saved.getType());
        assertEquals(Arrays.asList("其他提醒", "提醒时间：" + saved.getDateStart(), "提前天数：1天", "",
                "备注：带病历本"), row(list, 0));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(saved.getId(), idOf(alarm));
        assertAt(at(1, 10, 0).getTimeInMillis(), alarm);
        assertEquals("亲，您有新的提醒..", textOf(fire(alarm)));
    }

    /**
     * Job 6: the newest reminder comes first and older ones keep their order; deleting one from
     * its detail screen removes its row and cached entry and cancels its alarms, others stay.
     */
    @Test
    public void deletingRemovesTheRowAndCancelsItsNotification() throws Exception {
        RemindActivity list = openList();
        // Two "other" reminders and a medication one with defaults, one alarm each, added oldest
        // first.
        addOther(list, 2, "甲");
        addOther(list, 3, "乙");
        RemindAddActivity add = choose(list, R.id.tv_drug, RemindAddActivity.class);
        type(add, R.id.et_name, "维生素C");
        click(add, R.id.layout_right);
        finishTo(list, add);
        assertEquals("用药提醒", row(list, 0).get(0));
        assertEquals("备注：乙", row(list, 1).get(4));
        assertEquals("备注：甲", row(list, 2).get(4));
        assertEquals(3, alarms().getScheduledAlarms().size());

        // The medication reminder, newest, is stored first; its ids are kept so its alarm can be
        // checked after deletion.
        Remind drug = stored().get(0);
        ListView lv = list.findViewById(R.id.listView);
        // Tapping a row starts RemindDetailActivity for a result with request code 101.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        RemindDetailActivity detail = open(list, RemindDetailActivity.class, 101);
        assertEquals("药名：维生素C", text(detail, R.id.tv_name));
        click(detail, R.id.tv_delete);
        // Deletion is only carried out after the confirm dialog's positive button.
        confirm(ShadowDialog.getLatestDialog());
        // The detail's result makes the list reload, so the row count reflects the deletion.
        finishTo(list, detail);

        assertEquals(2, rows(list));
        assertEquals("备注：乙", row(list, 0).get(4));
        assertEquals(2, stored().size());
        // The defaults give the medication reminder one id, and that id must be gone from the
        // alarms.
        int drugAlarm = drug.getRemindNum().get(0).getList().get(0);
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            assertTrue(idOf(alarm) != drugAlarm);
        }
        assertEquals(2, alarms().getScheduledAlarms().size());

        // After the first deletion the newest left is "乙", now at index 0.
        Remind other = stored().get(0);
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        detail = open(list, RemindDetailActivity.class, 101);
        assertEquals("备注说明：乙", text(detail, R.id.tv_content_name));
        click(detail, R.id.tv_delete);
        confirm(ShadowDialog.getLatestDialog());
        finishTo(list, detail);
        assertEquals(1, stored().size());
        assertEquals(1, alarms().getScheduledAlarms().size());
        // The alarm left belongs to "甲", so its request code differs from the deleted reminder's
        // id.
        assertTrue(idOf(alarms().peekNextScheduledAlarm()) != other.getId());
    }

    /** Job 7: after a reboot the stored medication and follow-up reminders are scheduled again. */
    @Test
    public void bootSchedulesTheStoredRemindersAgain() throws Exception {
        Remind drug = new Remind();
        drug.setType(1);
        // The medication reminder runs from today to day 5.
        drug.setDateStart(date(at(0, 0, 0)));
        drug.setDateEnd(date(at(5, 0, 0)));
        RemindNum time = new RemindNum();
        time.setDate("08:30");
        time.setDay(2);
        // Fixed ids make slot k's alarm id 11 + k, so the expected time can be read from the id.
        time.getList().addAll(Arrays.asList(11, 12, 13));
        // An interval of 0 with an empty id list; its 00:00 has passed today, so it must add no
        // alarm.
        RemindNum passed = new RemindNum(); // interval 0, a time already passed today: nothing to set
        passed.setDate("00:00");
        drug.setRemindNum(Arrays.asList(time, passed));
        Remind visit = new Remind();
        visit.setType(2);
        // A fixed id lets the visit's alarm be told apart from the medication ones.
        visit.setId(77);
        visit.setTime("2");
        // Visit in 4 days at 09:00 with a 2-day lead, so the alarm is due the day after tomorrow
        // at 09:00.
        visit.setDateStart(date(at(4, 0, 0)) + " 09:00");
        new CacheHelper<List<Remind>>().saveObject("RemindList", new ArrayList<>(Arrays.asList(drug, visit)));
        // The boot receiver reads the cache, so the write must finish before the broadcast.
        stored();

        // The boot broadcast reaches the receivers registered for it, which schedule again from
        // the cache.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        stored();

        List<ShadowAlarmManager.ScheduledAlarm> set = alarms().getScheduledAlarms();
        // Days 0, 2 and 4 lie within the 5 days and match ids 11 to 13, plus the visit, so four
        // alarms.
        assertEquals(4, set.size());
        long first = next(8, 30);
        for (ShadowAlarmManager.ScheduledAlarm alarm : set) {
            if (idOf(alarm) == 77) {
                assertAt(at(2, 9, 0).getTimeInMillis(), alarm);
            } else {
                // Example: id 13 is slot 2, due at first + 4 days.
                assertAt(first + 2 * DAY * (idOf(alarm) - 11), alarm);
            }
        }
        // The copy keeps the loop steady while firing changes the shadow's scheduled list.
        for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(set)) {
            assertEquals(idOf(alarm) == 77 ? "亲，您有新的复诊提醒.." : "亲...该吃药了", textOf(fire(alarm)));
        }
    }

    /** Taps one item of the action sheet now showing. */
    private static void chooseInSheet(String item) {
        // Idling first lets the sheet finish showing before its views are searched.
        shadowOf(Looper.getMainLooper()).idle();
        // The sheet's items are found by their text, searched from the dialog's decor view.
        View button = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item);
        assertNotNull(item, button);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View v, String text) {
        // contentEquals compares characters only, so styled text still matches.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            // The search is depth-first in child order, and the first match wins.
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when no view in this subtree shows the text.
        return null;
    }
}
