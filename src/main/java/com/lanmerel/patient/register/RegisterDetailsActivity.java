/*
 * Shows one doctor's details and bookable sessions, taken from a serialized TreatDoctors extra,
 * and lets the patient pick a time point to book. On create, and on any String event from the
 * EventBus, it asks WebService for the doctor's schedule, and the reply (what 413) replaces the
 * session rows in place. Tapping a session row toggles it open by fetching its time points (what
 * 403) into that row's data. The tapped row index is kept in the position field, which the handler
 * reads when the reply arrives. Choosing a time point opens NextRegisterActivity, or, when the
 * current user has no treat card id, a prompt dialog that leads to RelateRegisterActivity.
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
import android.widget.TextView;

import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.activity.BaseActivity;
import cn.com.calrezo.patient.yanhuatalk.service.WebService;
import cn.com.calrezo.patient.yanhuatalk.utils.ScreenUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;

/**
 * Handles back-button clicks and prompt-dialog clicks itself; clicks inside the session rows and
 * grids go through the listener field instead.
 */
public class RegisterDetailsActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,OrderYeNoDialog.OrderYeNoListener{
	
	private ImageView backImageView;
	private TextView titleTextView,nameTextView,titleDoctorsTextView,departmentTextView,contenTextView;
	private ImageView imageView;
	private ListView listView;
	private RegisterDetailsAdapter adapter;
	private View view;//隐藏键盘用
	private OrderYeNoDialog choiceDialog;
	/**
	 * Holds the doctor and its Treats list; the adapter shows this same list object, so the
	 * handler edits it in place rather than replacing it.
	 */
	private TreatDoctors doctors;
	private String departmentName,deptId;
	private ProgressDialog progressDialog;
	
	DisplayImageOptions options;//图像配置
	ImageLoader imageLoader=ImageLoader.getInstance();
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_details);
		// Matched by unregister in onDestroy, so the bus stops calling onEventMainThread once the
		// activity is destroyed.
		EventBus.getDefault().register(this); //事件总线注册
		
		// Must run before initData, which displays the avatar with the options set here.
		initImageLoader();//图像加载配置
		doctors=(TreatDoctors) this.getIntent().getSerializableExtra("TreatDoctors");
		departmentName=this.getIntent().getStringExtra("titleName");
		deptId=this.getIntent().getStringExtra("deptId");
		
		initView();
		initData();
		initListener();
		
		// The reply arrives on UIHandler as what 413 and refreshes the session rows.
		WebService.getRegisterDoctor(this, doctors.getDepartmentCode(), doctors.getCode(), UIHandler);
	}
	
	private void initView(){
		backImageView=(ImageView) findViewById(R.id.iv_back);
		imageView=(ImageView) findViewById(R.id.imageView);
		titleTextView=(TextView) findViewById(R.id.tv_title);
		
		nameTextView=(TextView) findViewById(R.id.tv_name);
		titleDoctorsTextView=(TextView) findViewById(R.id.tv_doctor_title);
		departmentTextView=(TextView) findViewById(R.id.tv_department);
		contenTextView=(TextView) findViewById(R.id.tv_content);
		
		listView=(ListView) findViewById(R.id.listView);
		view=(View) findViewById(R.id.view);
		progressDialog=new ProgressDialog(this);
	}
	
	private void initData(){
		titleTextView.setText("预约挂号");
		backImageView.setImageResource(R.drawable.back_word);
		if(doctors!=null){
			nameTextView.setText(doctors.getName());
			titleDoctorsTextView.setText(doctors.getTitle());
			contenTextView.setText(doctors.getDescription());
			departmentTextView.setText(departmentName);
			imageLoader.displayImage(doctors.getAvatar(), imageView, options);
		}
		// The adapter wraps doctors.getTreats() directly, so later edits to that list show after
		// notifyDataSetChanged.
		if(adapter==null){
			adapter=new RegisterDetailsAdapter(this, doctors.getTreats(), listener);
		}
		listView.setAdapter(adapter);

		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.requestFocus();
	}
	
	private void initListener(){
		backImageView.setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			this.finish();
			break;
		}
	}
	
	//注册事件更新
	public void onEventMainThread(String event) {
		WebService.getRegisterDoctor(this, doctors.getDepartmentCode(), doctors.getCode(), UIHandler);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}
	
    /**
     * Index of the session row last tapped, starting at 0. myOnClick sets it before requesting
     * time points, and both the 403 handler and grid clicks read it to find that row.
     */
    private int position;
	//ListView 多行接口回调
	RegisterDetailsAdapter.RegisterListener listener=new RegisterDetailsAdapter.RegisterListener() {
		@Override
		public void myOnClick(int po, View v) {
			//清空数据
			// Another row's open list is dropped (null), so that row loads again when tapped.
			if(RegisterDetailsActivity.this.position!=po&&doctors.getTreats().get(RegisterDetailsActivity.this.position).getData()!=null){
				doctors.getTreats().get(RegisterDetailsActivity.this.position).setData(null);
			}
			RegisterDetailsActivity.this.position=po;
			// Toggle: an open row (data present) is closed and redrawn, while a closed row is
			// loaded only when its remaining count is not "0"; for example, a row showing 剩余0 does
			// nothing.
			if(doctors.getTreats().get(RegisterDetailsActivity.this.position).getData()!=null){
				doctors.getTreats().get(RegisterDetailsActivity.this.position).setData(null);
				adapter.notifyDataSetChanged();
			}else if(!doctors.getTreats().get(RegisterDetailsActivity.this.position).getLeaveCount().equals("0")){
				// Stays up until the 403 reply dismisses it.
				progressDialog.setMessage("正在加载...");
				progressDialog.show();
				try {
					WebService.getRegisterPeriod(RegisterDetailsActivity.this,
							doctors.getDepartmentCode(),
							doctors.getCode(),
							doctors.getTreats().get(po).getDate(),
							doctors.getTreats().get(po).getTimeSlice(), 
							UIHandler);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
	
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int choicePosition,
				long id) {
			// Booking needs a treat card id; when it is null or empty, the prompt dialog is shown
			// instead.
			if(WebService.getCurrentUser().getTreatCardId()==null||WebService.getCurrentUser().getTreatCardId().equals("")){
				orderYeNoView();
				return;
			}
			//跳转到挂号页面
			if(doctors.getTreats().get(position).getData().get(choicePosition)==null||doctors.getTreats().get(position).getData().get(choicePosition).getLeaveCount().equals("0")){
				return;
			}
			Intent intent=new Intent(RegisterDetailsActivity.this,NextRegisterActivity.class);
			intent.putExtra("titleName", departmentName);
			intent.putExtra("doctorName", doctors.getName());
			intent.putExtra("doctorsId", doctors.getCode());
			intent.putExtra("date", doctors.getTreats().get(position).getDate());
			intent.putExtra("deptId", doctors.getDepartmentCode());
			// Both the chosen time point and its whole session are passed on as Serializable
			// objects.
			Bundle bundle=new Bundle();
			bundle.putSerializable("TreatPeriod", doctors.getTreats().get(position).getData().get(choicePosition));//时间点
			bundle.putSerializable("Treats", doctors.getTreats().get(position));//时间片
			intent.putExtras(bundle);
			RegisterDetailsActivity.this.startActivity(intent);
		}
		
	};
	//更新预约时间点
		private Handler UIHandler = new Handler(){
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 413://更新预约详情
					TreatBean treatBean=JSON.parseObject(msg.obj.toString(), TreatBean.class);
					// Only status 200 is applied. The doctor is taken from the first hospital,
					// department and doctor in the reply, and its treats replace the rows inside
					// the same list object the adapter holds.
					if(treatBean.getStatus()==200){
						doctors.getTreats().clear();
						doctors.getTreats().addAll(treatBean.getData().getHospitalList().get(0).getDepartmentList().get(0).getDoctorList().get(0).getTreats());
						adapter.notifyDataSetChanged();
						}
					break;
                case 403://获取预约号段
                	// Dismissed before parsing, so the dialog closes even when the status is not
                	// 200.
                	progressDialog.dismiss();
					JSONObject jsonObject=JSON.parseObject(msg.obj.toString());
					int status=jsonObject.getInteger("status");
					if(status==200){
						String treats=jsonObject.getString("data");
						// Stored on the row at position, which myOnClick set before sending. An
						// empty array leaves the row open with no cells and shows a toast.
						doctors.getTreats().get(position).setData(JSON.parseArray(treats, TreatPeriod.class));
						if(doctors.getTreats().get(position).getData().size()==0){
							showToast("该医生暂未开通预约挂号！");
						}
						adapter.notifyDataSetChanged();
					}
    				break;
				default:
					break;
				}
			};
	};
	
	 public void orderYeNoView(){//弹出提示框
			choiceDialog = new OrderYeNoDialog(this,R.style.myDialogTheme);
			choiceDialog.setDialogClickListener(this);
			choiceDialog.setCanceledOnTouchOutside(true);
			choiceDialog.show();
			WindowManager.LayoutParams params= choiceDialog.getWindow().getAttributes();
			// The dialog is three quarters of the screen width, so 1080 px gives 810, and it is
			// centred; the attributes are applied after show().
			int width=(int) (ScreenUtil.getInstance(this).getWidth()*0.75);
			params.width=width;
			params.gravity=Gravity.CENTER;
			choiceDialog.onWindowAttributesChanged(params);
		}

	 @Override
	public void dialogOnclick(int num, String result) {
		// Both arguments are ignored; any dialog click opens RelateRegisterActivity.
		Intent i=new Intent(this,RelateRegisterActivity.class);
		this.startActivity(i);
	}
	
	//初始化图片加载参数
		private void initImageLoader(){
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
				// ImageLoader is a shared singleton, so it is configured only once per process,
				// and later screens reuse that first configuration.
				if(!imageLoader.isInited()){
				imageLoader.init(config);
				}
			// Avatars are scaled exactly and cached in memory and on disk, so reopening this
			// screen reuses the loaded image.
			options= new DisplayImageOptions.Builder()
					.imageScaleType(ImageScaleType.EXACTLY)
					.displayer(new RoundedBitmapDisplayer(5)) //设置成圆角图片
					.showImageOnLoading(R.drawable.icon__doctors_head) //设置图片下载时显示的图片
					.showImageForEmptyUri(R.drawable.icon__doctors_head) //空地址时显示图片
					.showImageOnFail(R.drawable.icon__doctors_head) //加载失败时显示图片
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.build();
		}

		@Override
			public void onStart() {
				super.onStart();
			}
			
			
			@Override
			public void onStop() {
				super.onStop();
			}
	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this); //事件总线反注册
		super.onDestroy();
	}


}
