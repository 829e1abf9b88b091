/*
 * Shows a doctor's profile and a two-image switch for that doctor's dossier admin value. onCreate
 * logs the visit, sets the layout and calls init, which binds views and reads the current user and
 * the target id. It then requests the doctor's info, and handler turns the reply into a Doctor,
 * sets the switch and fills the views. Tapping the switch row flips the images and posts 0 or 1
 * through WebService.
 */
package cn.com.calrezo.patient.yanhuatalk.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.domain.CurrentUser;
import cn.com.calrezo.patient.yanhuatalk.domain.Doctor;
import cn.com.calrezo.patient.yanhuatalk.service.WebService;
import cn.com.calrezo.patient.yanhuatalk.utils.HttpUtil;
import cn.com.calrezo.patient.yanhuatalk.utils.NetworkUtil;

import com.android.volley.RequestQueue;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.json.JSONException;
import org.json.JSONObject;

public class DoctorChatSetActivity extends BaseActivity {
    @InjectView(R.id.tv_title)
    TextView tvTitle;
    @InjectView(R.id.tv_doctor_name)
    TextView tvDoctorName;
    @InjectView(R.id.tv_tech_title)
    TextView tvTechTitle;
    @InjectView(R.id.tv_department)
    TextView tvDepartment;
    @InjectView(R.id.iv_avatar)
    ImageView faceImage;

    CurrentUser currentUser;
    /**
     * Read in init from the intent extra "userId"; used as the target id in both the info request
     * and the dossier posts.
     */
    String toChatUserName;
    RequestQueue mQueue;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;

    /**
     * The two images show the state: the block image visible means 1 and the unblock image visible
     * means 0, matching setSwitch.
     */
    private ImageView iv_switch_block_groupmsg;
    private ImageView iv_switch_unblock_groupmsg;
    private RelativeLayout rl_switch_block_groupmsg;
    /**
     * Holds the value from the last parsed reply; the click handler decides by image visibility,
     * not by this field.
     */
    int curDossierAdmin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HttpUtil.postLog(this, "HealthRecordsAuthority");
        setContentView(R.layout.activity_doctor_chat_set);
        // init must run first because it sets mQueue, currentUser and toChatUserName, which the
        // request below passes on.
        init();

        if(NetworkUtil.isNetworkConnected(this)){
            WebService.getPersonInfoWithLoginId("doctor",mQueue,this,toChatUserName,currentUser.getHuanxinId(),handler);
        }else {
            // With no connection no request is sent, so the views keep their layout defaults.
            Toast.makeText(getApplicationContext(), "获取网络信息失败，请检查您的网络！！", Toast.LENGTH_SHORT).show();
        }

        rl_switch_block_groupmsg.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The block image being visible means the current value is 1. For example, from 1
                // the block image is hidden, the unblock image shown and 0 is posted. The images
                // change before, and apart from, the connectivity check.
                if (iv_switch_block_groupmsg.getVisibility() == View.VISIBLE) {
                    iv_switch_block_groupmsg.setVisibility(View.INVISIBLE);
                    iv_switch_unblock_groupmsg.setVisibility(View.VISIBLE);
                    if(NetworkUtil.isNetworkConnected(DoctorChatSetActivity.this)){
                        WebService.postDossierAdmin(mQueue,DoctorChatSetActivity.this,toChatUserName,currentUser.getHuanxinId(),0,handler);
                    }

                } else {
                    iv_switch_block_groupmsg.setVisibility(View.VISIBLE);
                    iv_switch_unblock_groupmsg.setVisibility(View.INVISIBLE);
                    if(NetworkUtil.isNetworkConnected(DoctorChatSetActivity.this)){
                        WebService.postDossierAdmin(mQueue,DoctorChatSetActivity.this,toChatUserName,currentUser.getHuanxinId(),1,handler);
                    }
                }
            }
        });
    }

    /**
     * Besides binding views, prepares the shared ImageLoader and the avatar display options used
     * by setData.
     */
    public void init() {
        ButterKnife.inject(this);
        // The queue is taken from a field of the base class.
        mQueue = mQuene;
        currentUser = WebService.getCurrentUser();
        toChatUserName =getIntent().getStringExtra("userId");
        rl_switch_block_groupmsg=(RelativeLayout)findViewById(R.id.rl_switch_block_groupmsg);
        iv_switch_block_groupmsg = (ImageView) findViewById(R.id.iv_switch_block_groupmsg);
        iv_switch_unblock_groupmsg = (ImageView) findViewById(R.id.iv_switch_unblock_groupmsg);
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).build();
        // The ImageLoader instance is global, so it is configured only on its first use.
        if (!imageLoader.isInited())
            imageLoader.init(config);

        // 使用DisplayImageOption.Builder()创建DisplayImageOptions
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_avatar) // 设置图片下载期间显示的图片
                .imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
                .displayer(new RoundedBitmapDisplayer(5))// 设置成圆角图片
                .build();// 创建配置过的DisplayImageOption对象
    }

    /**
     * Only 0 shows the unblock image; any other value, such as 1 or 2, shows the block image.
     */
    public void setSwitch(int dossierAdmin) {
        if (dossierAdmin == 0) {
            iv_switch_unblock_groupmsg.setVisibility(View.VISIBLE);
            iv_switch_block_groupmsg.setVisibility(View.INVISIBLE);
        } else {
            iv_switch_unblock_groupmsg.setVisibility(View.INVISIBLE);
            iv_switch_block_groupmsg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null doctor leaves all views unchanged.
     */
    public void setData(Doctor curDoctor){
        if (curDoctor != null) {
            tvTechTitle.setText("账号：" + curDoctor.getHeleNum());
            // The handler passes "" for a missing or "null" name, so this falls back to heleNum:
            // with name "" and heleNum "123", the title is "123" and the name line reads "姓名：123".
            if(curDoctor.getName().length()!=0){
                tvTitle.setText(curDoctor.getName());
                tvDoctorName.setText("姓名：" + curDoctor.getName());
            }else{
                tvTitle.setText(curDoctor.getHeleNum());
                tvDoctorName.setText("姓名：" + curDoctor.getHeleNum());
            }

            // The avatar path comes from huanxinID, not from the avatar field. For example,
            // huanxinId "abc" loads avatarUrl + "lanmerel/avatar/abc.jpg".
            imageLoader.displayImage(WebService.avatarUrl + "lanmerel/avatar/" + curDoctor.getHuanxinID() + ".jpg",
                    faceImage, options);
        }
    }
    /**
     * Created with the no-argument constructor while the activity is built, so messages are
     * handled on that thread's looper.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg){
            switch (msg.what) {
                case 310:
                    // A message with what 310 is expected to carry the person info as a
                    // JSONObject.
                    JSONObject personinfo=(JSONObject)msg.obj;
                    try {
                        // getJSONObject throws if "doctor" is absent, so the catch below skips the
                        // whole update.
                        JSONObject doctor=personinfo.getJSONObject("doctor");
                        String huanxinId="", name="", gender="", avatar="", birthday="", hospital = "", introduce="", address="",
                                title="", department="",heleNum = "";
                        // Each string is kept only if it is non-empty and not the literal text
                        // "null"; otherwise it stays "". getString throws on a missing key, which
                        // aborts parsing of all fields.
                        if(!TextUtils.isEmpty(personinfo.getString("huanxinId")) && !personinfo.getString("huanxinId").equals("null")){
                            huanxinId=personinfo.getString("huanxinId");
                        }
                        if(!TextUtils.isEmpty(personinfo.getString("name")) && !personinfo.getString("name").equals("null")){
                            name=personinfo.getString("name");
                        }
                        if(!TextUtils.isEmpty(personinfo.getString("gender")) && !personinfo.getString("gender").equals("null")){
                            gender=personinfo.getString("gender");
                        }
                        if(!TextUtils.isEmpty(personinfo.getString("address")) && !personinfo.getString("address").equals("null")){
                            address=personinfo.getString("address");
                        }
                        if(!TextUtils.isEmpty(personinfo.getString("birthday")) && !personinfo.getString("birthday").equals("null")) {
                            birthday = personinfo.getString("birthday");
                        }
                        if(!TextUtils.isEmpty(personinfo.getString("heleNum")) && !personinfo.getString("heleNum").equals("null")) {
                            heleNum = personinfo.getString("heleNum");
                        }
                        // For avatar, the rejected value is the server's default image path rather
                        // than "null".
                        if(!TextUtils.isEmpty(doctor.getString("avatar")) && !doctor.getString("avatar").equals("/images/fallback/default.png")){
                            avatar=doctor.getString("avatar");
                        }
                        if(!TextUtils.isEmpty(doctor.getString("hospital")) && !doctor.getString("hospital").equals("null")){
                            hospital=doctor.getString("hospital");
                        }
                        if(!TextUtils.isEmpty(doctor.getString("introduction")) && !doctor.getString("introduction").equals("null")){
                            introduce=doctor.getString("introduction");
                        }
                        if(!TextUtils.isEmpty(doctor.getString("title")) && !doctor.getString("title").equals("null")){
                            title=doctor.getString("title");
                        }
                        if(!TextUtils.isEmpty(doctor.getString("department")) && !doctor.getString("department").equals("null")){
                            department=doctor.getString("department");
                        }
                        // getInt also throws if the key is missing or not a number.
                        int dossierAdmin=personinfo.getInt("dossierAdmin");

                        // The argument order follows the Doctor constructor: birthday comes before
                        // avatar, and department before title.
                        Doctor curDoctor =new Doctor(huanxinId,name,gender,birthday,avatar,hospital,department,title,address,introduce,heleNum,dossierAdmin);
                        curDossierAdmin=curDoctor.getDossierAdmin();
                        // The switch is set before the text and avatar; both use the same parsed
                        // doctor.
                        setSwitch(curDossierAdmin);
                        setData(curDoctor);
                    }catch (JSONException e) {
                        // On any parse error nothing is updated, and the switch keeps whatever
                        // images it already shows.
                        e.printStackTrace();
                    }
                    break;
                // Messages with any other code are ignored.
                default:
                    break;
            }
        }

    };
}
