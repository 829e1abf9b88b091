/*
 * Builds a new reminder from a form: medicine name, start and end dates, an every-N-days/M-times
 * schedule and one time per daily dose, then saves it and asks for notifications. Date clicks
 * share one date dialog whose listener writes mYear/mMonth/mDay and fills the start or end field
 * chosen by type. The schedule dialog reports back through dialogOnclick and the time screen
 * through onActivityResult, and both replace remindNumList. On save, initJudge checks the fields
 * and copies them into the single remind object. It then puts that object first in the cached
 * list, sends broadcasts per time and day through remindPush, writes the list under "RemindList"
 * and returns result 102.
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
import cn.com.calrezo.patient.yanhuatalk.utils.HttpUtil;
import cn.com.calrezo.patient.yanhuatalk.utils.RemindUtil;
import cn.com.calrezo.patient.yanhuatalk.utils.ScreenUtil;
import cn.com.calrezo.patient.yanhuatalk.widget.dialog.RemindDayNumDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * 添加提醒
 */
public class RemindAddActivity extends BaseActivity implements View.OnClickListener,
		RemindDayNumDialog.RemindDayNumListener {
	// 返回
	private RelativeLayout backRelativeLayout;
	// 标题
	private TextView contentTextView;
	// 保存
	private RelativeLayout rightRelativeLayout;

	// 开始时间
	private LinearLayout startLinearLayout;
	// 结束时间
	private LinearLayout endLinearLayout;
	// 提醒次数
	private LinearLayout numLinearLayout;
	// 提醒时间
	private LinearLayout timeLinearLayout;
	// 保存
	private TextView rightTextView;
	// 开始
	private TextView startTextView;
	// 结束
	private TextView endTextView;
	// 提醒时间
	private TextView timeTextView;
	// 天/次
	private TextView dayTextView;
	// 右侧图标
	private ImageView rightImage;
	// 药品名称
	private EditText nameEditText;

	// 存储提醒对象
	private Remind remind = new Remind();;
	// 已保存的提醒列表
	private List<Remind> remindList = new ArrayList<Remind>();
	// 缓存提醒
	private CacheHelper<List<Remind>> cacheHelper;

	/**
	 * Ids passed to showDialog and matched in onCreateDialog; the activity creates a dialog once
	 * per id and shows that same instance on later calls.
	 */
	static final int DATE_DIALOG_ID = 0;
	static final int TIME_DIALOG_ID = 1;

	// 当前选择的日期
	private int mYear;
	/**
	 * Zero-based month as Calendar and DatePicker give it, so every displayed date adds 1: month
	 * index 2 shows as 3.
	 */
	private int mMonth;
	private int mDay;
	// 0为开始，1为结束
	private int type;
	/**
	 * Taken from the "type" extra, 1 when absent, and stored on the reminder on save; the detail
	 * screen lays out type 1 as a medication reminder.
	 */
	private int remindType;
	private RemindDayNumDialog remindDayNumDialog;
	private List<RemindNum> remindNumList = new ArrayList<RemindNum>();
	/**
	 * Days from start to end as RemindUtil.getDaySub gives them; recomputed before the schedule
	 * dialog opens and again on save.
	 */
	private int dayDiff = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_remind);
		remindType = getIntent().getIntExtra("type", 1);
		cacheHelper = new CacheHelper<List<Remind>>();
		init();
		initData();
		initListener();
	}

	/**
	 * 初始化控件
	 */
	private void init() {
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
	}

	/**
	 * 加载data
	 */
	private void initData() {
		rightTextView.setVisibility(View.VISIBLE);
		rightImage.setVisibility(View.GONE);
		contentTextView.setText("用药提醒");
		// 显示当前年，月，日
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		// Start and end both begin at today, written year-month-day without zero padding.
		startTextView.setText(mYear + "-" + (mMonth + 1) + "-" + mDay);
		endTextView.setText(mYear + "-" + (mMonth + 1) + "-" + mDay);
		timeTextView.setText("00:00");
		dayTextView.setText("每1天/1次");
		remind.setDay(1);
		remind.setNumber(1);
		// Seeds remindNumList with one 00:00 entry, so saving with the defaults schedules one time
		// per day.
		dialogOnclick(1, 1);
		// A cached list replaces the empty one, so the new reminder is added in front of earlier
		// ones; with nothing cached the saved list holds only this reminder.
		cacheHelper.openObject("RemindList", new CacheHelper.CacheListener<List<Remind>>() {
			@Override
			public void onRead(List<Remind> o) {
				if (o != null) {
					remindList = o;
				}
			}
		});
	}

	/**
	 * 初始化监听事件
	 */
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
		case R.id.layout_back:// 返回
			finish();
			break;
		case R.id.layout_right:// 保存
			// The tap is logged before validation, so it counts even when the save is refused.
			HttpUtil.postLog(RemindAddActivity.this, "MedicineNotification");
			initJudge();
			break;
		case R.id.layout_start:// 开始时间
			type = 0;
			showDialog(DATE_DIALOG_ID);
			break;
		case R.id.layout_end:// 结束时间
			type = 1;
			showDialog(DATE_DIALOG_ID);
			break;
		case R.id.layout_num:// 提醒次数
			dayDiff = (int) RemindUtil.getDaySub(startTextView.getText().toString(), endTextView.getText().toString());
			remindDayNumView();
			break;
		case R.id.layout_time:// 提醒时间
			remindNumView();
			break;
		default:
			break;
		}
	}

	private void remindNumView() {
		Intent intent = new Intent(RemindAddActivity.this, RemindNumActivity.class);
		intent.putExtra("RemindDay", remind.getDay());
		Bundle bundle = new Bundle();
		bundle.putSerializable("listString", (Serializable) remindNumList);
		intent.putExtras(bundle);
		// Sends the current interval in days and the current list of times; request code 101 is
		// the one onActivityResult handles.
		startActivityForResult(intent, 101);// 跳转
	}

	/**
	 * 提醒天和次数对话框
	 */
	private void remindDayNumView() {
		// Opens with the current interval, count and day span; the choice comes back through
		// dialogOnclick.
		remindDayNumDialog = new RemindDayNumDialog(this, R.style.myDialogTheme, remind.getDay(), remind.getNumber(),
				dayDiff);
		remindDayNumDialog.setDialogClickLisenter(this);
		remindDayNumDialog.setCanceledOnTouchOutside(true);
		remindDayNumDialog.show();
		// Width is set after show(): 75% of the screen width, so 810 px on a 1080 px screen,
		// centred.
		WindowManager.LayoutParams params = remindDayNumDialog.getWindow().getAttributes();
		int width = (int) (ScreenUtil.getInstance(this).getWidth() * 0.75);
		params.width = width;
		params.gravity = Gravity.CENTER;
		remindDayNumDialog.onWindowAttributesChanged(params);
	}

	/**
	 * 判断是否可以保存
	 */
	private void initJudge() {
		if (nameEditText.getText().toString().trim().length() == 0) {
			Toast.makeText(getApplicationContext(), "请输入药品名", Toast.LENGTH_SHORT).show();
		} else if (startTextView.getText().toString().trim().length() == 0) {
			Toast.makeText(getApplicationContext(), "请选择开始时间", Toast.LENGTH_SHORT).show();
		} else if (endTextView.getText().toString().trim().length() == 0) {
			Toast.makeText(getApplicationContext(), "请选择结束时间", Toast.LENGTH_SHORT).show();
		} else if (timeTextView.getText().toString().trim().length() == 0) {
			Toast.makeText(getApplicationContext(), "请选择提醒时间", Toast.LENGTH_SHORT).show();
		} else {
			dayDiff = (int) RemindUtil.getDaySub(startTextView.getText().toString(), endTextView.getText().toString());
			// Zero, meaning the same start and end day, is allowed; only an end before the start
			// is refused.
			if (dayDiff < 0) {
				Toast.makeText(getApplicationContext(), "结束时间不能小于开始时间", Toast.LENGTH_SHORT).show();
			} else {
				remind.setDateStart(startTextView.getText().toString());
				remind.setDateEnd(endTextView.getText().toString());
				remind.setName(nameEditText.getText().toString());
				remind.setTime(timeTextView.getText().toString());
				remind.setType(remindType);
				remind.setRemindNum(remindNumList);
				Toast.makeText(getApplicationContext(), "添加成功", Toast.LENGTH_SHORT).show();
				remindList.add(0, remind);
				// One call per reminder time. The index i lets remindPush append ids to that
				// entry's own list, which is saved with them.
				for (int i = 0; i < remindNumList.size(); i++) {
					remindPush(remindNumList.get(i).getDay(), remindNumList.get(i).getDate(), dayDiff, i);
				}
				cacheHelper.saveObject("RemindList", remindList);
				Intent intent = new Intent(RemindAddActivity.this, RemindActivity.class);
				// Result code 102 reports an added reminder; the intent carries no extras.
				setResult(102, intent);
				finish();
			}
		}
	}

	/**
	 * 发送通知
	 * 
	 * @param day 天数
	 * @param date 提醒时间
	 * @param dayDiff 相差天数
	 * @param id 序号
	 */
	private void remindPush(int day, String date, int dayDiff, int id) {
		int num;
		// The dayDiff parameter hides the field, so the reduced count below stays local and each
		// call from initJudge starts from the same span. With day 1 the span is used as is: start
		// and end 7 days apart give 8 passes.
		if (day != 1) {
			// For day 3 and dayDiff 7, num is 1 and (7 - 1) / 3 is 2, so the loop below runs 3 times.
			num = dayDiff % day;
			dayDiff = (dayDiff - num) / day;
		}
		// 两个时间的推送时间差
		long temp = RemindUtil.TimeDifference(date);
		// 每次的通知时间
		for (int j = 0; j < dayDiff + 1; j++) {
			int nid = (int) (Math.random() * 1000);
			if (day == 0) {
				if (temp > 0) {
					// The id kept in the list is the id sent with the broadcast, a random draw
					// from 0 to 999.
					remindNumList.get(id).getList().add(nid);
					intentBroadcast(temp + (24L * 1000 * 3600 * j), nid);
				}
			} else {
				if (temp > 0) {
					remindNumList.get(id).getList().add(nid);
					// Pass j comes j intervals of day days after the first time.
					intentBroadcast(temp + 24L * 1000 * 3600 * j * day, nid);
				} else {
					remindNumList.get(id).getList().add(nid);
					// The time has passed today (temp is not positive), so the first one is
					// tomorrow: -1 h gives 23 h. Later passes take the branch above.
					temp = 24L * 1000 * 3600 + temp;
					intentBroadcast(temp, nid);
				}
			}
		}
	}

	/**
	 * 进行通知
	 * 
	 * @param time 通知的时间
	 * @param id
	 */
	private void intentBroadcast(long time, int id) {
		// Implicit broadcast on this custom action, carrying the id, the text and the time value:
		// TimeDifference's result plus whole days in milliseconds.
		Intent intent = new Intent("android.intent.action.MY_BROADCAST");
		intent.putExtra("id", id);
		intent.putExtra("content", "亲...该吃药了");
		intent.putExtra("time", time);
		sendBroadcast(intent);
	}

	/**
	 * 更新日期
	 */
	private void updateDisplay(TextView textView) {
		// Builds the date from the shared fields with no zero padding and a trailing space, so
		// month index 2 and day 5 end in "-3-5 ".
		textView.setText(new StringBuilder().append(mYear).append("-").append((mMonth + 1)).append("-").append(mDay)
				.append(" "));
	}

	// 添加事件监听
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			// onClick sets type just before showing the dialog, so it selects the field that was
			// tapped.
			if (type == 0) {// 更新start
				updateDisplay(startTextView);
			} else {// 更新end
				updateDisplay(endTextView);
			}
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog td = null;
		switch (id) {
		case DATE_DIALOG_ID:
			// Built from the shared date fields; because the dialog is kept after it is first
			// created, later openings show the picker's own last date, not these fields.
			td = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
			break;
		case TIME_DIALOG_ID:
			td = new TimePickerDialog(this, mTimeSetListener, 0, 0, true);
		}
		return td;
	}

	/**
	 * 时间
	 */
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// Hour and minute are written without padding and with a trailing space, so 8:05 shows
			// as "8:5 ".
			timeTextView.setText(new StringBuilder().append(hourOfDay).append(":").append(minute).append(" "));
		}
	};

	/**
	 * 点击事件的回调
	 */
	@Override
	public void dialogOnclick(int day, int number) {
		dayTextView.setText("每" + day + "天/" + number + "次");
		remind.setDay(day);
		remind.setNumber(number);
		// Times chosen before are dropped: the list is rebuilt with one 00:00 entry per count, and
		// for 3 the time text becomes "00:00,00:00,00:00".
		remindNumList.clear();
		for (int i = 0; i < number; i++) {
			RemindNum remindNum = new RemindNum();
			remindNum.setDate("00:00");
			// Every entry's day is 1 whatever interval was chosen, and remindPush spaces
			// notifications by this per-entry value.
			remindNum.setDay(1);
			remindNumList.add(remindNum);
			if (i == 0) {
				timeTextView.setText("00:00");
			} else {
				timeTextView.setText(timeTextView.getText().toString() + ",00:00");
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 101:
			if (data != null) {
				// Any result that carries data is taken without checking resultCode. The returned
				// list replaces the current one and its size becomes the count, so with interval
				// 1, times 08:00 and 20:00 give "每1天/2次" and "08:00,20:00".
				remindNumList = (List<RemindNum>) data.getExtras().getSerializable("listString101");
				dayTextView.setText("每" + remind.getDay() + "天/" + remindNumList.size() + "次");
				remind.setNumber(remindNumList.size());
				for (int i = 0; i < remindNumList.size(); i++) {
					if (i == 0) {
						timeTextView.setText(remindNumList.get(i).getDate());
					} else {
						timeTextView.setText(timeTextView.getText().toString() + "," + remindNumList.get(i).getDate());
					}
				}
			}
			break;
		default:
			break;
		}
	}
}
