/*
 * The last step of profile completion, also reused when opened with a TITLE extra. The user picks
 * height and weight on two wheels and sees a BMI verdict. initViewData starts from the current
 * user's stored values and sets up the wheels and labels. Each wheel selection updates its field
 * and posts a message to handler, which refreshes the label and the BMI text. Finish uploads both
 * values together. mhandler, on code 130, updates the cached user and then either just closes
 * (TITLE given) or opens MainActivity and closes every activity registered in the
 * ActivityCollector set.
 */
package cn.com.calrezo.patient.yanhuatalk.activity.login;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.activity.MainActivity;
import cn.com.calrezo.patient.yanhuatalk.domain.CurrentUser;
import cn.com.calrezo.patient.yanhuatalk.service.WebService;
import cn.com.calrezo.patient.yanhuatalk.tools.ActivityCollector;
import cn.com.calrezo.patient.yanhuatalk.widget.WheelStyle;
import cn.com.calrezo.patient.yanhuatalk.widget.WheelView;

import com.lanmerel.patient.smartone.BaseFragmentActivity;

public class InformationHeightWeightActivity extends BaseFragmentActivity implements View.OnClickListener {
	private LinearLayout leftLayout; //返回按钮
	private TextView titleTextView; //标题
	private Button finishButton; //继续按钮
	private TextView heightTextView;
	private TextView weightTextView;
	private TextView BMITextView; //身高计算的BMI值
	private WheelView selectHeightWheelView;
	private WheelView selectWeightWheelView;
	/**
	 * Defaults used when the user has no stored height or weight.
	 */
	int selectHeight = 170;
	double selectWeight = 50;
	/**
	 * Message codes that tell handler which label a wheel change belongs to.
	 */
	public static final int HANDLER_HEIGHT = 1;
	public static final int HANDLER_WEIGHT = 2;
	private CurrentUser currentUser;
	private String currentUserName; //当前登陆环信ID

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_HEIGHT:
				heightTextView.setText("身高：" + msg.obj + "cm");
				// BMI is computed from both fields, which the wheel listener has already updated,
				// not from msg.obj alone.
				BMITextView.setText(getBMI(selectHeight, selectWeight));
				break;

			case HANDLER_WEIGHT:
				weightTextView.setText("体重：" + msg.obj + "kg");
				BMITextView.setText(getBMI(selectHeight, selectWeight));
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected int layoutId() {
		return R.layout.activity_information_height_weight;
	}
	
	@Override
	protected void getBundleData() {

	}

	@Override
	protected void findViewById() {
		leftLayout = (LinearLayout) $(R.id.layout_left);
		titleTextView = (TextView) $(R.id.tv_title);
		finishButton = (Button) $(R.id.btn_finish);
		heightTextView = (TextView) $(R.id.tv_height);
		weightTextView = (TextView) $(R.id.tv_weight);
		BMITextView = (TextView) $(R.id.tv_bmi);
		selectHeightWheelView = (WheelView) $(R.id.select_height_wheel);
		selectWeightWheelView = (WheelView) $(R.id.select_weight_wheel);
	}

	@Override
	protected void initViewData() {
		// Registered so that finishAllForSet can close the whole profile flow after a successful
		// upload.
		ActivityCollector.addActivityForSet(InformationHeightWeightActivity.this);
		currentUser = WebService.getCurrentUser();
		currentUserName = currentUser.getHuanxinId();
		if (currentUser.getHeight() != null && !"".equals(currentUser.getHeight())) {
			// Integer.valueOf throws if the stored height is not a whole number, for example
			// "170.5".
			selectHeight = Integer.valueOf(currentUser.getHeight());
		}
		if (currentUser.getWeight() != null && !"".equals(currentUser.getWeight())) {
			selectWeight = Double.valueOf(currentUser.getWeight());
		}
		//判断是从个人资料过来的
		titleTextView.setText(getIntent().getStringExtra("TITLE") == null ? "完善资料3/3" : getIntent().getStringExtra("TITLE"));
		selectHeightWheelView.setWheelStyle(WheelStyle.STYLE_HEIGHT, selectHeight);
		selectHeightWheelView.setShowSize(2);
		// The weight wheel takes a whole number, so a stored 62.5 starts the wheel at 62 while the
		// label still shows 62.5.
		selectWeightWheelView.setWheelStyle(WheelStyle.STYLE_WEIGHT, (int) selectWeight);
		selectWeightWheelView.setShowSize(2);
		heightTextView.setText("身高：" + selectHeight + "cm");
		// The label shows the double's text form, so the default reads "体重：50.0kg".
		weightTextView.setText("体重：" + selectWeight + "kg");
		BMITextView.setText(getBMI(selectHeight, selectWeight));
	}

	@Override
	protected void listener() {
		leftLayout.setOnClickListener(this);
		finishButton.setOnClickListener(this);
		selectHeightWheelView.setOnSelectListener(new WheelView.SelectListener() {
			@Override
			public void onSelect(int id, String text) {
				// The wheel text becomes the new value. Non-numeric text would throw here.
				selectHeight = Integer.valueOf(text);
				Message msg = new Message();
				msg.obj = text;
				msg.what = HANDLER_HEIGHT;
				handler.sendMessage(msg);
			}
		});
		selectWeightWheelView.setOnSelectListener(new WheelView.SelectListener() {
			@Override
			public void onSelect(int id, String text) {
				// Weight is parsed as a double, so wheel text such as "62" becomes 62.0 when it is
				// later uploaded.
				selectWeight = Double.valueOf(text);
				Message msg = new Message();
				msg.obj = text;
				msg.what = HANDLER_WEIGHT;
				handler.sendMessage(msg);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_left:
			finish();
			break;
		case R.id.btn_finish:
			// Values are sent as strings, for example "170" and "50.0".
			updateUserInfo(selectHeight+"", "height", selectWeight+"", "weight");
			break;
		default:
			break;
		}
	}
	
	/**
	 * 根据身高体重计算BMI，BMI=体重(kg)/身高2(米) 
	 */
	public String getBMI(int height, double weight) {
		// Height is in centimetres and is converted to metres before squaring. For 170 cm and 50
		// kg this gives 50 / 2.89 ≈ 17.30.
		double bmi = weight / Math.pow((height / 100.0), 2);
		// Truncates to one decimal instead of rounding. 17.301 becomes 17.3, and 24.96 becomes
		// 24.9.
		bmi = Math.floor(bmi * 10) / 10;
		String str = null;
		// Bands are checked on the truncated value: up to 18, up to 24, up to 29, up to 39, then
		// above. So 17.3 falls in the first band.
		if (bmi <= 18) {
			str = "BMI=" + bmi + " 您的身材偏瘦，请适量补充营养";
		} else if (bmi <= 24) {
			str = "BMI=" + bmi + " 您的身材很健康，请保持健康的饮食和适量锻炼";
		} else if (bmi <= 29) {
			str = "BMI=" + bmi + " 您的身材稍稍过重，请养成健康的饮食习惯和适量锻炼";
		} else if (bmi <= 39) {
			str = "BMI=" + bmi + " 您的身材肥胖，请改善您的饮食习惯和加强锻炼";
		} else {
			str = "BMI=" + bmi + " 您的身材极度肥胖，请改善您的饮食习惯和加强锻炼";
		}
		return str;
	}

	private Handler mhandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 130:
				// The cached user is updated only when it is present, so later screens read the
				// new values without a reload.
				if (WebService.getCurrentUser() != null) {
					WebService.getCurrentUser().setHeight(selectHeight + "");
					WebService.getCurrentUser().setWeight(selectWeight + "");
				}
				pd.dismiss();
				// A TITLE extra means the screen was opened from personal info and should just
				// close. Without it, the registration flow moves on to MainActivity.
				if (getIntent().getStringExtra("TITLE") != null) {
					finish();
				}else {
					Intent intent = new Intent(InformationHeightWeightActivity.this, MainActivity.class);
					startActivity(intent);
					ActivityCollector.finishAllForSet();
				}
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
	 * 根据UserName上传用户身高体重
	 */
	public void updateUserInfo(String height, final String heightKey, String weight, final String weightKey){
		// Connectivity is checked before the dialog is shown, so going offline only produces a
		// toast.
		if (isNetworkConnected()) {
			pd.setMessage("正在提交...");
			pd.show();
			WebService.postPersonalInfoTwo(InformationHeightWeightActivity.this, currentUserName, heightKey, height, weightKey, weight, mhandler);
		}else {
			showToast("网络异常");
		}
	}

}
