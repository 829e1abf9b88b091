/*
 * Collects a follow-up visit reminder (hospital name, date, time of day, how many days ahead to
 * warn, optional note) into one Remind, then stores it and announces it. onCreate fills the form
 * with the current date and time and loads the cached "RemindList". The date picker, the time
 * picker and RemindFurtherInDayDialog write back into mYear through mMinute, the text views and
 * remind. The right header button runs initJudge, which validates the form, prepends remind to the
 * list, saves the list under the same key, broadcasts the trigger time and returns result code
 * 102.
 */
package com.lanmerel.patient.remind;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.com.calrezo.patient.yanhuatalk.CacheHelper;
import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.activity.BaseActivity;
import cn.com.calrezo.patient.yanhuatalk.domain.Remind;
import cn.com.calrezo.patient.yanhuatalk.utils.HttpUtil;
import cn.com.calrezo.patient.yanhuatalk.utils.RemindUtil;
import cn.com.calrezo.patient.yanhuatalk.utils.ScreenUtil;
import cn.com.calrezo.patient.yanhuatalk.widget.dialog.RemindFurtherInDayDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class NewRemindFurtherAddActivity extends BaseActivity implements View.OnClickListener,
        RemindFurtherInDayDialog.RemindFurtherInListener {
    /**
     * Ids of the managed dialogs that showDialog hands to onCreateDialog.
     */
    static final int DATE_DIALOG_ID = 0;
    static final int TIME_DIALOG_ID = 1;
    /**
     * The single reminder being edited; every dialog callback and initJudge write into this one
     * instance, and initJudge finally adds it to remindList.
     */
    private Remind remind = new Remind();
    /**
     * Starts empty so that initJudge can still add when the cache holds no list; it is replaced by
     * the cached list when one is read.
     */
    private List<Remind> remindList = new ArrayList<Remind>();
    private CacheHelper<List<Remind>> cacheHelper = new CacheHelper<List<Remind>>();
    private LinearLayout startLinearLayout;
    private LinearLayout timeSettingLinearLayout;
    private RelativeLayout backRelativeLayout;
    private RelativeLayout rightRelativeLayout;
    private TextView startTextView;
    private TextView timeSettingTextView;
    private TextView contentTextView;
    private TextView rightTextView;
    private ImageView rightImage;
    private TextView timeTextView;
    private LinearLayout timeLayout;
    private EditText nameEditText;
    private EditText contentEditText;
    /**
     * Current picker values; mMonth is zero-based as Calendar and DatePicker use it, so it is
     * displayed as mMonth + 1.
     */
    private int mYear, mMonth, mDay, mHour, mMinute;
    private RemindFurtherInDayDialog inDayDialog;
    private int remindType ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_further_add_remind2);
         // Defaults to 1 when the caller sets no "type" extra; RemindActivity passes 2 for this
         // screen, and initJudge stores the value on the reminder.
         remindType = getIntent().getIntExtra("type",1);
        // initView must run first because initData and initListener use the views it looks up.
        initView();
        initData();
        initListener();
    }

    private void initView() {
        backRelativeLayout = (RelativeLayout) findViewById(R.id.layout_back);
        rightRelativeLayout = (RelativeLayout) findViewById(R.id.layout_right);
        startLinearLayout = (LinearLayout) findViewById(R.id.layout_start);
        timeSettingLinearLayout = (LinearLayout) findViewById(R.id.layout_setting_time);
        contentTextView = (TextView) findViewById(R.id.tv_content);
        rightTextView = (TextView) findViewById(R.id.tv_right);
        startTextView = (TextView) findViewById(R.id.tv_start);
        timeSettingTextView = (TextView) findViewById(R.id.tv_setting_time);
        rightImage = (ImageView) findViewById(R.id.iv_right);
        nameEditText = (EditText) findViewById(R.id.et_name);
        contentEditText = (EditText) findViewById(R.id.et_content);
        timeTextView = (TextView) findViewById(R.id.tv_time);
        timeLayout = (LinearLayout) findViewById(R.id.layout_time);
    }

    private void initData() {
        rightTextView.setVisibility(View.VISIBLE);
        rightImage.setVisibility(View.GONE);
        contentTextView.setText("添加复诊提醒");
        Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);
        // Calendar.MONTH is zero-based, so a month value of 0 is shown as 1.
        startTextView.setText(mYear + "-" + (mMonth + 1) + "-" + mDay);
        timeTextView.setText(String.format("%02d:%02d", mHour, mMinute));
        timeSettingTextView.setText("提前1天提醒");
        // Defaults are one day ahead, with time "1" matching the label text set just above, and
        // the content "无" until the user types a note.
        remind.setDay(1);
        remind.setNumber(1);
        remind.setContent("无");
        remind.setTime("1");
        // A null read leaves the empty list in place, so a later save writes a one-element list.
        cacheHelper.openObject("RemindList", new CacheHelper.CacheListener<List<Remind>>() {
            @Override
            public void onRead(List<Remind> list) {
                if (list != null) {
                    remindList = list;
                }
            }
        });
    }

    private void initListener() {
        backRelativeLayout.setOnClickListener(this);
        rightRelativeLayout.setOnClickListener(this);
        startLinearLayout.setOnClickListener(this);
        timeSettingLinearLayout.setOnClickListener(this);
        timeLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                finish();
                break;
            case R.id.layout_right:
                // The event is posted before validation, so it is logged even when a field is
                // still empty.
                HttpUtil.postLog(this, "ReDiagnoiseNotification");
                initJudge();
                break;
            case R.id.layout_start:
                showDialog(DATE_DIALOG_ID);
                break;
            case R.id.layout_time:
                showDialog(TIME_DIALOG_ID);
                break;
            case R.id.layout_setting_time:
                remindNumView();
                break;
            default:
                break;
        }
    }

    private void remindNumView() {
        // Opens the days-ahead chooser seeded with remind.getDay(); the choice comes back through
        // dialogInOnclick.
        inDayDialog = new RemindFurtherInDayDialog(NewRemindFurtherAddActivity.this, R.style.myDialogTheme, remind.getDay());
        inDayDialog.setDialogClickLisenter(this);
        inDayDialog.setCanceledOnTouchOutside(true);
        inDayDialog.show();
        // Window attributes are changed after show() to give a centred dialog three quarters of
        // the screen width, e.g. 810 px on a 1080 px screen.
        WindowManager.LayoutParams params = inDayDialog.getWindow().getAttributes();
        int width = (int) (ScreenUtil.getInstance(this).getWidth() * 0.75);
        params.width = width;
        params.gravity = Gravity.CENTER;
        inDayDialog.onWindowAttributesChanged(params);

    }

    /**
     * Checks the name, then the start date, then the days-ahead label, and shows one toast for the
     * first empty field only; a reminder is built and saved only when all three are filled.
     */
    private void initJudge() {
        if (nameEditText.getText().toString().trim().length() == 0) {
            Toast.makeText(getApplicationContext(), "请输入医院名称", Toast.LENGTH_SHORT).show();
        } else if (startTextView.getText().toString().trim().length() == 0) {
            Toast.makeText(getApplicationContext(), "请选择开始时间", Toast.LENGTH_SHORT).show();
        } else if (timeSettingTextView.getText().toString().trim().length() == 0) {
            Toast.makeText(getApplicationContext(), "请选择提醒时间", Toast.LENGTH_SHORT).show();
        } else {
            // Start and end both become the date text, a space and the HH:mm text, so this one-off
            // reminder has equal start and end.
            remind.setDateStart(startTextView.getText().toString() + " " + timeTextView.getText().toString());
            remind.setDateEnd(startTextView.getText().toString() + " " + timeTextView.getText().toString());  //定时提醒开始时间 = 结束时间
            remind.setName(nameEditText.getText().toString());
            remind.setType(remindType);
            // A blank note is stored as "无", the same value initData sets.
            if (contentEditText.getText().toString().trim().length() == 0) {
                remind.setContent("无");
            } else {
                remind.setContent(contentEditText.getText().toString().trim());
            }
            Toast.makeText(getApplicationContext(), "添加成功", Toast.LENGTH_SHORT).show();
            // The new reminder goes first; its id is the id of its notification.
            remind.setId((int) (Math.random() * 1000));
            remindList.add(0, remind);
            cacheHelper.saveObject("RemindList", remindList);
            // remind.getTime() holds the days-ahead count as a string set in initData or
            // dialogInOnclick, and Integer.valueOf parses it back to a number.
            remindPush(Integer.valueOf(remind.getTime()));
            Intent intent = new Intent(this, RemindActivity.class);
            // Result code 102 together with a non-null intent lets RemindActivity reach its 102
            // branch and reload the list.
            setResult(102, intent);
            finish();
        }
    }

    /**
     * date is the number of days ahead, and date * 24 * 1000 * 3600 turns it into milliseconds
     * subtracted from temp, e.g. 1 day is 86,400,000 and 3 days is 259,200,000; the product is int
     * arithmetic and fits in an int only up to 24 days.
     */
    private void remindPush(int date) {
        long temp = RemindUtil.TimeDifferenceFurther(remind.getDateStart());
        // The notice id is the reminder's, random in 0–999, so two reminders can get the same id.
        intentBroadcast(temp - date * 24 * 1000 * 3600, remind.getId());
    }

    /**
     * Sends the app-defined action with the id, the message text and the computed time; receivers
     * registered for that action handle it.
     */
    private void intentBroadcast(long time, int id) {
        Log.i("ywl", "temp:" + time);
        Intent intent = new Intent("android.intent.action.MY_BROADCAST");
        intent.putExtra("id", id);
        intent.putExtra("content", "亲，您有新的复诊提醒..");
        intent.putExtra("time", time);
        sendBroadcast(intent);
    }

    /**
     * Stores the picked date and rewrites the start label; the time of day in mHour and mMinute is
     * left as it was.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            updateDisplay(startTextView);
        }
    };
    /**
     * Keeps mHour and mMinute in step with the time label using the same %02d:%02d format as
     * initData.
     */
    private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            mMinute = minute;
            mHour = hourOfDay;
            timeTextView.setText(String.format("%02d:%02d", hourOfDay, minute));
        }
    };

    /**
     * Uses the same year-month-day pattern as initData, with the month shifted by one, but appends
     * a trailing space.
     */
    private void updateDisplay(TextView text) {
        text.setText(new StringBuilder().append(mYear).append("-")
                .append((mMonth + 1)).append("-").append(mDay).append(" "));
    }

    /**
     * The activity calls this on the first showDialog for each id and reuses that dialog
     * afterwards, so a picker opens at the values held when it was first created; unknown ids
     * return null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DATE_DIALOG_ID:
                dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
                break;
            case TIME_DIALOG_ID:
                dialog = new TimePickerDialog(this, mTimeSetListener, mHour, mMinute, true);
                break;
        }
        return dialog;
    }

    /**
     * Updates the label and stores the day count as a string in time, which remindPush later
     * parses; day itself is left unchanged.
     */
    @Override
    public void dialogInOnclick(int day) {
        timeSettingTextView.setText("提前" + day + "天提醒");
        remind.setTime("" + day);
    }
}
