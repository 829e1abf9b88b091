/*
 * Shows one message's title and content, taken from the intent extras "TITLE" and "CONTENT", and
 * closes when the left header area is tapped.
 */
package cn.com.calrezo.patient.yanhuatalk.activity.doctor;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.activity.BaseActivity;
import cn.com.calrezo.patient.yanhuatalk.activity.InitView;

public class MessageDetailsActivity extends BaseActivity implements InitView,
		View.OnClickListener {

	private TextView titleTextView;
	private TextView contentTextView;
	private LinearLayout leftLayout;

	private String title;
	private String content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_details);

		title = getIntent().getStringExtra("TITLE");
		content = getIntent().getStringExtra("CONTENT");
		
		// initView must run before initData, which writes into the views that initView looks up.
		// The extras are read earlier so that initData has them.
		initView();
		initData();
		initListener();
	}

	@Override
	public void initView() {
		titleTextView = (TextView) findViewById(R.id.tv_title);
		contentTextView = (TextView) findViewById(R.id.tv_content);
		leftLayout = (LinearLayout) findViewById(R.id.layout_left);
	}

	@Override
	public void initData() {
		titleTextView.setText(title);
		contentTextView.setText(content);
	}

	@Override
	public void initListener() {
		leftLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The left header layout acts as a back button; any other id is ignored.
		case R.id.layout_left:
			finish();
			break;
		default:
			break;
		}
	}

}
