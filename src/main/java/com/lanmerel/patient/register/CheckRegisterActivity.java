/*
 * Shows the current user's name, ID number and treatment card number, with a title-bar action that
 * opens RelateRegisterActivity. onCreate sets up the views, the title and the click handling once.
 * The three fields are filled in onResume instead, so they are read again from
 * WebService.getCurrentUser() each time the screen returns to the front, for example after coming
 * back from RelateRegisterActivity.
 */
package com.lanmerel.patient.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.activity.BaseActivity;
import cn.com.calrezo.patient.yanhuatalk.service.WebService;

public class CheckRegisterActivity extends BaseActivity implements View.OnClickListener {

	private ImageView backImageView;
	private TextView titleTextView;
	private TextView rightTextView;
	
	private TextView nameEditText;
	private TextView cardEditText;
	private TextView treatCardEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_check);
		initView();
		initData();
		initListener();
	}

	private void initView() {
		backImageView = (ImageView) findViewById(R.id.iv_back);
		titleTextView = (TextView) findViewById(R.id.tv_title);
		rightTextView = (TextView) findViewById(R.id.tv_right);
		nameEditText = (TextView) findViewById(R.id.et_name);
		cardEditText = (TextView) findViewById(R.id.et_card);
		treatCardEditText = (TextView) findViewById(R.id.et_treat_card);
	}

	private void initData() {
		titleTextView.setText("我的就诊卡");
		backImageView.setImageResource(R.drawable.back_word);
		rightTextView.setText("修改");
	}

	
	private void initListener() {
		backImageView.setOnClickListener(this);
		rightTextView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the back icon and the title-bar action get this listener in initListener, so any
		// other id falls through to default and does nothing.
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_right:
			startActivity(new Intent(this,RelateRegisterActivity.class));
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		// Appending "" turns each value into a String, so a null value shows as the text "null".
		nameEditText.setText(WebService.getCurrentUser().getName()+"");
		cardEditText.setText(WebService.getCurrentUser().getIdNum()+"");
		treatCardEditText.setText(WebService.getCurrentUser().getTreatCardId()+"");
		super.onResume();
	}
	

}
