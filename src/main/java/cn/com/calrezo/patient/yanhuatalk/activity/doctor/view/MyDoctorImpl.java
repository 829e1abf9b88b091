/*
 * Drives the my-doctor page. onCreate sets up the view, issues the details request through
 * getDetails and binds a package adapter over list. The shared listener fills the screen from
 * three response tags: 1001 for the signed doctor, 1002 for service packages and 1003 for a phone
 * number. Click handling then uses the stored myDoctor and phone to choose between confirming the
 * doctor and opening a chat, and between placing a call and showing an error.
 */
package cn.com.calrezo.patient.yanhuatalk.activity.doctor.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.activity.ChatActivity;
import cn.com.calrezo.patient.yanhuatalk.activity.doctor.DocEvaluateActivity;
import cn.com.calrezo.patient.yanhuatalk.activity.home.WhetherDocAdapter;
import cn.com.calrezo.patient.yanhuatalk.domain.MyDoctor;
import cn.com.calrezo.patient.yanhuatalk.domain.PackageList;
import cn.com.calrezo.patient.yanhuatalk.fragment.home.HomeUtil;
import cn.com.calrezo.patient.yanhuatalk.utils.volley.RequestListener;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.lanmerel.patient.packageService.PackageDetailsActivity;
import com.lanmerel.patient.packageService.ServicePackageActivity;

import java.util.ArrayList;
import java.util.List;

public class MyDoctorImpl implements ActivityPresenter, View.OnClickListener, AdapterView.OnItemClickListener {

    private Context context;
    private MyDoctorView myDoctorView;
    private WhetherDocAdapter adapter;
    /**
     * Null until a 1001 response succeeds; tv_next treats null as not loaded and goes back.
     */
    private MyDoctor myDoctor;
    /**
     * First entry of a 1003 response's notice array; it is null until then, and tv_next_phone
     * reports null as a failure.
     */
    private String phone;
    private List<PackageList> list = new ArrayList<PackageList>();
    public RequestListener<String> listener = new RequestListener<String>() {
        @Override
        protected void onSuccess(int what, String result) {
            // Dismissed first for every response tag, so the dialog closes even when the tag is
            // not handled.
            myDoctorView.progressDialog().dismiss();
            switch (what) {
                case 1001:
                    // Status 200 means success; any other status shows msg as a toast.
                    JSONObject object = (JSONObject) JSONObject.parse(result);
                    int status = object.getInteger("status");
                    String msg = object.getString("msg");
                    if (status == 200) {
                        String data = object.getString("data");
                        // The doctor record sits one level down, under data.signDoctor.
                        String signDoctor = ((JSONObject) JSON.parse(data)).getString("signDoctor");
                        myDoctor = JSON.parseObject(signDoctor, MyDoctor.class);
                        myDoctorView.getDoctorName().setText(myDoctor.getName());
                        ImageLoader.getInstance().displayImage(myDoctor.getAvatar(), myDoctorView.getImageView(), options);
                        // isFriend "NO" means the doctor is not yet confirmed, so the button
                        // offers confirmation; any other value offers a chat. tv_next below uses
                        // the same test.
                        if (myDoctor.getIsFriend().equals("NO")) {
                            myDoctorView.getNext().setText("确认我的医生");
                        } else {
                            myDoctorView.getNext().setText("发起会话");
                        }
                        myDoctorView.getTime().setText("到期时间：" + myDoctor.getSignEndTime());
                        myDoctorView.getDoctorDepartments().setText(myDoctor.getDoctor().getDepartment() + "|" + myDoctor.getDoctor().getTitle());
                        // Three leading tabs indent the introduction's first line.
                        myDoctorView.getIntroduction().setText("\t\t\t" + myDoctor.getDoctor().getIntroduction());
                    } else {
                        myDoctorView.getToast(msg);
                    }
                    break;
                case 1002:
                    JSONObject json = (JSONObject) JSONObject.parse(result);
                    int total_status = json.getInteger("status");
                    String total_msg = json.getString("msg");
                    if (total_status == 200) {
                        String total_data = json.getString("data");
                        // Entries are added to whatever list already holds; nothing here clears
                        // it.
                        list.addAll(JSON.parseArray(total_data, PackageList.class));
                        adapter.notifyDataSetChanged();

                    } else {
                        myDoctorView.getToast(total_msg);
                    }
                    break;
                case 1003:
                    JSONObject jsonObject = (JSONObject) JSONObject.parse(result);
                    JSONArray notice = jsonObject.getJSONArray("notice");
                    // A missing notice array leaves phone unchanged. Otherwise only the first
                    // element is used: it is stored for tv_next_phone and passed to toPhone.
                    if (notice != null) {
                        phone = notice.get(0).toString();
                        myDoctorView.toPhone(notice.get(0).toString());
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        protected void onError(int what, int error, String t) {
            myDoctorView.progressDialog().dismiss();
            myDoctorView.getToast(what + t);
        }
    };
    /**
     * Built in the constructor; the listener uses it only when a 1001 response arrives.
     */
    DisplayImageOptions options;

    public MyDoctorImpl(Context context, MyDoctorView myDoctorView) {
        this.context = context;
        this.myDoctorView = myDoctorView;
        // Avatars scale exactly to the view, are cached in memory and on disk, show default_avatar
        // while loading, and are drawn with a 1500-pixel corner radius.
        options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .displayer(new RoundedBitmapDisplayer(1500))
                .showImageOnLoading(R.drawable.default_avatar)
                .build();
    }


    //初始化View
    @Override
    public void onCreate() {
        myDoctorView.initView();
        myDoctorView.initData();
        myDoctorView.initListener();
        myDoctorView.getDetails();
        adapter = new WhetherDocAdapter(context, list);
        myDoctorView.getList().setAdapter(adapter);
    }

    @Override
    public void getIntent(Intent intent) {

    }

    //Button点击事件处理
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_next_date:
                context.startActivity(new Intent(context, ServicePackageActivity.class));
                break;
            case R.id.tv_next_phone:
                if (phone == null) {
                    HomeUtil.showToast("获取信息失败", context);
                } else {
                    // ACTION_CALL places the call directly instead of opening the dialer, which
                    // Android allows only with the CALL_PHONE permission.
                    Uri uri = Uri.parse("tel:" + phone);
                    Intent intent = new Intent(Intent.ACTION_CALL, uri);
                    context.startActivity(intent);
                }
                break;
            case R.id.tv_right:
                context.startActivity(new Intent(context, DocEvaluateActivity.class));
                break;
            case R.id.tv_next:
                if (myDoctor == null) {
                    myDoctorView.backActivity();
                } else {
                    // Doctor not yet confirmed: a friend request goes to the doctor's getHuanxinId
                    // value, along with the shared progress dialog.
                    if (myDoctor.getIsFriend().equals("NO")) {
                        myDoctorView.addFriend(myDoctor.getHuanxinId(), myDoctorView.progressDialog());
                    } else {
                        // Doctor confirmed: ChatActivity opens with the doctor's name and huanxin
                        // id as userName and userId.
                        Intent intent = new Intent(context, ChatActivity.class);
                        intent.putExtra("userName", myDoctor.getName());
                        intent.putExtra("userId", myDoctor.getHuanxinId());
                        context.startActivity(intent);
                    }
                }
                break;
            case R.id.layout_left:
                myDoctorView.backActivity();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions 0 and list.size() + 1 are skipped, and the rest map to list index position -
        // 1. For example, with 3 packages, positions 1 to 3 open indices 0 to 2.
        if (position != 0 && position != list.size() + 1) {
            context.startActivity(new Intent(context, PackageDetailsActivity.class).putExtra("position", position - 1).putExtra("PackageList", list.get(position - 1)));
        }
    }
}
