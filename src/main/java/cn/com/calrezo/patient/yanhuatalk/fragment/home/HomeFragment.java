/*
 * Builds the home screen: it binds the header, a grid of nine feature tiles and a row of shortcut
 * layouts, and hands all their click handling to one HomeImpl. HomeImpl calls back through the
 * HomeView methods for the grid, the message red dot and the order dialog. The red dot starts from
 * a saved flag and is later switched by HomeMessageEvent posts on the default EventBus, which the
 * fragment registers for in getBundleData and unregisters from in onDestroy.
 */
package cn.com.calrezo.patient.yanhuatalk.fragment.home;

import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.domain.HomeMessageEvent;
import cn.com.calrezo.patient.yanhuatalk.fragment.BaseFragment;
import cn.com.calrezo.patient.yanhuatalk.utils.Constant;
import cn.com.calrezo.patient.yanhuatalk.utils.SPUtil;
import cn.com.calrezo.patient.yanhuatalk.utils.ScreenUtil;
import cn.com.calrezo.patient.yanhuatalk.widget.MyGridView;

import com.lanmerel.patient.register.OrderYeNoDialog;

import de.greenrobot.event.EventBus;

public class HomeFragment extends BaseFragment implements HomeView{

	private LinearLayout layout_left;
	private LinearLayout layout_questionnaire,layout_recipe,layout_service;
	private RelativeLayout layout_right,layout_my_doctor,layout_doc_evaluate;
	private LinearLayout layout_thermometer,layout_pressure,layout_sliding,layout_glu;
	private TextView tv_title,dot_red;
	private MyGridView gridView;
	private ImageView iv_right;
	private HomeImpl homeImpl;
	private OrderYeNoDialog choiceDialog;
	
	@Override
	protected int layoutId() {
		return R.layout.fragment_home;
	}

	@Override
	protected void getBundleData() {
		
		// This registration pairs with the unregister in onDestroy; without it onEventMainThread
		// would never receive HomeMessageEvent posts.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void findViewById(View v) {
		
		layout_left = $(v, R.id.layout_left);
		layout_questionnaire =$(v, R.id.layout_questionnaire);
		layout_recipe =$(v, R.id.layout_recipe);
		layout_service = $(v, R.id.layout_service);
		layout_right =$(v, R.id.layout_right);
		layout_thermometer= $(v, R.id.layout_thermometer);
		layout_my_doctor= $(v, R.id.layout_my_doctor);
		layout_doc_evaluate= $(v, R.id.layout_doc_evaluate);
		layout_pressure= $(v, R.id.layout_pressure);
		layout_sliding= $(v, R.id.layout_sliding);
		layout_glu= $(v, R.id.layout_glu);
		
		tv_title =$(v, R.id.tv_title);
		dot_red = $(v, R.id.dot_red);
		gridView =(MyGridView)$(v, R.id.gridView);
		iv_right = $(v, R.id.iv_right);
		gridView.setFocusable(false);
	
	}

	@Override
	protected void initViewData() {
		
		//得到红点的状态
		Boolean isShowRed = (Boolean) SPUtil.get(Constant.HOME_MESSAGE,false, getActivity());
		// The flag is read with a default of false, so a missing entry hides the dot; HomeImpl
		// also hides it when the message list is opened.
		if (isShowRed) {
			dot_red.setVisibility(View.VISIBLE);
		}else{
			dot_red.setVisibility(View.GONE);
		}
		
		layout_left.setVisibility(View.INVISIBLE);
		tv_title.setText("凤凰云健康");
		iv_right.setVisibility(View.VISIBLE);
		iv_right.setImageResource(R.drawable.icon_home_remind);
		
		// This one HomeImpl instance is later set as every click listener and as the dialog
		// listener; onCreate attaches the grid's adapter through gridView().
		homeImpl = new HomeImpl(getActivity(), this);
		homeImpl.onCreate();
	}

	@Override
	protected void listener() {
		
		// homeImpl is null until initViewData has run, so this method must be called after it or
		// every listener set here is null.
		gridView.setOnItemClickListener(homeImpl);
		layout_right.setOnClickListener(homeImpl);
		layout_service.setOnClickListener(homeImpl);
		layout_my_doctor.setOnClickListener(homeImpl);
		layout_doc_evaluate.setOnClickListener(homeImpl);
		layout_sliding.setOnClickListener(homeImpl);
		layout_glu.setOnClickListener(homeImpl);
		layout_pressure.setOnClickListener(homeImpl);
		layout_recipe.setOnClickListener(homeImpl);
		layout_questionnaire.setOnClickListener(homeImpl);
		layout_thermometer.setOnClickListener(homeImpl);
		
	}


	@Override
	public MyGridView gridView() {
		return gridView;
	}

	@Override
	public void orderYeNoView() {
		choiceDialog = new OrderYeNoDialog(getActivity(), R.style.myDialogTheme);
		choiceDialog.setDialogClickListener(homeImpl);
		choiceDialog.setCanceledOnTouchOutside(true);
		choiceDialog.show();
		
		WindowManager.LayoutParams params = choiceDialog.getWindow().getAttributes();
        // Three quarters of the screen width, truncated to int: a 1080-pixel-wide screen gives
        // 810.
        int width = (int) (ScreenUtil.getInstance(getActivity()).getWidth() * 0.75);
        params.width = width;
        params.gravity = Gravity.CENTER;
        // The attributes are changed after show(), so the window already exists and this call
        // applies the new width and centering to it.
        choiceDialog.onWindowAttributesChanged(params);
	}
	
	@Override
	public TextView messageRed() {
		return dot_red;
	}
	
	/**
	 * EventBus delivers HomeMessageEvent posts to this method on the main thread because of its
	 * onEventMainThread name; type 1 shows the dot and any other type hides it.
	 */
	public void onEventMainThread(HomeMessageEvent event){
		if(event.getType() == 1){
			dot_red.setVisibility(View.VISIBLE);
		}else{
			dot_red.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
}
