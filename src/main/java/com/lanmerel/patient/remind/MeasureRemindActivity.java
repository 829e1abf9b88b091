/*
 * Builds one measurement reminder from a form and saves it. onCreate reads the starting type code
 * from the launching intent, fills the date, time and a one-day lead with the current moment, and
 * loads the cached reminder list under "RemindList". The date and time pickers, the lead-day
 * dialog and the measurement-type action sheet each write back into the shared fields and labels.
 * Tapping the right header button checks the labels, copies them into the single remind object,
 * puts it at the head of the list, saves the list, broadcasts its timing and finishes with result
 * code 102.
 */
package com.lanmerel.patient.remind;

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
import cn.com.calrezo.patient.yanhuatalk.utils.HttpUtil;
import cn.com.calrezo.patient.yanhuatalk.utils.RemindUtil;
import cn.com.calrezo.patient.yanhuatalk.utils.ScreenUtil;
import cn.com.calrezo.patient.yanhuatalk.widget.dialog.RemindFurtherInDayDialog;

import com.baoyz.actionsheet.ActionSheet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * The activity is its own click, lead-day dialog and action-sheet listener, so every callback
 * lands on the fields below.
 */
public class MeasureRemindActivity extends BaseActivity implements View.OnClickListener, RemindFurtherInDayDialog.RemindFurtherInListener, ActionSheet.ActionSheetListener{
	private RelativeLayout backRelativeLayout;
	private RelativeLayout rightRelativeLayout;
	private LinearLayout startLinearLayout;
	private LinearLayout layout_hospital;
	private LinearLayout layout_type;
	private LinearLayout timeSettingLinearLayout;
	private TextView contentTextView;
	private TextView rightTextView;
	private TextView startTextView;
	private TextView tv_type;
	private TextView timeSettingTextView;
	private ImageView rightImage;
	private EditText nameEditText;
	private EditText contentEditText;
	private TextView timeTextView;
	private LinearLayout timeLayout;
	/**时间和日期Dialog**/
    static final int DATE_DIALOG_ID = 0;
    static final int TIME_DIALOG_ID = 1;
    /**
     * Picked date and time; mMonth is zero-based as Calendar and DatePickerDialog give it, so
     * every display adds one, e.g. mMonth 4 shows as 5.
     */
    private int mYear;  
    private int mMonth;   
    private int mDay;  
    private int mHour;
    private int mMinute;
    /**
     * The one reminder being edited; the form callbacks write into it and initJudge stores this
     * same object into the list.
     */
    private Remind remind = new Remind();
    /**
     * Starts empty and is replaced by the cached list when one is read; a new reminder is inserted
     * at index 0 before saving.
     */
    private List<Remind> remindList = new ArrayList<Remind>();
    private CacheHelper<List<Remind>> cacheHelper = new CacheHelper<List<Remind>>();
    /**
     * Type code stored on the reminder; the intent extra "type" (default 1) sets it first and a
     * choice in the action sheet overwrites it.
     */
    private int remindType;
    private RemindFurtherInDayDialog inDayDialog;
    /**
     * Labels for the action sheet; each label's index is what onOtherButtonClick maps to a type
     * code, so reordering them changes which code each label saves.
     */
    private String[] measureType = new String[]{"血压", "血糖", "呼吸", "体温", "饮食", "BMI"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_measure_remind);
		//根据跳转方式获取提醒类型
		remindType = getIntent().getIntExtra("type", 1);
		// initView must run first because initData and initListener use the views it looks up.
		initView();
		initData();
		initListener();
	}
	
	private void initView() {
		backRelativeLayout = (RelativeLayout) findViewById(R.id.layout_back);
		rightRelativeLayout = (RelativeLayout) findViewById(R.id.layout_right);
		rightImage = (ImageView) findViewById(R.id.iv_right);
		startLinearLayout = (LinearLayout) findViewById(R.id.layout_start);
		layout_hospital = (LinearLayout) findViewById(R.id.layout_hospital);
		layout_type = (LinearLayout) findViewById(R.id.layout_type);
		timeSettingLinearLayout = (LinearLayout) findViewById(R.id.layout_setting_time);
		nameEditText = (EditText) findViewById(R.id.et_name);
		contentEditText = (EditText) findViewById(R.id.et_content);
		contentTextView = (TextView) findViewById(R.id.tv_content);
		rightTextView = (TextView) findViewById(R.id.tv_right);
		startTextView = (TextView) findViewById(R.id.tv_start);
		tv_type = (TextView) findViewById(R.id.tv_type);
		timeSettingTextView = (TextView) findViewById(R.id.tv_setting_time);
		timeTextView = (TextView) findViewById(R.id.tv_time);
		timeLayout = (LinearLayout) findViewById(R.id.layout_time);
		//若是测量提醒 遂将复诊入院的layout隐藏掉
		layout_hospital.setVisibility(View.GONE);
	}
	
	private void initData() {
		rightTextView.setVisibility(View.VISIBLE);
		rightImage.setVisibility(View.GONE);
    	contentTextView.setText("添加测量提醒");
    	// 获取当前的年、月、日、小时、分钟
	    final Calendar c = Calendar.getInstance();
	    mYear = c.get(Calendar.YEAR);
	    mMonth = c.get(Calendar.MONTH);
	    mDay = c.get(Calendar.DAY_OF_MONTH);
	    mHour = c.get(Calendar.HOUR_OF_DAY);
	    mMinute = c.get(Calendar.MINUTE);
	    //显示日期
	    startTextView.setText(mYear + "-" + (mMonth + 1) + "-" + mDay);
	    //显示时间
	    timeTextView.setText(String.format("%02d:%02d", mHour, mMinute));

	    //设置提醒时间
	    timeSettingTextView.setText("提前1天提醒");
		// Defaults match the one-day label: time "1" is the lead in days that remindPush later
		// parses with Integer.valueOf, and content is overwritten by the content box on submit.
		remind.setDay(1);
		remind.setNumber(1);
		remind.setContent("无");
		remind.setTime("1");
		
		// The list is replaced only when the cache hands back a non-null list; otherwise the empty
		// field list stays and a save writes a one-item list.
		cacheHelper.openObject("RemindList", new CacheHelper.CacheListener<List<Remind>>() {
			@Override
			public void onRead(List<Remind> list) {
				if(list != null) {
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
	    layout_type.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.layout_right:
			// The log tag is posted before validation, so it is sent even when a check below
			// fails.
			HttpUtil.postLog(this, "TestNotification");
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
		case R.id.layout_type:
			// The library's iOS7 action-sheet style is set as the activity theme just before the
			// sheet is built.
			setTheme(com.baoyz.actionsheet.R.style.ActionSheetStyleiOS7);
			ActionSheet.createBuilder(MeasureRemindActivity.this,getSupportFragmentManager())  
			.setCancelButtonTitle("取消")
			.setOtherButtonTitles(measureType)
			.setCancelableOnTouchOutside(true).setListener(this).show();
			break;
		}
	}
	
	 /**
     * 提醒提前天数
     */
    private void remindNumView() {
    	// The dialog starts from remind.getDay(); dialogInOnclick changes the reminder's time, not
    	// its day, so this starting value stays at the 1 set in initData.
    	inDayDialog = new RemindFurtherInDayDialog(this,R.style.myDialogTheme, remind.getDay());
    	inDayDialog.setDialogClickLisenter(this);
    	inDayDialog.setCanceledOnTouchOutside(true);
    	inDayDialog.show();
    	// Width is applied after show(): 0.75 of the screen width, e.g. 1080 px gives 810 px,
    	// centred.
    	WindowManager.LayoutParams params = inDayDialog.getWindow().getAttributes();
		int width = (int) (ScreenUtil.getInstance(this).getWidth()*0.75);
		params.width  = width;
		params.gravity = Gravity.CENTER;
    	inDayDialog.onWindowAttributesChanged(params);
    }

    /**
     * 判断是否可以提交
     */
	private void initJudge() {
		// The start and lead labels are filled in initData, so these two checks pass unless their
		// text is emptied; the type label stays empty until the action sheet is used, so its check
		// is what stops a submit without a type.
		if(startTextView.getText().toString().trim().length() == 0) {
			Toast.makeText(getApplicationContext(), "请选择开始时间", Toast.LENGTH_SHORT).show();
		} else if (timeSettingTextView.getText().toString().trim().length() == 0) {
			Toast.makeText(getApplicationContext(), "请选择提醒时间", Toast.LENGTH_SHORT).show();
		} else if (tv_type.getText().toString().trim().length() == 0) {
			Toast.makeText(getApplicationContext(), "请选择测量类型", Toast.LENGTH_SHORT).show();
		} else {
			// Start and end both get the date label, a space and the HH:mm time label.
			remind.setDateStart(startTextView.getText().toString() + " " + timeTextView.getText().toString());
			remind.setDateEnd(startTextView.getText().toString() + " " + timeTextView.getText().toString());
			remind.setName(nameEditText.getText().toString());
			remind.setType(remindType);
			remind.setContent(contentEditText.getText().toString().trim());
			Toast.makeText(getApplicationContext(), "添加成功", Toast.LENGTH_SHORT).show();
			// The new reminder goes first; its id is the id of its notification.
			remind.setId((int) (Math.random() * 1000));
			remindList.add(0, remind);
			cacheHelper.saveObject("RemindList", remindList);
			// remindPush reads the start string and id, so it must run after both are set above.
			remindPush(Integer.valueOf(remind.getTime()));
			//跳转至提醒列表
			Intent intent = new Intent(this,RemindActivity.class);
			// Result code 102 goes back to the caller with an intent naming RemindActivity, then
			// the form closes.
			setResult(102, intent);
			finish();
		}
	}
	
	private void remindPush(int date) {
		// The lead in days is turned into milliseconds and subtracted from the value
		// RemindUtil.TimeDifferenceFurther returns for the start string, e.g. a 2-day lead
		// subtracts 172,800,000.
		long temp = RemindUtil.TimeDifferenceFurther(remind.getDateStart());
		// The id is the reminder's own, a random int from 0 to 999.
		intentBroadcast(temp - (date * 24 * 1000 * 3600), remind.getId());
	}
	
	private void intentBroadcast(long time, int id) {
		// Receivers of this action get the reminder id, a message built from the type label as it
		// reads at send time, and the computed time.
		Intent intent = new Intent("android.intent.action.MY_BROADCAST");
		intent.putExtra("id", id);
		intent.putExtra("content", "亲，您有新的" + tv_type.getText() + "测量提醒..");
		intent.putExtra("time", time);
		sendBroadcast(intent);
	}

	  /**
     * 更新text中的日期
     */
    private void updateDisplay(TextView textView) {  
    	// The day is followed by a trailing space, which initData's format does not add.
    	textView.setText(new StringBuilder().append(mYear).append("-").append(mMonth + 1).append("-").append(mDay).append(" "));
    }  

    @Override  
    protected Dialog onCreateDialog(int id) {
    	// Unknown ids return null; showDialog creates each id's dialog once and reuses it, so the
    	// pickers are seeded from the fields only at first creation.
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

    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {  
    	 public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
             // Stored so the next submit and a newly built picker use the chosen date, then the
             // date label is redrawn.
             mYear = year;  
    		 mMonth = monthOfYear;  
             mDay = dayOfMonth;
             updateDisplay(startTextView);
         }  
    };
    
    private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {  
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) { 
       	 	mMinute= minute;
            mHour = hourOfDay; 
            // Zero-padded 24-hour text, e.g. hour 9, minute 5 gives "09:05".
            timeTextView.setText(String.format("%02d:%02d", hourOfDay, minute));
        }  
    };

	@Override
	public void dialogInOnclick(int day) {
		// Label and reminder time both take the chosen day count; remindPush parses the time back
		// to an int.
		timeSettingTextView.setText("提前" + day  + "天提醒");
		remind.setTime(day + "");
	}

	/**
	 * Nothing happens on close; cancelling leaves the type code and label as they were.
	 */
	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
		
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// Maps the sheet index to a type code, e.g. index 1 gives 5.
		switch(index) {
		case 0:
			remindType = 3;
			break;
		case 1:
			remindType = 5;
			break;
		case 2:
			remindType = 6;
			break;
		case 3:
			remindType = 7;
			break;
		case 4:
			remindType = 8;
			break;
		case 5:
			remindType = 9;
			break;
		}
		// Showing the chosen label is also what lets the type check in initJudge pass.
		tv_type.setText(measureType[index]);
	}
}
