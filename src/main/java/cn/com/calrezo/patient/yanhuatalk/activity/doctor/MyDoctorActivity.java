/*
 * Shows the patient's family doctor, their service package, or a prompt to sign up, depending on
 * the logged-in user's sign and package flags. The work is split with MyDoctorImpl. That object
 * receives every click and list-item click and is passed as the listener for each network request.
 * This activity supplies views, dialogs and actions through the MyDoctorView methods. getDetails
 * asks the server for the user's profile, and the handler stores it as the current user. isFount
 * then chooses which requests to send and which of the list and the empty layout to show.
 */
package cn.com.calrezo.patient.yanhuatalk.activity.doctor;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.calrezo.patient.yanhuatalk.DocTalkApplication;
import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.activity.BaseActivity;
import cn.com.calrezo.patient.yanhuatalk.activity.doctor.view.MyDoctorImpl;
import cn.com.calrezo.patient.yanhuatalk.activity.doctor.view.MyDoctorView;
import cn.com.calrezo.patient.yanhuatalk.domain.CurrentUser;
import cn.com.calrezo.patient.yanhuatalk.domain.HomeMessageEvent;
import cn.com.calrezo.patient.yanhuatalk.service.WebService;
import cn.com.calrezo.patient.yanhuatalk.utils.Constant;
import cn.com.calrezo.patient.yanhuatalk.utils.HttpUtil;
import cn.com.calrezo.patient.yanhuatalk.utils.SPUtil;
import cn.com.calrezo.patient.yanhuatalk.utils.volley.StringRequest;

import com.alibaba.fastjson.JSON;
import com.android.volley.RequestQueue;
import com.easemob.chat.EMContactManager;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class MyDoctorActivity extends BaseActivity implements MyDoctorView {

	private TextView titleTextView;
	private LinearLayout leftLayout;
	private RelativeLayout layout_no_data;
	private ListView listView;
	private ImageView imageView;
	private TextView doctorNameTextView;
	private TextView departmentsTextView;
	private TextView introductionTextView;
	private TextView nextTextView;
	private TextView timeTextView;
	private TextView rightTextView;
	private TextView tv_next_date;

	/**
	 * Captured once in onCreate. The handler parses the fresh profile into a local variable of the
	 * same name, so this field keeps the earlier instance, and that is the one addFriend reads.
	 */
	private CurrentUser currentUser;// 本地登录的用户

	private MyDoctorImpl myDoctor;

	RequestQueue mQueue;

	/**
	 * Assigned only in isFount's package branch. toPhone reads it, so toPhone must not run before
	 * that branch.
	 */
	private View addFooterView; // ListView上面的提示底部

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message code 170 carries the profile as JSON.
			case 170:
				CurrentUser currentUser = JSON.parseObject(msg.obj.toString(), CurrentUser.class);
				SharedPreferences spLoginUser = getSharedPreferences("LoginUserList", Context.MODE_PRIVATE);
				SharedPreferences.Editor editorLoginUser = spLoginUser.edit();
				// Stores the avatar under the chat id minus its first two characters. For example,
				// id "ab123" is stored under key "123". An id shorter than two characters would
				// throw here.
				editorLoginUser.putString(currentUser.getHuanxinId().substring(2, currentUser.getHuanxinId().length()), currentUser.getAvatar());
				editorLoginUser.commit();

				// The new user must be set before isFount runs, because isFount reads the sign and
				// package flags from WebService.
				WebService.setCurrentUser(currentUser);
				isFount();
				break;
			// Any other code skips the update and decides the layout from the user that WebService
			// already holds.
			default:
				isFount();
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_doctor);

		currentUser = WebService.getCurrentUser();

		myDoctor = new MyDoctorImpl(this, this);

		myDoctor.onCreate();

		// Opening this screen clears the stored home-message flag and posts an event carrying 0 on
		// the default bus.
		SPUtil.put(Constant.HOME_MESSAGE, false, this);
		EventBus.getDefault().post(new HomeMessageEvent(0));
	}

	@Override
	public void initView() {
		titleTextView = (TextView) findViewById(R.id.tv_title);
		tv_next_date = (TextView) findViewById(R.id.tv_next_date);
		listView = (ListView) findViewById(R.id.listView);
		leftLayout = (LinearLayout) findViewById(R.id.layout_left);
		doctorNameTextView = (TextView) findViewById(R.id.tv_doctor_name);
		departmentsTextView = (TextView) findViewById(R.id.tv_doctor_departments);
		introductionTextView = (TextView) findViewById(R.id.tv_introduction);
		layout_no_data = (RelativeLayout) findViewById(R.id.layout_no_data);
		nextTextView = (TextView) findViewById(R.id.tv_next);
		rightTextView = (TextView) findViewById(R.id.tv_right);
		timeTextView = (TextView) findViewById(R.id.tv_time);
		imageView = (ImageView) findViewById(R.id.imageView);
	}

	@Override
	public void initData() {
		titleTextView.setText("我的医生");
		rightTextView.setText("医生评价");
		rightTextView.setVisibility(View.VISIBLE);
	}

	@Override
	public void initListener() {
		// Every listener is the MyDoctorImpl instance, so the click logic lives there.
		leftLayout.setOnClickListener(myDoctor);
		nextTextView.setOnClickListener(myDoctor);
		tv_next_date.setOnClickListener(myDoctor);

		rightTextView.setOnClickListener(myDoctor);

		listView.setOnItemClickListener(myDoctor);
	}

	@Override
	public void backActivity() {
		finish();
	}

	@Override
	public void getDetails() {		
		// Within this activity, the dialog is dismissed only in isFount's branch for users with no
		// sign and no package.
		progressDialog().setMessage("正在加载...");
		progressDialog().show();
		WebService.getPersonInfo("patient", mQueue, this, DocTalkApplication.getInstance().getUserName(), handler);
	}

	@Override
	public void getToast(String msg) {
		showToast(msg);
	}

	@Override
	public ImageView getImageView() {
		return imageView;
	}

	@Override
	public TextView getDoctorName() {
		return doctorNameTextView;
	}

	@Override
	public TextView getDoctorDepartments() {
		return departmentsTextView;
	}

	@Override
	public TextView getIntroduction() {
		return introductionTextView;
	}

	@Override
	public TextView getNext() {
		return nextTextView;
	}

	@Override
	public TextView getTime() {
		return timeTextView;
	}

	@Override
	public ListView getList() {
		return listView;
	}

	@Override
	public void addFriend(final String id, final ProgressDialog progressDialog) {

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("src_pat", DocTalkApplication.getInstance().getUserName());
		map.put("obj_doc", id);
		MobclickAgent.onEvent(this, "add_friend",map);
		new Thread(new Runnable() {
			public void run() {

				try {
					String name;
					// An empty or null name falls back to the chat id minus its first two
					// characters. For example, id "ab123" with no name gives a greeting ending in
					// "123".
					if ("".equals(currentUser.getName()) || currentUser.getName() == null) {
						name = "您好，我是" + currentUser.getHuanxinId().substring(2);
					} else {
						name = "您好，我是" + currentUser.getName();
					}

					EMContactManager.getInstance().addContact(id, name);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							progressDialog.dismiss();
							Toast.makeText(getApplicationContext(), "发送请求成功,等待对方验证", Toast.LENGTH_SHORT).show();
						}
					});
				} catch (final Exception e) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							progressDialog.dismiss();
							Toast.makeText(getApplicationContext(), "请求添加好友失败:" + e.getMessage(), Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}

	@Override
	public void toPhone(String phone) {
		// Fills the footer that isFount added with the sign-up hotline, and sends taps on its
		// phone view to MyDoctorImpl.
		TextView contentTextView = (TextView) addFooterView.findViewById(R.id.tv_content);
		contentTextView.setText("还差一步，即可拥有您的专属家庭医生，\n赶快去签约吧。签约热线：" + phone);
		TextView nextPhoneTextView = (TextView) addFooterView.findViewById(R.id.tv_next_phone);
		nextPhoneTextView.setOnClickListener(myDoctor);
	}

	@Override
	public ProgressDialog progressDialog() {
		return pd;
	}

	private void isFount() {
		// Branch order matters. A signed user takes this branch even with a package, so the second
		// branch reduces to "no package" and the third sees only unsigned users with a package.
		// For example, sign false and pack true goes to the third branch.
		if (WebService.getCurrentUser().isHasSign()) {
			StringRequest request = HttpUtil.getMyDoctorDetails(myDoctor.listener);
			app.addRequestQueue(1001, request, this);
			layout_no_data.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
		} else if (!WebService.getCurrentUser().isHasPack() && !WebService.getCurrentUser().isHasSign()) {
			progressDialog().dismiss();
			layout_no_data.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else if (WebService.getCurrentUser().isHasPack()) {
			layout_no_data.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);

			// Package users get a header and a footer on the list. Then the package and the tips
			// (argument 8) are requested under codes 1002 and 1003, both answered through
			// MyDoctorImpl's listener.
			addFooterView = LayoutInflater.from(this).inflate(R.layout.item_whether_phone, null);
			listView.addFooterView(addFooterView);

			View view = LayoutInflater.from(this).inflate(R.layout.item_whether_header, null);
			listView.addHeaderView(view);

			StringRequest request = HttpUtil.getMyPackage(myDoctor.listener);
			app.addRequestQueue(1002, request, this);

			StringRequest request2 = HttpUtil.getTipsFromJingmei(myDoctor.listener, 8);
			app.addRequestQueue(1003, request2, this);
		}
	}

}
