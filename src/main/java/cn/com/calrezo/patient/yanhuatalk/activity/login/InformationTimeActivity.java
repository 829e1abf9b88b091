/*
 * Second of three profile-completion steps, where the user picks a birth date. initViewData reads
 * the current user's stored birthday and uses it to position three year, month and day wheels.
 * listener keeps selectYear, selectMonth and selectDay in step with the wheels and rebuilds the
 * day list, and handler refreshes the date label. The Next button posts the date under the key
 * "birthday", and mhandler closes the progress dialog and, on code 130, opens
 * InformationHeightWeightActivity.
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
import cn.com.calrezo.patient.yanhuatalk.domain.CurrentUser;
import cn.com.calrezo.patient.yanhuatalk.service.WebService;
import cn.com.calrezo.patient.yanhuatalk.tools.ActivityCollector;
import cn.com.calrezo.patient.yanhuatalk.widget.WheelStyle;
import cn.com.calrezo.patient.yanhuatalk.widget.WheelView;

import com.lanmerel.patient.smartone.BaseFragmentActivity;

/**
 * 完善资料的第二步:包括出生年月等信息
 * 
 */
public class InformationTimeActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	/**
	 * 布局相关*
	 */
	private TextView timeTextView;
	private LinearLayout leftLayout;
	private TextView titleTextView;
	private Button nextButton;
	private WheelView dayWheel;
	private WheelView monthWheel;
	private WheelView yearWheel;

	/**
	 * 数据相关*
	 **/
	int selectYear = 2000;
	/**
	 * These defaults stay in use when the stored birthday is empty or does not split into three
	 * parts. Month and day are 1-based here, while the wheels take 0-based indexes.
	 */
	int selectMonth = 1;
	int selectDay = 1;
	private CurrentUser currentUser;
	private String currentUserName;

	/**
	 *  加载布局 * 
	 */
	@Override
	protected int layoutId() {
		return R.layout.activity_information_time;
	}

	@Override
	protected void getBundleData() {
	}

	@Override
	protected void findViewById() {
		leftLayout = (LinearLayout) $(R.id.layout_left);
		titleTextView = (TextView) $(R.id.tv_title);
		nextButton = (Button) $(R.id.btn_next);
		yearWheel = (WheelView) $(R.id.select_date_wheel_year_wheel);
		monthWheel = (WheelView) $(R.id.select_date_month_wheel);
		dayWheel = (WheelView) $(R.id.select_date_day_wheel);
		timeTextView = (TextView) $(R.id.tv_time);
	}

	@Override
	protected void initViewData() {
		ActivityCollector.addActivityForSet(this);
		currentUser = WebService.getCurrentUser();
		// This name is passed to WebService.postPersonalInfo as the user to update.
		currentUserName = currentUser.getHuanxinId();
		// The birthday is expected as "year-month-day", for example "1990-5-3". Integer.valueOf
		// throws NumberFormatException if any part is not numeric.
		if (currentUser.getBirthday() != null
				&& !"".equals(currentUser.getBirthday())) {
			String[] sourceStrArray = currentUser.getBirthday().split("-");
			if (sourceStrArray.length == 3) {
				selectYear = Integer.valueOf(sourceStrArray[0]);
				selectMonth = Integer.valueOf(sourceStrArray[1]);
				selectDay = Integer.valueOf(sourceStrArray[2]);
			}
		}
		// The year wheel index counts years after 1900, so 1985 gives 85. A year before 1900 would
		// be negative, so it is replaced by 100, the index the default 2000 produces.
		int year = selectYear - 1900;
		if (year < 0)
			year = 100;
		titleTextView.setText("完善资料" + "2" + "/" + "3");
		// 3/4/5: 年、月、日滚轮样式
		yearWheel.setWheelStyle(WheelStyle.STYLE_YEAR, year);
		yearWheel.setShowSize(2);
		// Month and day become 0-based indexes, so month 3 gives index 2.
		monthWheel.setWheelStyle(WheelStyle.STYLE_MONTH, selectMonth - 1);
		monthWheel.setShowSize(2);
		dayWheel.setWheelStyle(WheelStyle.STYLE_DAY, selectDay - 1);
		dayWheel.setShowSize(2);
		// The first label uses the dashed form "2000-1-1". After any wheel moves, handler switches
		// it to the 年月日 form.
		timeTextView.setText(selectYear + "-" + selectMonth+"-"+selectDay);
	}

	@Override
	protected void listener() {
		leftLayout.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		// Each wheel listener parses the item text with Integer.valueOf, so wheel items must be
		// plain numbers. It then regenerates the day list from the current year and month, so the
		// day count follows the chosen month.
		monthWheel.setOnSelectListener(new WheelView.SelectListener() {

			@Override
			public void onSelect(int id, String text) {
				selectMonth = Integer.valueOf(text);
				dayWheel.setWheelItemList(WheelStyle.createDayString(selectYear,
						selectMonth));
				// Only a message is posted here; handler does the label update when the message is
				// processed.
				handler.sendEmptyMessage(0);
			}
		});
		yearWheel.setOnSelectListener(new WheelView.SelectListener() {

			@Override
			public void onSelect(int id, String text) {
				selectYear = Integer.valueOf(text);
				dayWheel.setWheelItemList(WheelStyle.createDayString(selectYear,
						selectMonth));
				handler.sendEmptyMessage(0);
			}
		});
		dayWheel.setOnSelectListener(new WheelView.SelectListener() {

			@Override
			public void onSelect(int id, String text) {
				selectDay = Integer.valueOf(text);
				dayWheel.setWheelItemList(WheelStyle.createDayString(selectYear,
						selectMonth));
				handler.sendEmptyMessage(0);
			}
		});
	}

	/**
	 * 设置日期的手机所显示的时间，年月日
	 */
	Handler handler = new Handler() {
		// msg.what is ignored, and the label is rebuilt from the three fields, for example
		// 1990年5月3日.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String time = selectYear + "年" + selectMonth + "月" + "" + selectDay
					+ "日";
			timeTextView.setText(time);
		}
	};

	/**
	 *  点击事件 * 
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_left:
			finish();
			break;
		case R.id.btn_next:
			// The date is sent without zero padding, for example "1990-5-3".
			updateUserInfo(selectYear + "-" + selectMonth + "-" + selectDay,
					"birthday");
			break;

		default:
			break;
		}
	}

	/**
	 * The network check comes first, and nothing is sent when offline. The progress dialog pd
	 * shown here is dismissed only in mhandler, on code 130 or 140.
	 */
	public void updateUserInfo(String info, String key) {
		if (isNetworkConnected()) {
			pd.setMessage("正在提交...");
			pd.show();
			WebService.postPersonalInfo(this, currentUserName, key, info,
					mhandler);
		} else {
			showToast("网络异常");
		}

	}

	/**
	 * On 130 the next step is started without calling finish, so this screen stays in the back
	 * stack. Any other code leaves the progress dialog showing.
	 */
	private Handler mhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// 130: 提交成功
			case 130: {
				pd.dismiss();
				Intent intent = new Intent(InformationTimeActivity.this,
						InformationHeightWeightActivity.class);
				startActivity(intent);
			}
				break;
			// 140: 提交失败
			case 140:
				pd.dismiss();
				showToast("上传失败");
				break;
			}
		};
	};

}
