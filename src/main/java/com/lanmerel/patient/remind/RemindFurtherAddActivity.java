/*
 * Screen for adding a follow-up visit reminder. It fills the start and end dates with today, lets
 * the user pick dates in a shared date picker, and takes an interval and a lead time from two
 * custom dialogs. The reminder being built lives in the remind field, which the dialog callbacks
 * and initJudge fill in step by step. On save the reminder goes to the head of the list read from
 * the cache under RemindList, and the list is written back. remindPush then sends one broadcast
 * per scheduled reminder, and the activity finishes with result 102.
 */
package com.lanmerel.patient.remind;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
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
import cn.com.calrezo.patient.yanhuatalk.domain.RemindNum;
import cn.com.calrezo.patient.yanhuatalk.utils.RemindUtil;
import cn.com.calrezo.patient.yanhuatalk.utils.ScreenUtil;
import cn.com.calrezo.patient.yanhuatalk.widget.dialog.RemindFurtherInDayDialog;
import cn.com.calrezo.patient.yanhuatalk.widget.dialog.RemindFurtherInDayDialog.RemindFurtherInListener;
import cn.com.calrezo.patient.yanhuatalk.widget.dialog.RemindFutherDayDialog;
import cn.com.calrezo.patient.yanhuatalk.widget.dialog.RemindFutherDayDialog.RemindFurtherListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Implements both dialog listener interfaces: the interval dialog reports through dialogOnclick
 * and the lead-time dialog through dialogInOnclick.
 */
public class RemindFurtherAddActivity extends BaseActivity implements OnClickListener, RemindFurtherListener,
		RemindFurtherInListener {

	/** 返回布局 */
	private RelativeLayout backRelativeLayout;
	/** 右边布局 */
	private RelativeLayout rightRelativeLayout;
	/** 开始时间布局 */
	private LinearLayout startLinearLayout;
	/** 结束时间布局 */
	private LinearLayout endLinearLayout;
	/** 提醒时间布局 */
	private LinearLayout timeLinearLayout;
	/** 提醒次数布局 */
	private LinearLayout numLinearLayout;

	/** 标题的textview */
	private TextView contentTextView;
	/** 右上角的文字textview */
	private TextView rightTextView;
	/** 开始时间的文字textview */
	private TextView startTextView;
	/** 结束时间的文字textview */
	private TextView endTextView;
	/** 提醒日期的文字textview */
	private TextView timeTextView;
	/** 日期的文字textview */
	private TextView dayTextView;

	/** 右边的imageview */
	private ImageView rightImage;
	/** 名字的edittext */
	private EditText nameEditText;
	/** 内容的edittext */
	private EditText contentEditText;

	/** 提醒类 */
	private Remind remind = new Remind();
	/** 提醒集合 */
	private List<Remind> remindList = new ArrayList<Remind>();
	/** 缓存类 */
	private CacheHelper<List<Remind>> cacheHelper = new CacheHelper<List<Remind>>();
	/** 提醒集合类 */
	private List<RemindNum> remindNumList = new ArrayList<RemindNum>();
	/** 结束时间-开始时间的差值 */
	private int rhs = 1;

	/** 日期弹框 */
	private RemindFutherDayDialog remindDayNumDialog;
	/** 提前日期弹框 */
	private RemindFurtherInDayDialog inDayDialog;
	/** 日期和时间dialog的id */
	static final int DATE_DIALOG_ID = 0, TIME_DIALOG_ID = 1;
	/** 开始和结束按钮的type */
	private int type, remindType;
	/** 年月日 */
	private int mYear, mMonth, mDay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_further_add_remind);
		// The caller's type extra, default 1, is only stored on the reminder in initJudge.
		remindType = getIntent().getIntExtra("type", 1);
		// initView must run first because initData and initListener use the views it looks up.
		initView();
		initData();
		initListener();
	}

	private void initView() {
		backRelativeLayout = (RelativeLayout) findViewById(R.id.layout_back);
		rightRelativeLayout = (RelativeLayout) findViewById(R.id.layout_right);

		startLinearLayout = (LinearLayout) findViewById(R.id.layout_start);
		endLinearLayout = (LinearLayout) findViewById(R.id.layout_end);
		timeLinearLayout = (LinearLayout) findViewById(R.id.layout_time);
		numLinearLayout = (LinearLayout) findViewById(R.id.layout_num);

		contentTextView = (TextView) findViewById(R.id.tv_content);
		rightTextView = (TextView) findViewById(R.id.tv_right);
		startTextView = (TextView) findViewById(R.id.tv_start);
		endTextView = (TextView) findViewById(R.id.tv_end);
		timeTextView = (TextView) findViewById(R.id.tv_time);
		dayTextView = (TextView) findViewById(R.id.tv_day);
		rightImage = (ImageView) findViewById(R.id.iv_right);
		nameEditText = (EditText) findViewById(R.id.et_name);
		contentEditText = (EditText) findViewById(R.id.et_content);
	}

	private void initData() {
		rightTextView.setVisibility(View.VISIBLE);
		rightImage.setVisibility(View.GONE);
		contentTextView.setText("添加复诊提醒");

		/** 这里开始设置默认时间为1天 */
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		// Calendar months start at 0, hence mMonth + 1. Start and end both begin as today, so the
		// day span starts at 0.
		startTextView.setText(mYear + "-" + (mMonth + 1) + "-" + mDay);
		endTextView.setText(mYear + "-" + (mMonth + 1) + "-" + mDay);
		timeTextView.setText("提前1天提醒");
		dayTextView.setText("每天1次");

		/** 初始化数据源 */
		remind.setDay(1);
		remind.setNumber(1);
		remind.setContent("无");
		// The lead time is kept as text and parsed back with Integer.valueOf in initJudge, so it
		// must stay numeric.
		remind.setTime("1");

		// If the cache yields null the field keeps its empty list, so the first save creates the
		// list.
		cacheHelper.openObject("RemindList", new CacheHelper.CacheListener<List<Remind>>() {
			public void onRead(List<Remind> s) {
				if (s != null) {
					remindList = s;
				}
			}
		});
	}

	private void initListener() {
		backRelativeLayout.setOnClickListener(this);
		rightRelativeLayout.setOnClickListener(this);
		startLinearLayout.setOnClickListener(this);
		endLinearLayout.setOnClickListener(this);
		timeLinearLayout.setOnClickListener(this);
		numLinearLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.layout_right:
			initJudge();// 判断各项是否正确输入
			break;
		case R.id.layout_start:
			// type tells mDateSetListener which field gets the chosen date: 0 for start, 1 for
			// end.
			type = 0;
			// showDialog builds the picker through onCreateDialog only the first time and reuses
			// it afterwards, so start and end share one picker that reopens on its last chosen
			// date.
			showDialog(DATE_DIALOG_ID);
			break;
		case R.id.layout_end:
			type = 1;
			showDialog(DATE_DIALOG_ID);
			break;
		case R.id.layout_num:
			// The span between the two dates is recomputed just before the interval dialog opens,
			// so the dialog receives the current value.
			rhs = (int) RemindUtil.getDaySub(startTextView.getText().toString(), endTextView.getText().toString());
			remindDayNumView();
			break;
		case R.id.layout_time:
			remindNumView();// 显示提前时间
			break;
		default:
			break;
		}
	}

	/**
	 * 提前时间弹框
	 */
	private void remindNumView() {
		inDayDialog = new RemindFurtherInDayDialog(RemindFurtherAddActivity.this, R.style.myDialogTheme,
				remind.getDay());
		inDayDialog.setDialogClickLisenter(this);
		inDayDialog.setCanceledOnTouchOutside(true);
		inDayDialog.show();
		WindowManager.LayoutParams params = inDayDialog.getWindow().getAttributes();
		// The window attributes are read after show() and the width is set to three quarters of
		// the screen, for example 810 px on a 1080 px wide screen.
		int width = (int) (ScreenUtil.getInstance(RemindFurtherAddActivity.this).getWidth() * 0.75);
		params.width = width;
		params.gravity = Gravity.CENTER;
		inDayDialog.onWindowAttributesChanged(params);
	}

	/**
	 * 日期时间设置弹框
	 */
	private void remindDayNumView() {
		remindDayNumDialog = new RemindFutherDayDialog(RemindFurtherAddActivity.this, R.style.myDialogTheme,
				remind.getDay(), rhs);
		remindDayNumDialog.setDialogClickLisenter(this);
		remindDayNumDialog.setCanceledOnTouchOutside(true);
		remindDayNumDialog.show();
		WindowManager.LayoutParams params = remindDayNumDialog.getWindow().getAttributes();
		int width = (int) (ScreenUtil.getInstance(RemindFurtherAddActivity.this).getWidth() * 0.75);
		params.width = width;
		params.gravity = Gravity.CENTER;
		remindDayNumDialog.onWindowAttributesChanged(params);
	}

	/**
	 * 判断各种项是否为空
	 */
	private void initJudge() {
		// Checks run in order and only the first empty field gets a toast; nothing is saved until
		// every check passes.
		if (nameEditText.getText().toString().trim().length() == 0) {
			Toast.makeText(getApplicationContext(), "请输入医院名称", Toast.LENGTH_SHORT).show();
		} else if (startTextView.getText().toString().trim().length() == 0) {
			Toast.makeText(getApplicationContext(), "请选择开始时间", Toast.LENGTH_SHORT).show();
		} else if (endTextView.getText().toString().trim().length() == 0) {
			Toast.makeText(getApplicationContext(), "请选择结束时间", Toast.LENGTH_SHORT).show();
		} else if (timeTextView.getText().toString().trim().length() == 0) {
			Toast.makeText(getApplicationContext(), "请选择提醒时间", Toast.LENGTH_SHORT).show();
		} else {
			// rhs is recomputed because the dates may have changed since the interval dialog last
			// set it.
			rhs = (int) RemindUtil.getDaySub(startTextView.getText().toString(), endTextView.getText().toString());
			// A negative span means the end date is before the start date, and the form stays
			// open.
			if (rhs < 0) {
				Toast.makeText(getApplicationContext(), "结束时间不能小于复诊时间", Toast.LENGTH_SHORT).show();
			} else {
				remind.setDateStart(startTextView.getText().toString());
				remind.setDateEnd(endTextView.getText().toString());
				remind.setName(nameEditText.getText().toString());
				remind.setType(remindType);
				remind.setRemindNum(remindNumList);
				if (contentEditText.getText().toString().trim().length() == 0) {
					remind.setContent("无");
				} else {
					remind.setContent(contentEditText.getText().toString().trim());
				}
				Toast.makeText(getApplicationContext(), "添加成功", Toast.LENGTH_SHORT).show();
				// Inserting at index 0 puts the newest reminder first. The whole list is then
				// written back under the same key it was read from.
				remindList.add(0, remind);
				cacheHelper.saveObject("RemindList", remindList);
				// remind.getTime() holds the lead days as text, set by dialogInOnclick or "1" by
				// default.
				remindPush(remind.getDay(), Integer.valueOf(remind.getTime()), rhs);
				Intent intent = new Intent(RemindFurtherAddActivity.this, RemindActivity.class);
				// Result code 102 is returned with an intent that carries no extras.
				setResult(102, intent);
				finish();
			}
		}
	}

	/**
	 * 提醒设置 day是天数间隔,date是前几天,rhs是总的天数
	 */
	private void remindPush(int day, int date, int rhs) {
		// For intervals other than 1, rhs becomes the count of whole intervals in the span. For
		// example, rhs 10 with day 3 gives num 1 and rhs (10 - 1) / 3 = 3.
		if (day != 1) {
			int num = rhs % day;
			rhs = (rhs - num) / day;
		}
		// The loop runs rhs + 1 times, so the start date always gets a pass. With day 3 and lead 1
		// the four times are temp plus 2, 5, 8 and 11 days.
		for (int i = 0; i < rhs + 1; i++) {
			// temp is derived from the start text plus 09:00 and is the same on every pass. The
			// start text can end in the space that updateDisplay appends.
			long temp = RemindUtil.TimeDifferenceFurther(remind.getDateStart() + " 09:00");
			if (day == 0) {
				intentBroadcast((i * 24L * 3600 * 1000 + temp), (int) (Math.random() * 1000));
			} else {
				// 24L keeps the arithmetic in long. One day is 86,400,000 ms, and an int would
				// overflow beyond about 24.8 days. Pass i comes i intervals of day days later.
				intentBroadcast((day * 24L * 3600 * 1000 + temp - date * 24L * 3600 * 1000 + i * day * 24L * 3600 * 1000),
						(int) (Math.random() * 1000));
			}
		}
	}

	/**
	 * 设置广播就显示信息
	 * 
	 * @param time
	 */
	private void intentBroadcast(long time, int id) {
		// Each broadcast carries the random id from remindPush (0 to 999), a fixed message text
		// and the computed time in milliseconds.
		Intent intent = new Intent("android.intent.action.MY_BROADCAST");
		intent.putExtra("id", id);
		intent.putExtra("content", "亲，您有新的复诊提醒..");
		intent.putExtra("time", time);
		sendBroadcast(intent);
	}

	/**
	 * 重新设置日期
	 */
	private void updateDisplay(TextView textView) {
		// One is added to the 0-based month, no zero padding is used, and a trailing space is
		// appended. getDaySub and remindPush receive that space as part of the text.
		textView.setText(new StringBuilder().append(mYear).append("-").append((mMonth + 1)).append("-").append(mDay)
				.append(" "));
	}

	/**
	 * 日期的回调
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			// type was set by onClick just before the picker opened.
			if (type == 0) {
				updateDisplay(startTextView);
			} else {
				updateDisplay(endTextView);
			}
		}
	};

	/**
	 * 时间的回调
	 */
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			timeTextView.setText(new StringBuilder().append(hourOfDay).append(":").append(minute).append(" "));
		}
	};

	/**
	 * 创建Dialog
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog = null;
		switch (id) {
		case DATE_DIALOG_ID:
			// The picker first opens on mYear, mMonth and mDay, which initData set to today.
			dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
			break;
		case TIME_DIALOG_ID:
			// Opens at 00:00 in 24-hour mode; its callback writes into timeTextView.
			dialog = new TimePickerDialog(this, mTimeSetListener, 0, 0, true);
		default:
			break;
		}
		return dialog;
	}

	@Override
	public void dialogOnclick(int day) {
		// day is the interval in days between reminders.
		dayTextView.setText("每" + day + "天1次");
		remind.setDay(day);
		// The per-time list is cleared whenever the interval changes, and initJudge stores this
		// list on the reminder.
		remindNumList.clear();
	}

	@Override
	public void dialogInOnclick(int day) {
		timeTextView.setText("提前" + day + "天提醒");
		// Stored as text because initJudge reads it back with Integer.valueOf.
		remind.setTime("" + day);
	}

}
