/*
 * Dialog-sized screen for editing a list of reminder times. It receives the list under listString
 * and the interval under RemindDay, shows one row per entry, and lets the user add or drop entries
 * and change a tapped entry's time. On confirm it returns the list under listString101 with result
 * 101. The adapter shares the same list, so each change is followed by notifyDataSetChanged, and
 * number tracks the count shown in numberTextView.
 */
package com.lanmerel.patient.remind;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.TextView;

import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.activity.BaseActivity;
import cn.com.calrezo.patient.yanhuatalk.adapter.RemindNumAdapter;
import cn.com.calrezo.patient.yanhuatalk.domain.RemindNum;
import cn.com.calrezo.patient.yanhuatalk.utils.RemindUtil;
import cn.com.calrezo.patient.yanhuatalk.utils.ScreenUtil;
import cn.com.calrezo.patient.yanhuatalk.widget.NoScrollerListView;
import cn.com.calrezo.patient.yanhuatalk.widget.dialog.SelectTimeDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RemindNumActivity extends BaseActivity implements OnClickListener, OnItemClickListener {

	/** 取消按钮 */
	private TextView cancelTextView;
	/** 确定按钮 */
	private TextView confirmTextView;
	/** 次数 */
	private TextView numberTextView;

	/** 减少数量 */
	private Button numberAddTeButton;
	/** 增加数量 */
	private Button numberSubtractTeButton;

	/** 提醒集合 */
	private List<RemindNum> remindNumList = new ArrayList<RemindNum>();

	/** 自定义的listview */
	private NoScrollerListView listView;
	/** 自定义的adapter */
	private RemindNumAdapter adapter;

	/** 每次最开始的提醒次数 */
	private int number = 1;

	/** listview点击的位置 */
	private int po = 0;
	/**
	 * Interval in days from the caller, default 1, passed on to the time dialog.
	 */
	private int day = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_remind);

		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Sizes this activity's own window to three quarters of the screen width and centres it.
		int width = (int) (ScreenUtil.getInstance(RemindNumActivity.this).getWidth() * 0.75);
		params.width = width;
		params.gravity = Gravity.CENTER;
		onWindowAttributesChanged(params);

		// The caller must put a serializable list under listString; its entries are edited here
		// and returned.
		remindNumList = (List<RemindNum>) getIntent().getExtras().getSerializable("listString");
		day = getIntent().getIntExtra("RemindDay", 1);
		// An empty list gets one default 00:00 entry, so the screen always shows at least one
		// time.
		if (remindNumList.size() == 0) {
			RemindNum remindNum = new RemindNum();
			remindNum.setDate("00:00");
			remindNum.setDay(1);
			remindNumList.add(remindNum);
		}

		// number starts equal to the list size.
		number = remindNumList.size();
		initView();
		initListener();
	}

	private void initView() {
		cancelTextView = (TextView) findViewById(R.id.tv_cancel);
		confirmTextView = (TextView) findViewById(R.id.tv_confirm);
		numberTextView = (TextView) findViewById(R.id.tv_number);

		numberAddTeButton = (Button) findViewById(R.id.but_number_add);
		numberSubtractTeButton = (Button) findViewById(R.id.but_number_subtract);

		listView = (NoScrollerListView) findViewById(R.id.listView);
		numberTextView.setText(" " + remindNumList.size() + " 次 ");

		adapter = new RemindNumAdapter(RemindNumActivity.this, remindNumList);
		listView.setAdapter(adapter);
	}

	private void initListener() {
		confirmTextView.setOnClickListener(this);
		cancelTextView.setOnClickListener(this);

		numberAddTeButton.setOnClickListener(this);
		numberSubtractTeButton.setOnClickListener(this);

		listView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Despite its id, this button adds: the count goes through arithmeticSubtract with mode 2
		// and a default 00:00 entry is appended.
		case R.id.but_number_subtract:// 添加按钮
			number = RemindUtil.arithmeticSubtract(2, number, numberTextView);
			RemindNum remindNum = new RemindNum();
			remindNum.setDate("00:00");
			remindNum.setDay(1);
			remindNumList.add(remindNum);
			adapter.notifyDataSetChanged();
			break;
		case R.id.but_number_add:// 减少按钮
			// The last remaining entry can't be removed.
			if (number == 1) {
				return;
			}
			// The returned count is used directly as the index to remove, so to drop the last
			// entry it must be the old count minus one.
			number = RemindUtil.arithmeticSubtract(1, number, numberTextView);
			remindNumList.remove(number);
			adapter.notifyDataSetChanged();
			break;
		case R.id.tv_cancel:// 取消
			finish();
			break;
		case R.id.tv_confirm:// 确定
			// setResult hands this intent back to the caller's onActivityResult; the named class
			// is not started.
			Intent intent = new Intent(RemindNumActivity.this, RemindAddActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("listString101", (Serializable) remindNumList);
			intent.putExtras(bundle);
			setResult(101, intent);
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// po remembers the tapped row so that onSure replaces that entry.
		po = position;
		showSelectTimeDialog();
	}

	private void showSelectTimeDialog() {
		SelectTimeDialog mSelectTimeDialog = new SelectTimeDialog(RemindNumActivity.this, day, new SelectTimeDialog.OnClickListeners() {
			@Override
			public boolean onSure(int hour, int minute, int setTimeType, int day) {
				// Pads both parts to two digits, so hour 9 and minute 5 give 09:05, the format
				// that showSelectTimeDialog splits apart.
				String result = String.format("%02d:%02d", hour, minute);
				RemindNum remindNum = new RemindNum();
				remindNum.setDay(day);
				remindNum.setDate(result);
				// The entry is replaced rather than edited and takes the day the dialog returns.
				remindNumList.set(po, remindNum);
				adapter.notifyDataSetChanged();
				return false;
			}

			@Override
			public boolean onCancel() {
				return false;
			}
		});
		// The tapped entry's HH:mm text presets the dialog, so a value without a colon would throw
		// here.
		String[] st = remindNumList.get(po).getDate().split(":");
		mSelectTimeDialog.show(Integer.valueOf(st[0]), Integer.valueOf(st[1]), 1);
	}

}
