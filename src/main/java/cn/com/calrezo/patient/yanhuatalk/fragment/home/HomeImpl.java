/*
 * Handles every tap on the home screen: grid items by position and shortcut layouts by view id.
 * Most taps send a named log through HttpUtil.postLog and then start an activity, several of them
 * a WebViewActivity pointed at a bundled HTML page through the URL extra. Both handlers first
 * check WebService.getCurrentUser() and only show a toast when it is null. onCreate must be called
 * before the grid shows items, since it builds the adapter and sets it on the grid got from
 * HomeView.
 */
package cn.com.calrezo.patient.yanhuatalk.fragment.home;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.activity.InterActActivity;
import cn.com.calrezo.patient.yanhuatalk.activity.MoreNewsActivity;
import cn.com.calrezo.patient.yanhuatalk.activity.doctor.DocEvaluateActivity;
import cn.com.calrezo.patient.yanhuatalk.activity.doctor.HomeMessageActivity;
import cn.com.calrezo.patient.yanhuatalk.activity.doctor.MyDoctorActivity;
import cn.com.calrezo.patient.yanhuatalk.activity.home.FamilyActivity;
import cn.com.calrezo.patient.yanhuatalk.activity.home.RecipeCodeActivity;
import cn.com.calrezo.patient.yanhuatalk.domain.TipEvent;
import cn.com.calrezo.patient.yanhuatalk.service.WebService;
import cn.com.calrezo.patient.yanhuatalk.utils.HttpUtil;
import cn.com.calrezo.patient.yanhuatalk.utils.SPUtil;

import com.lanmerel.patient.packageService.ServicePackageActivity;
import com.lanmerel.patient.register.OrderYeNoDialog;
import com.lanmerel.patient.register.RegisterChoiceActivity;
import com.lanmerel.patient.register.RelateRegisterActivity;
import com.lanmerel.patient.remind.RemindActivity;
import com.lanmerel.patient.smartone.MainSlidingActivity;

import de.greenrobot.event.EventBus;

public class HomeImpl implements AdapterView.OnItemClickListener, View.OnClickListener ,OrderYeNoDialog.OrderYeNoListener{
	
	private Context context;
	private HomeView homeView;
	/**
	 * Created in onCreate and null until then.
	 */
	private HomeAdapter adapter;
	
	/**
	 * Keeps the context used for every toast and startActivity call, and the view used to reach
	 * the grid and the red dot.
	 */
	public HomeImpl(Context context, HomeView homeView) {
		super();
		this.context = context;
		this.homeView = homeView;
	}
	
	public void onCreate() {
		// Both arrays hold nine entries; the grid positions handled in onItemClick follow their
		// order, from the booking item at 0 to the family item at 8.
		adapter = new HomeAdapter(context, HomeUtil.HOME_IMAGE_RES, HomeUtil.HOME_ITEM_NAME, R.layout.item_home);
		homeView.gridView().setAdapter(adapter);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// With no current user nothing happens apart from the toast; the same guard opens onClick.
		if (WebService.getCurrentUser() == null) {
			HomeUtil.showToast("获取信息失败", context);
			return;
		}
		switch(position){
		case 0:
			//网上预约
			HttpUtil.postLog(context, "AppointmentWithDoctor");
			context.startActivity(new Intent(context,RegisterChoiceActivity.class));
			
			break;
		case 1:
			//健康资讯
			HttpUtil.postLog(context, "HealthNewsList");
			context.startActivity(new Intent(context,MoreNewsActivity.class)
								.putExtra("type", 6)
								.putExtra("title", "健康资讯"));
			break;
		case 2:
			//互动平台
			HttpUtil.postLog(context, "InteractivePlatform");
			context.startActivity(new Intent(context,InterActActivity.class));
			break;
		case 3:
			//咨询投诉
			HttpUtil.postLog(context, "AdvisoryComplaints");
			// This item starts no activity; it posts a TipEvent carrying "phone" on the default
			// bus and leaves the handling to whatever subscribes to it.
			EventBus.getDefault().post(new TipEvent("phone") );//向首页发消息
			break;
			
		case 4:
			//饮食档案
			HttpUtil.postLog(context, "DietDocument");
			context.startActivity(new Intent(context,WebViewActivity.class)
			.putExtra("URL", "file:///android_asset/pwww/basic/dossier/views/healthData/eat.html"));
			break;
		case 5:
			//计步档案
			HttpUtil.postLog(context, "StepCounterDocument");
			context.startActivity(new Intent(context,WebViewActivity.class)
			.putExtra("URL", "file:///android_asset/pwww/basic/dossier/views/healthData/sport.html"));
			break;
		case 6:
			//bmi指数
			HttpUtil.postLog(context, "BMIDocument");
			context.startActivity(new Intent(context,WebViewActivity.class)
			.putExtra("URL", "file:///android_asset/pwww/basic/dossier/views/healthData/bmi.html"));	
			break;		
		case 7:
			//我的提醒
			HttpUtil.postLog(context, "MyReminder");
			context.startActivity(new Intent(context,RemindActivity.class));
			break;
		// Unlike the other items, this one sends no log before starting its activity.
		case 8:
			//家庭成员
			context.startActivity(new Intent(context,FamilyActivity.class));
			break;
		}
		
	}

	@Override
	public void onClick(View v) {
		if (WebService.getCurrentUser() == null) {
			HomeUtil.showToast("获取信息失败", context);
			return;
		}
		// Ids not listed here fall through with no action; all ten layouts that HomeFragment gives
		// this listener have a case.
		switch(v.getId()){
		case R.id.layout_right:
			//消息列表
			HttpUtil.postLog(context, "MyMessageList");
			context.startActivity(new Intent(context, HomeMessageActivity.class));
			// Opening the message list hides the red dot right away through the view returned by
			// messageRed(); a later HomeMessageEvent of type 1 shows it again.
			homeView.messageRed().setVisibility(View.GONE);
			break;
		case R.id.layout_pressure:
			//血压观察
			HttpUtil.postLog(context, "BloodPressureObserve");
			context.startActivity(new Intent(context,WebViewActivity.class)
						.putExtra("URL", "file:///android_asset/pwww/basic/dossier/views/healthData/pressure.html"));
			break;
		case R.id.layout_glu:
			//血糖观察
			HttpUtil.postLog(context, "BloodSugarObserve");
			context.startActivity(new Intent(context,WebViewActivity.class)
								.putExtra("URL", "file:///android_asset/pwww/basic/dossier/views/healthData/glu.html"));
			break;
		case R.id.layout_sliding:
			//呼吸慢病监测
			HttpUtil.postLog(context, "BreatheDiseaseObserve");
			context.startActivity(new Intent(context,MainSlidingActivity.class));
			break;
		case R.id.layout_thermometer:
			//体温观察
			HttpUtil.postLog(context, "TemperatureObserve");
			context.startActivity(new Intent(context,WebViewActivity.class)
								.putExtra("URL", "file:///android_asset/pwww/basic/dossier/views/healthData/temperature.html"));	
			break;
		case R.id.layout_service:
			//服务包
			HttpUtil.postLog(context, "ServicesPackagesList");
			context.startActivity(new Intent(context,ServicePackageActivity.class));
			break;
		case R.id.layout_recipe:
			//报告处方
			HttpUtil.postLog(context, "ReportPrescription");
			// Defaults to true, so until false is saved under user_recipe_code the report entry
			// goes to RecipeCodeActivity; once it is false, RecipeActivity opens directly.
			boolean isFirst = (boolean) SPUtil.get("user_recipe_code", true, context);
			if (isFirst) {
				context.startActivity(new Intent(context, RecipeCodeActivity.class).putExtra("TITLE", "报告处方"));
			} else {
				context.startActivity(new Intent(context, RecipeActivity.class));
			}
			break;
		case R.id.layout_doc_evaluate:
			//签约医生消息
			HttpUtil.postLog(context, "MyMessageList");
			context.startActivity(new Intent(context,DocEvaluateActivity.class));
			break;
		case R.id.layout_my_doctor:
			//我的签约医生
			HttpUtil.postLog(context, "DoctorEvaluate");
			context.startActivity(new Intent(context,MyDoctorActivity.class));
			break;
		case R.id.layout_questionnaire:
			//评估问卷
			HttpUtil.postLog(context, "EvaluationPapers");
			context.startActivity(new Intent(context,QuestionnaireActivity.class));
			break;
		}
		
	}
	/**
	 * Called by the dialog that HomeFragment.orderYeNoView shows; both arguments are ignored and
	 * the related-registration screen opens every time.
	 */
	@Override
	public void dialogOnclick(int po, String oid) {
		context.startActivity(new Intent(context,RelateRegisterActivity.class));
	}

}
