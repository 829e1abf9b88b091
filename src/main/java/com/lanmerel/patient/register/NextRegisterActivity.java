/*
 * onCreate reads the department and doctor names and ids from the intent, along with Serializable
 * Treats and TreatPeriod extras. initView then sends the lock request through nextRegisterPost,
 * and the reply arrives in UIHandler as what 404. On status 200, UIHandler stores orderId and
 * starts the 30-second TimeCount. Tapping next sends RegisterAppoint with that orderId through the
 * app's request queue under code 1001. A status-200 reply there posts an event, opens
 * RegisterPayActivity with the order details and the summed fee, and finishes this screen.
 */
package com.lanmerel.patient.register;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.calrezo.patient.yanhuatalk.DocTalkApplication;
import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.activity.BaseActivity;
import cn.com.calrezo.patient.yanhuatalk.service.WebService;
import cn.com.calrezo.patient.yanhuatalk.utils.HttpUtil;
import cn.com.calrezo.patient.yanhuatalk.utils.volley.RequestListener;
import cn.com.calrezo.patient.yanhuatalk.utils.volley.StringRequest;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import de.greenrobot.event.EventBus;

import org.json.JSONException;

/**
 * Locks a registration slot as soon as it opens and gives the user 30 seconds to confirm. The slot
 * is released through finshRegisterPeriod on the back icon, the Back key and on timeout; leaving
 * the screen stops the countdown.
 */
public class NextRegisterActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView backImageView;
	private TextView titleTextView;

	private TextView departmentTextView;
	private TextView doctorTextView;
	private TextView orderTextView;
	private TextView typeTextView;
	private TextView timeTextView;
	private TextView timeCountTextView;
	private TextView nextTextView;

	private String titleName;
	private String doctorName;
	/**
	 * Stays null until the lock reply succeeds. Until then the next button does nothing, and
	 * releasing the slot passes this null value.
	 */
	private String orderId;
	private String deptId;
	private String doctorsId;
	private Treats treats;
	private TreatPeriod treatPeriod;

	/**
	 * Built in initView but started only in UIHandler after a successful lock, so the countdown
	 * runs from the moment the slot is held.
	 */
	private TimeCount time;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_next_register);
		titleName = getIntent().getStringExtra("titleName");
		doctorsId = getIntent().getStringExtra("doctorsId");
		doctorName = getIntent().getStringExtra("doctorName");
		deptId = getIntent().getStringExtra("deptId");
		// initView calls nextRegisterPost, which reads both of these objects, so the caller has to
		// supply both extras.
		treatPeriod = (TreatPeriod) getIntent().getSerializableExtra(
				"TreatPeriod");
		treats = (Treats) getIntent().getSerializableExtra("Treats");
		initView();
		initData();
		initListener();
		HttpUtil.postLog(this, "LockOrder");// 写入日志
	}

	private void initView() {
		backImageView = (ImageView) findViewById(R.id.iv_back);
		titleTextView = (TextView) findViewById(R.id.tv_title);
		departmentTextView = (TextView) findViewById(R.id.tv_department);
		doctorTextView = (TextView) findViewById(R.id.tv_doctor);
		orderTextView = (TextView) findViewById(R.id.tv_order);
		typeTextView = (TextView) findViewById(R.id.tv_type);
		timeTextView = (TextView) findViewById(R.id.tv_time);
		timeCountTextView = (TextView) findViewById(R.id.tv_timeCount);
		nextTextView = (TextView) findViewById(R.id.tv_next);
		progressDialog = new ProgressDialog(this);
		// Runs for 30000 ms with a tick every 1000 ms. onTick shows millisUntilFinished / 1000
		// using integer division, so 29400 ms remaining shows as 29.
		time = new TimeCount(30000, 1000);
		// The lock request is sent only after progressDialog and time exist, because both
		// nextRegisterPost and UIHandler use them.
		nextRegisterPost();
	}

	private void initData() {
		titleTextView.setText("预约挂号");
		backImageView.setImageResource(R.drawable.back_word);
		// The labels are filled only when a TreatPeriod extra arrived. The order number label is
		// filled later by UIHandler.
		if (treatPeriod != null) {
			departmentTextView.setText("科       室：" + titleName);
			doctorTextView.setText("医       生：" + doctorName);
			timeTextView.setText("就诊日期：" + treats.getDate());
			typeTextView.setText("号       类：" + treats.getType());
		}
	}

	private void initListener() {
		backImageView.setOnClickListener(this);
		nextTextView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			time.cancel();
			WebService.finshRegisterPeriod(this, orderId);
			finish();
			break;
		case R.id.tv_next:
			if (orderId != null) {
				progressDialog.setMessage("正在加载...");
				progressDialog.show();
				StringRequest request = HttpUtil.RegisterAppoint(listener,
						WebService.getCurrentUser().getTreatCardId(), orderId);
				// The code 1001 comes back as what in the listener, which selects the case that
				// handles the reply.
				app.addRequestQueue(1001, request, this);
			}
			break;
		default:
			break;
		}
	}

	public RequestListener<String> listener = new RequestListener<String>() {

		@Override
		protected void onSuccess(int what, String response) {
			progressDialog.dismiss();
			switch (what) {
			case 1001:
				JSONObject object = (JSONObject) JSON.parse(response);
				int status = object.getInteger("status");
				String msg = object.getString("msg");
				if (status == 200) {
					String type1 = "1";
					// Posts the String "1" on the default EventBus, so any subscriber for String
					// events gets it.
					EventBus.getDefault().post(type1);
					Intent intent = new Intent(NextRegisterActivity.this,
							RegisterPayActivity.class);
					intent.putExtra("titleName", titleName);
					intent.putExtra("doctorName", doctorName);
					intent.putExtra("orderId", orderId);
					intent.putExtra("startTime", treatPeriod.getStartTime());
					intent.putExtra("type", treats.getType());
					intent.putExtra("date", treats.getDate());
					// The three fee strings are parsed and added as doubles, for example "10",
					// "5.5" and "0" give 15.5, which is sent as "15.5".
					intent.putExtra(
							"num",
							(Double.valueOf(treats.getFee())
									+ Double.valueOf(treats.getTreatFee()) + Double
										.valueOf(treats.getOtherFee())) + "");
					startActivity(intent);
					// Cancelling the timer before finishing keeps onFinish from later releasing
					// the slot that was just booked.
					time.cancel();
					finish();
				} else {
					showToast(msg);
				}
				break;
			}
		}

		@Override
		protected void onError(int what, int errorCode, String msg) {
			// Joins the request code and the message with no separator, so 1001 and "timeout" show
			// as "1001timeout".
			showToast(what + msg);
			progressDialog.dismiss();
		}
	};

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {
			// 计时完毕时触发
			WebService.finshRegisterPeriod(NextRegisterActivity.this, orderId);
			finish();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// 计时过程显示
			timeCountTextView.setText("请在 " + millisUntilFinished / 1000
					+ " 秒内确认预约");
		}
	}

	/**
	 * The handler is built on the main thread's Looper, because field initializers run in the
	 * constructor. Its 404 case expects msg.obj to hold the JSON reply to postRegisterPeriod,
	 * carrying status, msg and data with an orderId.
	 */
	private Handler UIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			switch (msg.what) {
			case 404:
				JSONObject object = JSON.parseObject(msg.obj.toString());
				int status = object.getInteger("status");
				String msgs = object.getString("msg");
				if (status == 200) {
					// The timer starts only on status 200. Every other status shows the server
					// message and closes the screen without a countdown.
					time.start();
					String da = object.getString("data");
					JSONObject boject = JSON.parseObject(da);
					orderId = boject.getString("orderId");
					orderTextView.setText("订 单 号：" + orderId);
				} else if (status == 401) {
					showToast(msgs);
					finish();
				} else {
					showToast(msgs);
					finish();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The Back key releases the slot and finishes the screen; other keys (volume, ...) do not.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Cancels the timer first so that onFinish does not release the slot a second time after
		// this release.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			time.cancel();
			WebService.finshRegisterPeriod(NextRegisterActivity.this, orderId);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	// 挂 号
	private void nextRegisterPost() {
		org.json.JSONObject object = new org.json.JSONObject();
		try {
			// substring(2) drops the first two characters of the stored user name to form
			// userCode.
			object.put("userCode", DocTalkApplication.getInstance()
					.getUserName().substring(2));
			object.put("deptId", deptId);
			object.put("doctorId", doctorsId);
			object.put("dayTime", treats.getDate());
			object.put("timeSlice", treats.getTimeSlice());
			object.put("type", treats.getType());
			object.put("startTime", treatPeriod.getStartTime());
			object.put("endTime", treatPeriod.getEndTime());
			object.put("sqno", treatPeriod.getId());
			object.put("fee", treats.getFee());
			object.put("treatFee", treats.getTreatFee());
			object.put("otherFee", treats.getOtherFee());
			// sumFee is the same three-fee total that later goes to RegisterPayActivity as "num",
			// sent here as a number.
			object.put("sumFee", Double.valueOf(treats.getFee())
					+ Double.valueOf(treats.getTreatFee())
					+ Double.valueOf(treats.getOtherFee()));
		} catch (JSONException e) {
			// If a put throws, the remaining fields are skipped and the partly filled object is
			// still sent below.
			e.printStackTrace();
		}

		progressDialog.setMessage("正在加载...");
		progressDialog.show();
		// The reply goes to UIHandler with what 404, which dismisses the progress dialog shown
		// above.
		WebService.postRegisterPeriod(this, object, UIHandler);
	}

}
