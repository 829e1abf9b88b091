/*
 * Shows one user's profile and clinic schedule, and lets the viewer either open a chat with them
 * or send a contact request. onCreate runs init, which binds views and reads the intent extras,
 * and then fires two WebService requests. Their replies come back to the handler as messages with
 * codes 310 and 330. The profile reply builds curDoctor and fills the header through setData, and
 * btnChat relies on curDoctor. The clinic reply fills clinics and the list adapter through
 * getData. The same progressDialog covers the initial load and the add request.
 */
package cn.com.calrezo.patient.yanhuatalk.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.com.calrezo.patient.yanhuatalk.DocTalkApplication;
import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.domain.Clinic;
import cn.com.calrezo.patient.yanhuatalk.domain.CurrentUser;
import cn.com.calrezo.patient.yanhuatalk.domain.Doctor;
import cn.com.calrezo.patient.yanhuatalk.service.WebService;
import cn.com.calrezo.patient.yanhuatalk.utils.HttpUtil;
import cn.com.calrezo.patient.yanhuatalk.utils.NetworkUtil;

import com.android.volley.RequestQueue;
import com.easemob.chat.EMContactManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoctorDetailActivity extends BaseActivity {

    private ProgressDialog progressDialog;
    /**
     * Stays null until a 310 profile message has been parsed; btnChat does nothing while it is
     * null.
     */
    Doctor curDoctor;
    @InjectView(R.id.rl_chat)
    RelativeLayout rlChat;
    @InjectView(R.id.rl_add)
    RelativeLayout rlAdd;
    @InjectView(R.id.tv_title)
    TextView tvTitle;
    @InjectView(R.id.tv_doctor_name)
    TextView tvDoctorName;
    @InjectView(R.id.tv_tech_title)
    TextView tvTechTitle;
    @InjectView(R.id.tv_department)
    TextView tvDepartment;
    @InjectView(R.id.tv_address)
    TextView tvAddress;
    @InjectView(R.id.tv_introduce)
    TextView tvIntroduce;
    @InjectView(R.id.sc_main)
    ScrollView scMain;
    @InjectView(R.id.rl_clinic)
    RelativeLayout rlClinic;
    @InjectView(R.id.lv_clinic)
    ListView lvClinic;

    /**
     * Rebuilt from scratch on every 330 message, then turned into adapter rows by getData.
     */
    ArrayList<Clinic> clinics;
    CurrentUser currentUser;
    RequestQueue mQueue;
    SimpleAdapter simpleAdapter;
    /**
     * Taken from the "userId" extra. It is the id used for both lookups, for the self check and
     * contact-list check in btnAdd, and as the name passed to addContact.
     */
    String toChatUserName;
    @InjectView(R.id.iv_avatar)
    ImageView faceImage;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;
    /**
     * Comes from the "id" extra with a default of 1, and decides in init whether the chat bar or
     * the add bar is shown.
     */
    int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_detail);
        // Must run before the requests below, because it sets currentUser, toChatUserName,
        // mQueue's users' ids and progressDialog that this block reads.
        init();
        if (NetworkUtil.isNetworkConnected(this)) {
            Log.i("docdetail_currentuser", currentUser.getHuanxinId());
            WebService.getPersonInfoWithLoginId("doctor", mQueue, this, toChatUserName, currentUser.getHuanxinId(), handler);
            WebService.getClinic(mQueue, this, toChatUserName, handler);
            // The dialog is shown after both requests are queued; the handler dismisses it when
            // replies arrive.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("正在加载...");
            progressDialog.show();
        } else {
            // With no network, no request is made and no dialog is shown, so the screen stays with
            // its layout defaults.
            Toast.makeText(getApplicationContext(), "获取网络信息失败，请检查您的网络！！", Toast.LENGTH_SHORT).show();
        }
    }
    public void init(){
        // Binding has to come first, since scMain, rlAdd and rlChat are used a few lines down.
        ButterKnife.inject(this);
        scMain.smoothScrollTo(0, 20);
        clinics = new ArrayList<Clinic>();
        progressDialog = new ProgressDialog(this);
        toChatUserName = getIntent().getStringExtra("userId");
        currentUser= WebService.getCurrentUser();
        ImageLoaderConfiguration imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(
                this).build();
        // ImageLoader is a process-wide singleton, so it is configured only the first time any
        // screen reaches here.
        if (!imageLoader.isInited()) {
            imageLoader.init(imageLoaderConfiguration);
        }
        // Avatars are scaled exactly, drawn rounded, show default_avatar while loading and are
        // cached both in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY)
                .displayer(new RoundedBitmapDisplayer(500))
                .showImageOnLoading(R.drawable.default_avatar)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(500))
                .build();
        id = getIntent().getIntExtra("id", 1);

        // Exactly one bar is visible. For example, an intent without the extra gives id 1, so
        // rlChat shows and rlAdd is gone; any other value, say 2, shows rlAdd instead.
        if (id == 1) {
            rlAdd.setVisibility(View.GONE);
            rlChat.setVisibility(View.VISIBLE);
        } else {
            rlAdd.setVisibility(View.VISIBLE);
            rlChat.setVisibility(View.GONE);
        }
    }
    @OnClick(R.id.btn_chat)
    public void btnChat(View v){
        if(curDoctor!=null) {
            Intent intent = new Intent(DoctorDetailActivity.this,ChatActivity.class);
            intent.putExtra("userName",  curDoctor.getName());
            intent.putExtra("userId", HttpUtil.YH+curDoctor.getHuanxinID());
            startActivity(intent);
        }
    }
    @OnClick(R.id.btn_add)
    public void btnAdd(View v){
        if (DocTalkApplication.getInstance().getUserName().equals(toChatUserName)) {
            startActivity(new Intent(this, HeleAlertDialog.class).putExtra("msg", "不能添加自己"));
            return;
        }
        if (DocTalkApplication.getInstance().getContactList().containsKey(toChatUserName)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("此用户已是您的好友！");
            builder.show();
            return;
        }

        progressDialog.setMessage("正在发送请求...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        // An analytics event records who asked to add whom, keyed as src_pat and obj_doc.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("src_pat", DocTalkApplication.getInstance().getUserName());
        map.put("obj_doc", toChatUserName);
        MobclickAgent.onEvent(this, "add_friend", map);

        // addContact runs on a background thread. Every dialog and toast change is posted back
        // with runOnUiThread, because views may only be touched on the main thread.
        new Thread(new Runnable() {
            public void run() {

                String s = "";
                try {
                    // The greeting uses the viewer's name when it is non-empty. Otherwise it uses
                    // the huanxin id minus its first two characters, so an id "ab123" gives "123".
                    if(!"".equals(currentUser.getName())&&currentUser.getName()!=null){
                        s ="您好，我是"+currentUser.getName();
                    }else{
                        s ="您好，我是"+currentUser.getHuanxinId().substring(2);
                    };
                    EMContactManager.getInstance().addContact(toChatUserName, s);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "发送请求成功,等待对方验证", Toast.LENGTH_SHORT).show();
                        }
                    });
                    // The activity closes after a successful request. The posted toast uses the
                    // application context, so it still shows after the screen is gone.
                    finish();
                } catch (final Exception e) {
                    runOnUiThread(new Runnable() {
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
    public void back(View view) {
        finish();
    }

    /**
     * The handler is created during activity construction on the main thread, so handleMessage
     * runs there and can update views directly.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            // Code 310 carries the profile as a JSONObject and code 330 carries the clinics as a
            // JSONArray; any other code is ignored.
            switch (msg.what) {
                case 310:
                    JSONObject personinfo = (JSONObject) msg.obj;
                    JSONObject doctor = null;
                    try {
                        // The profile has two levels. huanxinId, name, gender, address, birthday
                        // and heleNum are read from the top-level object, while avatar, hospital,
                        // introduction, title and department are read from its "doctor"
                        // sub-object.
                        doctor = personinfo.getJSONObject("doctor");
                        // Each value starts as "" and is replaced only when the JSON string is
                        // non-empty and is not the text "null", which is what getString returns
                        // for a JSON null. For example, "name": null leaves name as "".
                        String gender ="";
                        String avatar ="";
                        String birthday ="";
                        String hospital = "";
                        String huanxinId = "";
                        String name = "";
                        String department = "";
                        String introduce = "";
                        String address = "";
                        String title = "";
                        String heleNum = "";
                        int dossierAdmin =0;
                        // getString throws when a key is missing. That JSONException jumps to the
                        // outer catch, so curDoctor is left unchanged and setData is not called.
                        if (!TextUtils.isEmpty(personinfo.getString("huanxinId")) && !personinfo.getString("huanxinId").equals("null")) {
                            huanxinId = personinfo.getString("huanxinId");
                        }
                        if (!TextUtils.isEmpty(personinfo.getString("name"))&&!personinfo.getString("name").equals("null")) {
                            name=personinfo.getString("name");
                        }
                        if (!TextUtils.isEmpty(personinfo.getString("gender"))&&!personinfo.getString("gender").equals("null")) {
                            gender=personinfo.getString("gender");
                        }
                        if (!TextUtils.isEmpty(personinfo.getString("address"))&&!personinfo.getString("address").equals("null")) {
                            address=personinfo.getString("address");
                        }
                        if (!TextUtils.isEmpty(personinfo.getString("birthday"))&&!personinfo.getString("birthday").equals ("null")) {
                            birthday=personinfo.getString("birthday");
                        }
                        if (!TextUtils.isEmpty(personinfo.getString("heleNum"))&&!personinfo.getString("heleNum").equals("null")) {
                            heleNum=personinfo.getString("heleNum");
                        }
                        // Avatar is filtered against a fixed fallback path instead of "null", so a
                        // server default image leaves avatar empty.
                        if (!TextUtils.isEmpty(doctor.getString("avatar"))&&!doctor.getString("avatar").equals("/images/fallback/default.png")) {
                            avatar=doctor.getString("avatar");
                        }
                        if (!TextUtils.isEmpty(doctor.getString("hospital"))&&!doctor.getString("hospital").equals("null")) {
                            hospital=doctor.getString("hospital");
                        }
                        if (!TextUtils.isEmpty(doctor.getString("introduction"))&&!doctor.getString("introduction").equals("null")) {
                            introduce=doctor.getString("introduction");
                        }
                        if (!TextUtils.isEmpty(doctor.getString("title"))&&!doctor.getString("title").equals("null")) {
                            title=doctor.getString("title");
                        }
                        if (!TextUtils.isEmpty(doctor.getString("department"))&&!doctor.getString("department").equals("null")) {
                            department=doctor.getString("department");
                        }
                        // This nested try makes dossierAdmin optional: if it is missing or not an
                        // int, it stays 0 and the rest of the profile is still used.
                        try {
                            dossierAdmin = personinfo.getInt("dossierAdmin");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The arguments are positional and must follow Doctor's constructor order
                        // exactly.
                        curDoctor = new Doctor(huanxinId, name, gender,birthday,avatar,
                               hospital, department, title,  address, introduce, heleNum,dossierAdmin);
                        setData(curDoctor);
                        progressDialog.dismiss();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;


                case 330:
                    JSONArray data = (JSONArray) msg.obj;
                    // Clearing first means a repeated 330 reply replaces the list rather than
                    // appending to it.
                    clinics.clear();
                    // The clinic section is only ever made visible here, never hidden, so an empty
                    // reply leaves it as the layout set it.
                    if (data.length() != 0) {
                        rlClinic.setVisibility(View.VISIBLE);
                    }
                    try {
                        for (int i = 0; i < data.length(); i++) {
                            String department = "";
                            String conTime = "";
                            String hospitalCode = "";
                            String hospital = "";
                            JSONObject info = data.getJSONObject(i);
                            if (!TextUtils.isEmpty(info.getString("department"))&&!info.getString("department").equals("null")) {
                                department =info.getString("department");
                            }
                            // itemCode is read with getInt and has no fallback; a missing or
                            // non-numeric value ends the loop through the catch below.
                            int itemCode = info.getInt("itemCode");
                            if (!TextUtils.isEmpty(info.getString("conTime"))&&!info.getString("conTime").equals("null")) {
                                conTime=info.getString("conTime") ;
                            }
                            if (!TextUtils.isEmpty(info.getString("hospitalCode"))&&!info.getString("hospitalCode").equals("null")) {
                                hospitalCode=info.getString("hospitalCode") ;

                            }
                            if (!TextUtils.isEmpty(info.getString("hospital"))&&!info.getString("hospital").equals("null")) {
                                hospital =info.getString("hospital");
                            }
                            Clinic clinic = new Clinic(department, conTime, hospitalCode,itemCode, hospital);
                            clinics.add(clinic);
                        }
                        // The key array must match the keys getData puts in each map; the row
                        // views are filled in the same order as the keys.
                        simpleAdapter = new SimpleAdapter(DoctorDetailActivity.this, getData(clinics), R.layout.row_clinic_display,
                                new String[]{"hospital", "department", "time"}, new int[]{R.id.tv_hospital, R.id.tv_department, R.id.tv_time});
                        lvClinic.setAdapter(simpleAdapter);
                        progressDialog.dismiss();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        // The dialog is also dismissed when parsing fails, so a bad clinic reply
                        // cannot leave the loading dialog on screen.
                        progressDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public void setData(Doctor doctor) {
        // A null doctor is ignored and the views keep their previous text.
        if (doctor != null) {
            // tvTechTitle holds the account number rather than a title.
            tvTechTitle.setText("账号：" + doctor.getHeleNum());
            tvAddress.setText(doctor.getAddress());
            tvIntroduce.setText(doctor.getIntroduce());

            // An empty name falls back to heleNum. For example, name "" and heleNum "1001" set the
            // title to "1001" and the name line to "姓名：1001".
            if (doctor.getName().length() == 0) {
                tvTitle.setText(doctor.getHeleNum());
                tvDoctorName.setText("姓名：" + doctor.getHeleNum());
            } else {
                tvTitle.setText(doctor.getName());
                tvDoctorName.setText("姓名：" + doctor.getName());
            }

            // The URL comes from huanxinID, e.g. "abc" gives avatarUrl + "lanmerel/avatar/abc.jpg".
            imageLoader.displayImage( WebService.avatarUrl+"lanmerel/avatar/"+ doctor.getHuanxinID() +".jpg",faceImage,options);

        }
    }

    /**
     * Builds one map per clinic with the keys "hospital", "department" and "time", in list order;
     * an empty list gives an empty result and an empty list view.
     */
    public List<HashMap<String, Object>> getData(ArrayList<Clinic> clinics) {

        List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < clinics.size(); i++) {

            HashMap<String, Object> map = new HashMap<String, Object>();

            map.put("hospital",clinics.get(i).getHospital());
            map.put("department", clinics.get(i).getDepartment());
            map.put("time", clinics.get(i).getConTime());
            data.add(map);
        }
        return data;
    }

}
