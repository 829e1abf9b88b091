/*
 * Screen side of the my-doctor page that MyDoctorImpl fills: it exposes the doctor's text and
 * image widgets, the package ListView and a progress dialog, and it issues the details request.
 */
package cn.com.calrezo.patient.yanhuatalk.activity.doctor.view;

import android.app.ProgressDialog;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

public interface MyDoctorView {

    //View初始化
    void initView();

    void initData();

    void initListener();

    //请求数据
    void getDetails();

    //返回
    void backActivity();

    //Toast
    void getToast(String str);

    //添加好友
    void addFriend(String userName, ProgressDialog pd);

    //获取医生头像
    ImageView getImageView();

    //获取医生名字
    TextView getDoctorName();

    //获取所在科室，职位信息
    TextView getDoctorDepartments();

    //获取医生介绍
    TextView getIntroduction();

    //获取签约到期时间
    TextView getTime();

    //获取确认按钮
    TextView getNext();

    ListView getList();

    void toPhone(String phone);

    /**
     * MyDoctorImpl dismisses the returned dialog on every response and also hands it to addFriend.
     */
    ProgressDialog progressDialog();
}
