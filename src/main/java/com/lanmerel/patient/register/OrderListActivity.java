/*
 * Shows the user's orders on two tabs. A single RegisterTickets request runs at start, and its
 * reply arrives as what 407 and is split by appointmentStatus into appointList and registerList.
 * The radio buttons swap both the adapter and shownList, so row positions always index the list
 * that is on screen. A row's cancel button opens OrderYeNoDialog. Confirming it comes back through
 * dialogOnclick into webServerCancel, and the reply arrives as what 408 and removes the row at
 * cancelPosition. A row's next button opens RegisterPayActivity, and postJson sends a payment
 * request whose charge is passed to Pingpp.
 */
package com.lanmerel.patient.register;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.activity.BaseActivity;
import cn.com.calrezo.patient.yanhuatalk.service.WebService;
import cn.com.calrezo.patient.yanhuatalk.utils.HttpUtil;
import cn.com.calrezo.patient.yanhuatalk.utils.ScreenUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.pingplusplus.android.Pingpp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class OrderListActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, OrderYeNoDialog.OrderYeNoListener {

	private ImageView backImageView;
	private TextView titleTextView;
	private RadioButton noRadioButton;
	private RadioButton yesRadioButton;
	private ListView listView;

	/**
	 * Replaced with a new instance on each tab switch, so notifyDataSetChanged reaches only the
	 * adapter of the tab on screen.
	 */
	private OrderListAdapter adapter;
	private ProgressDialog progressDialog;
	/**
	 * Both lists are filled only by the 407 reply and only appended to there. The shown list also
	 * shrinks on a successful cancel.
	 */
	private List<Order> appointList = new ArrayList<Order>();
	private List<Order> registerList = new ArrayList<Order>();
	/** The list of the tab shown, which the row buttons index. */
	private List<Order> shownList = appointList;
	/**
	 * Set in webServerCancel and read when the 408 reply arrives. Only one pending cancel is
	 * tracked, so a second cancel sent before the first reply overwrites it.
	 */
	private int cancelPosition;
	private OrderYeNoDialog choiceDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_list);
		initView();
		initData();
		initListener();
		HttpUtil.postLog(this, "MyOrderList");// 写入日志
	}

	private void initView() {
		backImageView = (ImageView) findViewById(R.id.iv_back);
		titleTextView = (TextView) findViewById(R.id.tv_title);
		noRadioButton = (RadioButton) findViewById(R.id.radio_no);
		yesRadioButton = (RadioButton) findViewById(R.id.radio_yes);
		listView = (ListView) findViewById(R.id.listView);
		progressDialog = new ProgressDialog(this);
	}

	private void initData() {
		// The screen opens on the appoint tab, which matches the initial value of shownList.
		adapter = new OrderListAdapter(this, appointList, listener);
		listView.setAdapter(adapter);
		titleTextView.setText("我的挂号");
		backImageView.setImageResource(R.drawable.back_word);
		addWebService();
	}

	private void initListener() {
		backImageView.setOnClickListener(this);
		noRadioButton.setOnClickListener(this);
		yesRadioButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}

	/**
	 * Both callbacks look up the position in the list of the tab shown.
	 */
	OrderListAdapter.OrderListListener listener = new OrderListAdapter.OrderListListener() {

		@Override
		protected void cancelOnClick(int position, View view) {
			// The dialog carries both the order id and the position, and hands them back through
			// dialogOnclick when the user confirms.
			orderYeNoView(shownList.get(position).getOrderId(), position);
		}

		@Override
		protected void nextOnClick(int position, View view) {
			Intent intent = new Intent(OrderListActivity.this,
					RegisterPayActivity.class);
			intent.putExtra("titleName", shownList.get(position)
					.getDeptName());
			intent.putExtra("doctorName", shownList.get(position)
					.getDoctorName());
			intent.putExtra("orderId", shownList.get(position).getOrderId());
			intent.putExtra("startTime", shownList.get(position)
					.getStartTime());
			intent.putExtra("type", shownList.get(position).getType());
			// Unlike the flow from NextRegisterActivity, "date" here holds dayTime and startTime
			// joined by a space, and "num" is the order's stored sumFee.
			intent.putExtra("date", shownList.get(position).getDayTime()
					+ " " + shownList.get(position).getStartTime());
			intent.putExtra("num", shownList.get(position).getSumFee());
			startActivity(intent);
		}
	};

	private void orderYeNoView(String oid, int position) {
		// A new dialog is built for each cancel. This activity is its click listener, so
		// confirming calls dialogOnclick.
		choiceDialog = new OrderYeNoDialog(this, R.style.myDialogTheme,
				position, oid);// 创建Dialog并设置样式主题
		choiceDialog.setDialogClickListener(this);
		choiceDialog.setCanceledOnTouchOutside(true);// 设置点击Dialog外部任意区域关闭Dialog
		choiceDialog.show();
		WindowManager.LayoutParams layoutParams = choiceDialog.getWindow().getAttributes();
		// The width is three quarters of the screen width, for example 1080 px gives 810.
		int width = (int) (ScreenUtil.getInstance(this).getWidth() * 0.75);
		layoutParams.width = width;
		layoutParams.gravity = Gravity.CENTER;
		// The changed width and gravity are applied after show(), once the dialog's window exists.
		choiceDialog.onWindowAttributesChanged(layoutParams);
	}

	private void webServerCancel(String oid, int position) {
		progressDialog.setMessage("正在加载...");
		// Touches outside cannot close the progress dialog while a cancel is pending. It closes
		// only when UIHandler gets a reply.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		cancelPosition = position;
		WebService.RegisterCancel(this, oid, UIHandler);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.radio_no:
			addColor(noRadioButton);
			shownList = appointList;
			// shownList and the adapter change together, so the row buttons index the same list
			// the adapter draws.
			adapter = new OrderListAdapter(OrderListActivity.this, appointList,
					listener);
			listView.setAdapter(adapter);
			break;
		case R.id.radio_yes:
			addColor(yesRadioButton);
			shownList = registerList;
			adapter = new OrderListAdapter(OrderListActivity.this,
					registerList, listener);
			listView.setAdapter(adapter);
			break;
		default:
			break;
		}
	}

	private void addColor(RadioButton button) {
		// Both buttons are reset to the normal color before the chosen one is highlighted, so only
		// one tab is marked at a time.
		noRadioButton.setTextColor(getResources().getColor(R.color.color_text));
		yesRadioButton
				.setTextColor(getResources().getColor(R.color.color_text));
		button.setTextColor(getResources().getColor(R.color.color_which));
	}

	private void addWebService() {
		progressDialog.setMessage("正在加载...");
		progressDialog.show();
		WebService.RegisterTickets(this, UIHandler);
	}

	/**
	 * Every reply dismisses the progress dialog first. what 407 carries the order list and what
	 * 408 the cancel result, each as a JSON string in msg.obj.
	 */
	private Handler UIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			switch (msg.what) {
			case 407:
				JSONObject object = JSON.parseObject(msg.obj.toString());
				int status = object.getInteger("status");
				if (status == 200) {
					String data = object.getString("data");
					List<Order> orders = JSON.parseArray(data, Order.class);
					for (int i = 0; i < orders.size(); i++) {
						// Any status other than "Appoint" goes to registerList.
						if (orders.get(i).getAppointmentStatus()
								.equals("Appoint")) {
							appointList.add(orders.get(i));
						} else {
							registerList.add(orders.get(i));
						}
					}
					// Only the adapter on screen is notified. The other list is shown when its tab
					// builds a new adapter.
					adapter.notifyDataSetChanged();
				}
				break;
			case 408:
				JSONObject object1 = JSON.parseObject(msg.obj.toString());
				int status1 = object1.getInteger("status");
				if (status1 == 200) {
					// Removes by index, so the shown list must still be in the order it had when
					// the dialog opened.
					shownList.remove(cancelPosition);
					adapter.notifyDataSetChanged();
				} else {
					showToast("取消失败");
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Tapping a row does nothing. Actions come only from the row buttons through listener.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void dialogOnclick(int position, String oid) {
		webServerCancel(oid, position);
	}

	/**
	 * Serializes the PaymentRequest with Gson, parses the result into an org.json object and POSTs
	 * it to url through Volley. A non-null response is passed as a string to Pingpp.createPayment.
	 */
	private void postJson(final String url, PaymentRequest paymentRequest)
			throws JSONException {
		progressDialog.setMessage("正在加载...");
		progressDialog.show();
		String json = new Gson().toJson(paymentRequest);
		org.json.JSONObject jsonObject = new org.json.JSONObject(json);
		JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
                new Response.Listener<org.json.JSONObject>() {
				@Override
				public void onResponse(org.json.JSONObject jsonObject) {
                    progressDialog.dismiss();
					if (jsonObject == null) {
						PaymentRequest.showMsg(OrderListActivity.this,
								"请求出错", "请检查URL", "URL无法获取charge");
						return;
					}
					Pingpp.createPayment(OrderListActivity.this,
							jsonObject.toString());
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					PaymentRequest.showMsg(OrderListActivity.this, "请求出错",
							"请检查网络", error.getMessage());
				}
			});
		// The request goes on the app's shared request queue, and the response listeners dismiss
		// the progress dialog or show the error.
		app.getRequestQueue().add(jsonRequest);
	}

}
