/*
 * Shows one stored reminder, received as a serialized extra, and lets the user delete it after a
 * confirmation. The lines shown depend on the reminder's type: 1 shows medicine, dose, time and
 * date range, 2 a place with days ahead, date and note, 5 only the date, and any other type days
 * ahead, date and note. Deleting cancels the reminder's notifications. It then returns result 101
 * with the incoming "delete" value passed back as "delete101".
 */
package com.lanmerel.patient.remind;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.activity.BaseActivity;
import cn.com.calrezo.patient.yanhuatalk.domain.Remind;
import cn.com.calrezo.patient.yanhuatalk.domain.RemindNum;
import cn.com.calrezo.patient.yanhuatalk.utils.NotificationServiceUtil;

/**
 * 提醒详情
 */
public class RemindDetailActivity extends BaseActivity implements View.OnClickListener {
	// 返回
	private RelativeLayout backRelativeLayout;
	// 标题
	private TextView contentTextView;
	// 保存
	private RelativeLayout rightRelativeLayout;

	// 药品名称
	private TextView nameTextView;
	// 用量
	private TextView numTextView;
	// 时间
	private TextView timeTextView;
	// 日期时间
	private TextView dateTextView;
	// 删除
	private TextView deleteTextView;
	// 内容提示
	private TextView contentNameTextView;
	/**
	 * Read from the "RemindDetail" extra; when null, initData fills nothing and delete just closes
	 * the screen.
	 */
	private Remind remind;
	/**
	 * Read from the "delete" extra, 0 when absent, and only passed back unchanged as "delete101"
	 * on delete.
	 */
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remind_detail);
		remind = (Remind) getIntent().getExtras().getSerializable("RemindDetail");
		type = getIntent().getIntExtra("delete", 0);
		initView();
		initData();
		initListener();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		backRelativeLayout = (RelativeLayout) findViewById(R.id.layout_back);
		rightRelativeLayout = (RelativeLayout) findViewById(R.id.layout_right);
		contentTextView = (TextView) findViewById(R.id.tv_content);
		nameTextView = (TextView) findViewById(R.id.tv_name);
		numTextView = (TextView) findViewById(R.id.tv_num);
		timeTextView = (TextView) findViewById(R.id.tv_time);
		dateTextView = (TextView) findViewById(R.id.tv_date);
		deleteTextView = (TextView) findViewById(R.id.tv_delete);
		contentNameTextView = (TextView) findViewById(R.id.tv_content_name);
	}

	/**
	 * 加载data
	 */
	private void initData() {
		// INVISIBLE rather than GONE, so the hidden right-hand slot still takes its space in the
		// title bar.
		rightRelativeLayout.setVisibility(View.INVISIBLE);
		contentTextView.setText("提醒详情");
		if (remind != null) {
			// Each branch fills the lines for its type and hides the rest; type 2 uses the name
			// for the place and the time as days in advance.
			if (remind.getType() == 1) {
				nameTextView.setText("药名：" + remind.getName());
				// Dose line: day 1 and number 2 give "用量：每1天/2次".
				numTextView.setText("用量：" + "每" + remind.getDay() + "天/" + remind.getNumber() + "次");
				timeTextView.setText("时间：" + remind.getTime());
				dateTextView.setText("提醒时间：" + remind.getDateStart() + "~" + remind.getDateEnd());
				contentNameTextView.setVisibility(View.GONE);
			} else if (remind.getType() == 2) {
				nameTextView.setText("提醒地点：" + remind.getName());
				timeTextView.setText("设置：提前" + remind.getTime() + "天");
				dateTextView.setText("提醒日期：" + remind.getDateStart());
				contentNameTextView.setText("备注说明：" + remind.getContent());
				contentNameTextView.setVisibility(View.VISIBLE);
				numTextView.setVisibility(View.GONE);
			} else if (remind.getType() == 3) {
				timeTextView.setText("设置：提前" + remind.getTime() + "天");
				dateTextView.setText("提醒日期：" + remind.getDateStart());
				contentNameTextView.setText("备注说明：" + remind.getContent());
				contentNameTextView.setVisibility(View.VISIBLE);
				nameTextView.setVisibility(View.GONE);
				numTextView.setVisibility(View.GONE);
			} else if (remind.getType() == 5) {
				dateTextView.setText("提醒日期：" + remind.getDateStart());
				timeTextView.setVisibility(View.GONE);
				nameTextView.setVisibility(View.GONE);
				numTextView.setVisibility(View.GONE);
				contentNameTextView.setVisibility(View.GONE);
			} else {
				timeTextView.setText("设置：提前" + remind.getTime() + "天");
				dateTextView.setText("提醒日期：" + remind.getDateStart());
				contentNameTextView.setText("备注说明：" + remind.getContent());
				contentNameTextView.setVisibility(View.VISIBLE);
				nameTextView.setVisibility(View.GONE);
				numTextView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 初始化监听事件
	 */
	private void initListener() {
		backRelativeLayout.setOnClickListener(this);
		deleteTextView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:// 返回
			finish();
			break;
		case R.id.tv_delete:// 删除
			// With no reminder there is nothing to cancel, so the button only closes the screen.
			if (remind == null) {
				finish();
			} else {
				if (remind != null) {
					DeleteDialog();
				}
			}
			break;
		default:
			break;
		}
	}

	private void DeleteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("是否删除？");
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancels the notification by the reminder id, and a medication reminder's daily
				// ones by the ids kept with its times, before reporting back. This screen does not
				// touch the cached reminder list.
				NotificationServiceUtil.cancleNotification(RemindDetailActivity.this, remind.getId());
				if (remind.getRemindNum() != null) {
					for (RemindNum remindNum : remind.getRemindNum()) {
						for (int id : remindNum.getList()) {
							NotificationServiceUtil.cancleNotification(RemindDetailActivity.this, id);
						}
					}
				}
				// setResult only hands this intent back to the caller, so the class named in it is
				// not started.
				Intent intent = new Intent(RemindDetailActivity.this, RemindAddActivity.class);
				intent.putExtra("delete101", type);
				setResult(101, intent);
				finish();
			}
		});
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

}
