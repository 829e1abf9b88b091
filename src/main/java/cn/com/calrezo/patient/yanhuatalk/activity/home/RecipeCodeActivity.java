/*
 * A screen that asks the patient to re-enter a password and holds a flag for whether that check
 * stays on. getBundleData logs the visit and loads the flag saved under "user_recipe_code", which
 * defaults to true, and findViewById copies it into the checkbox. Next sends an MD5 hash of the
 * typed password with the trimmed user name to WebService.postLogin. The reply comes back to
 * handler. On code 10 it either confirms a settings change or opens RecipeActivity, then saves the
 * flag and closes. On code 30 it reports that verification failed.
 */
package cn.com.calrezo.patient.yanhuatalk.activity.home;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.calrezo.patient.yanhuatalk.DocTalkApplication;
import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.fragment.home.HomeUtil;
import cn.com.calrezo.patient.yanhuatalk.fragment.home.RecipeActivity;
import cn.com.calrezo.patient.yanhuatalk.service.WebService;
import cn.com.calrezo.patient.yanhuatalk.utils.AppUtils;
import cn.com.calrezo.patient.yanhuatalk.utils.HttpUtil;
import cn.com.calrezo.patient.yanhuatalk.utils.SPUtil;

import com.android.volley.RequestQueue;
import com.lanmerel.patient.smartone.BaseFragmentActivity;

import java.util.HashMap;

public class RecipeCodeActivity extends BaseFragmentActivity implements View.OnClickListener{
	private LinearLayout leftLayout; //返回按钮
	private TextView titleTextView; //标题
	private EditText passwordEditText;
	private TextView nextTextView; //下一步
	private TextView switchTextView; //切换
	private CheckBox checkBox;
	/**
	 * Choice the user is editing. It is written back to preferences only on a successful
	 * verification (handler code 10), so toggling and then leaving discards the change.
	 */
	private boolean isCode;
	private RequestQueue mQueue;

	@Override
	protected int layoutId() {
		return R.layout.activity_recipe_code;
	}

	@Override
	protected void getBundleData() {
		HttpUtil.postLog(RecipeCodeActivity.this, "ReportValidate");
		isCode = (Boolean) SPUtil.get("user_recipe_code", true, RecipeCodeActivity.this);
	}

	@Override
	protected void findViewById() {
		leftLayout = (LinearLayout) $(R.id.layout_left);
		titleTextView = (TextView) $(R.id.tv_title);
		passwordEditText = (EditText) $(R.id.password);
		nextTextView = (TextView) $(R.id.tv_next);
		switchTextView = (TextView) $(R.id.tv_switch);
		checkBox = (CheckBox) $(R.id.iv_switch);
		checkBox.setChecked(isCode);
	}

	@Override
	protected void initViewData() {
		titleTextView.setText(getIntent().getStringExtra("TITLE"));
	}


	@Override
	protected void listener() {
		leftLayout.setOnClickListener(this);
		nextTextView.setOnClickListener(this);
		switchTextView.setOnClickListener(this);
		checkBox.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_left:
			finish();
			break;
		case R.id.tv_next: //下一步
			// An empty password is refused locally, and no request or progress dialog is started.
			if (TextUtils.isEmpty(passwordEditText.getText().toString())) {
				Toast.makeText(RecipeCodeActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
			}else {
				pd.setMessage("正在验证...");
				pd.show();
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("identity", "patient");
				// Drops the first two characters of the user name. For example "ab12345" is sent
				// as "12345". A name shorter than two characters would throw here.
				params.put("key", DocTalkApplication.getInstance().getUserName().substring(2));
				// Only the MD5 digest of the password is put in the request, not the typed text.
				params.put("password", AppUtils.md5(passwordEditText.getText().toString()));
				WebService.postLogin(mQueue, RecipeCodeActivity.this, params, handler);
			}
			break;
		case R.id.iv_switch:
			// Reads the checkbox state after the click has already toggled it.
			isCode=checkBox.isChecked();
			break;
		case R.id.tv_switch:
			// Flips the flag without touching the checkbox, so the box can show a different value
			// until it is clicked again.
			if (isCode) {
				isCode = false;
			}else {
				isCode = true;
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 处理handler信息的Handler类
	 * **/
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The progress dialog is closed first for every reply code, including ones with no
			// case.
			pd.dismiss();
			switch (msg.what) {
			case 10:
				// The TITLE extra picks the outcome: "验证设置" means the setting was being changed,
				// and any other title continues to RecipeActivity. This assumes the extra is
				// present.
				if (getIntent().getStringExtra("TITLE").equals("验证设置")) {
					HomeUtil.showToast("修改成功", RecipeCodeActivity.this);
				}else {
					startActivity(new Intent(RecipeCodeActivity.this, RecipeActivity.class));
				}
				// The flag is saved only here, after the server accepted the password.
				SPUtil.put("user_recipe_code", isCode, RecipeCodeActivity.this);
				finish();
				break;
				//验证登陆
			case 30:
				HomeUtil.showToast("验证失败", RecipeCodeActivity.this);
				break;
			default:
				break;
			}
		};
	};
}
