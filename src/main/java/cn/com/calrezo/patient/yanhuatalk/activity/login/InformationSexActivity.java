/*
 * The first step of profile completion, where the user picks a sex. The radio buttons start from
 * the current user's gender: "女" selects woman, and any other value, including null, selects man.
 * Next uploads the choice under the "gender" key. On reply code 130 handler opens
 * InformationTimeActivity, and on 140 it shows a failure message. The activity registers itself in
 * the ActivityCollector set so the whole flow can be closed together later.
 */
package cn.com.calrezo.patient.yanhuatalk.activity.login;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.domain.CurrentUser;
import cn.com.calrezo.patient.yanhuatalk.service.WebService;
import cn.com.calrezo.patient.yanhuatalk.tools.ActivityCollector;

import com.lanmerel.patient.smartone.BaseFragmentActivity;

public class InformationSexActivity extends BaseFragmentActivity implements View.OnClickListener {
	private LinearLayout leftLayout; //返回按钮
	private TextView titleTextView; //标题
	private Button nextButton; //下一步按钮
	private RadioButton manRadioButton;
	private RadioButton womanRadioButton;
	private String sexStr; //选中的性别
	private CurrentUser currentUser;
	private String currentUserName; //当前登陆环信ID

	@Override
	protected int layoutId() {
		return R.layout.activity_information_sex;
	}
	
	@Override
	protected void getBundleData() {

	}

	@Override
	protected void findViewById() {
		leftLayout = (LinearLayout) $(R.id.layout_left);
		titleTextView = (TextView) $(R.id.tv_title);
		nextButton = (Button) $(R.id.btn_next);
		manRadioButton = (RadioButton) $(R.id.btn_man);
		womanRadioButton = (RadioButton) $(R.id.btn_woman);
	}

	@Override
	protected void initViewData() {
        ActivityCollector.addActivityForSet(InformationSexActivity.this);
    	titleTextView.setText("完善资料1/3");
    	currentUser = WebService.getCurrentUser();
    	currentUserName = currentUser.getHuanxinId();
		// The constant comes first in equals, so a null gender simply falls through to selecting
		// man.
		if ("女".equals(currentUser.getGender())) {
			womanRadioButton.setChecked(true);
			manRadioButton.setChecked(false);
		}else {
			womanRadioButton.setChecked(false);
			manRadioButton.setChecked(true);
		}
	}

	@Override
	protected void listener() {
		leftLayout.setOnClickListener(this);
		nextButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_left:
			finish();
			break;
		case R.id.btn_next:
			// A warning appears only when both buttons are checked. Otherwise man is sent if its
			// button is checked and woman in every other case, including when neither is checked.
			if (manRadioButton.isChecked() && womanRadioButton.isChecked()) {
				showToast("请选择性别");
			}else {
				if (manRadioButton.isChecked()) {
					sexStr = "男";
				}else {
					sexStr = "女";
				}
				updateUserInfo(sexStr, "gender");
			}
			break;
		default:
			break;
		}
	}

	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 130:
				// This screen is not finished on success, so it stays beneath the next step.
				pd.dismiss();
				startActivity(new Intent(InformationSexActivity.this, InformationTimeActivity.class));
				break;
			case 140:
				showToast("上传失败");
				pd.dismiss();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 根据UserName上传用户性别
	 */
	public void updateUserInfo(String sex, String key){
		// Connectivity is checked before the dialog is shown, so an offline tap only produces a
		// toast.
		if (isNetworkConnected()) {
			pd.setMessage("正在提交...");
			pd.show();
			WebService.postPersonalInfo(InformationSexActivity.this, currentUserName, key, sex, handler);
		}else {
			showToast("网络异常");
		}
	}

}
