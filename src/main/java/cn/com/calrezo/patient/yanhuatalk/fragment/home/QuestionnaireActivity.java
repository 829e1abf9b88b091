/*
 * Lists seven assessment questionnaires and opens each one in a NoActionBarWebViewActivity at a
 * bundled HTML page passed as the intent_url extra. The list rows come from HomeUtil.QUE_IMAGE_RES
 * and QUE_ITEM_NAME. Each row's position picks both the page and the log name sent through
 * HttpUtil.postLog. Every page URL carries a heleNum query value cut from the current user name,
 * and a tap on layout_left finishes the screen.
 */
package cn.com.calrezo.patient.yanhuatalk.fragment.home;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.calrezo.patient.yanhuatalk.DocTalkApplication;
import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.activity.NoActionBarWebViewActivity;
import cn.com.calrezo.patient.yanhuatalk.utils.HttpUtil;

import com.lanmerel.patient.smartone.BaseFragmentActivity;

public class QuestionnaireActivity extends BaseFragmentActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

	private LinearLayout leftLayout;
	private TextView titleTextView;
	private ListView listView;
	private HomeAdapter adapter;
	
	@Override
	protected int layoutId() {
		return R.layout.activity_question;
	}

	@Override
	protected void getBundleData() {
		
	}

	@Override
	protected void findViewById() {
		leftLayout= $(R.id.layout_left);
		listView = $(R.id.listView);
		titleTextView = $(R.id.tv_title);
	}

	@Override
	protected void initViewData() {
		titleTextView.setText("评估问卷");
		// Both arrays have seven entries, matching positions 0 to 6 in onItemClick; adding a
		// questionnaire needs an entry in each array and a new case there.
		adapter = new HomeAdapter(this, HomeUtil.QUE_IMAGE_RES, HomeUtil.QUE_ITEM_NAME, R.layout.item_question);
		listView.setAdapter(adapter);
	}

	@Override
	protected void listener() {
		// Both listeners are this activity, so onClick and onItemClick below handle all of its
		// taps.
		leftLayout.setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only layout_left is given this listener, so the default branch does nothing.
		switch (v.getId()) {
		case R.id.layout_left:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions outside 0 to 6 start nothing.
		switch (position) {
		case 0:
			//哮喘控制测试问卷
			HttpUtil.postLog(this, "AnalysisReport");
			// substring(2) drops the first two characters of the user name, so a name such as
			// ab123 gives heleNum=123; the name needs at least two characters, or substring throws
			// StringIndexOutOfBoundsException before the activity starts.
			startActivity(new Intent(this,NoActionBarWebViewActivity.class)
							.putExtra("intent_url", "file:///android_asset/pwww/basic/dossier/views/healthData/actIndex.html?heleNum="+DocTalkApplication.getInstance().getUserName().substring(2)));
			break;
		case 1:
			//营养评估问卷
			HttpUtil.postLog(this, "MedicallyExaminationReport");
			startActivity(new Intent(this,NoActionBarWebViewActivity.class)
			.putExtra("intent_url", "file:///android_asset/pwww/basic/dossier/views/healthData/dietIndex.html?heleNum="+DocTalkApplication.getInstance().getUserName().substring(2)));
			break;
		case 2:
			//慢阻肺患者生活质量评估问卷
			HttpUtil.postLog(this, "ImageExamination");
			startActivity(new Intent(this,NoActionBarWebViewActivity.class)
			.putExtra("intent_url", "file:///android_asset/pwww/basic/dossier/views/healthData/mmrcIndex.html?heleNum="+DocTalkApplication.getInstance().getUserName().substring(2)));
			break;
		case 3:
			//抑郁自评量表
			HttpUtil.postLog(this, "Prescription");
			startActivity(new Intent(this,NoActionBarWebViewActivity.class)
			.putExtra("intent_url", "file:///android_asset/pwww/basic/dossier/views/healthData/sdsIndex.html?heleNum="+DocTalkApplication.getInstance().getUserName().substring(2)));
			break;
		case 4:
			//焦虑自评量表
			HttpUtil.postLog(this, "PostImage");
			startActivity(new Intent(this,NoActionBarWebViewActivity.class)
			.putExtra("intent_url", "file:///android_asset/pwww/basic/dossier/views/healthData/sasIndex.html?heleNum="+DocTalkApplication.getInstance().getUserName().substring(2)));
			break;
		case 5:
			//支气管哮喘生活质量问卷
			HttpUtil.postLog(this, "AQLivingQuality");
			startActivity(new Intent(this,NoActionBarWebViewActivity.class)
			.putExtra("intent_url", "file:///android_asset/pwww/basic/dossier/views/healthData/aqlqIndex.html?heleNum="+DocTalkApplication.getInstance().getUserName().substring(2)));
			break;
		case 6:
			//中医体质辨证表
			HttpUtil.postLog(this, "openTCM");
			// Position 6 builds heleNum the same way as the others, so the same user name rule
			// holds here too.
			startActivity(new Intent(this,NoActionBarWebViewActivity.class)
			.putExtra("intent_url","file:///android_asset/pwww/basic/dossier/views/healthData/tcmIdentificationIndex.html?heleNum="+DocTalkApplication.getInstance().getUserName().substring(2)));
			break;
		}
	}
}
