/*
 * Shows the patient's message list and hands back clicks, pull-to-refresh and item clicks to a
 * HomeMessageImpl. getList is the fetch entry point: it sends request 1001, whose response goes to
 * homeMessage.listener. Opening the screen clears the stored HOME_MESSAGE flag and posts a
 * HomeMessageEvent carrying 0 on EventBus.
 */
package cn.com.calrezo.patient.yanhuatalk.activity.doctor;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.activity.BaseActivity;
import cn.com.calrezo.patient.yanhuatalk.activity.doctor.view.HomeMessageImpl;
import cn.com.calrezo.patient.yanhuatalk.activity.doctor.view.HomeMessageView;
import cn.com.calrezo.patient.yanhuatalk.domain.HomeMessageEvent;
import cn.com.calrezo.patient.yanhuatalk.utils.Constant;
import cn.com.calrezo.patient.yanhuatalk.utils.HttpUtil;
import cn.com.calrezo.patient.yanhuatalk.utils.SPUtil;
import cn.com.calrezo.patient.yanhuatalk.utils.volley.StringRequest;
import cn.com.calrezo.patient.yanhuatalk.widget.view.XListView;

import de.greenrobot.event.EventBus;

public class HomeMessageActivity extends BaseActivity implements HomeMessageView {
    private TextView titleTextView, noDataTextView;
    private LinearLayout leftLayout;
    private XListView listView;

    private HomeMessageImpl homeMessage;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_home_message);
        homeMessage = new HomeMessageImpl(this, this);
        homeMessage.onCreate();
        // Both steps run on every creation, after homeMessage has been built and started.
        SPUtil.put(Constant.HOME_MESSAGE, false, this);
        EventBus.getDefault().post(new HomeMessageEvent(0));
    }

    @Override
    public void initView() {
        titleTextView = (TextView) findViewById(R.id.tv_title);
        leftLayout = (LinearLayout) findViewById(R.id.layout_left);
        listView = (XListView) findViewById(R.id.listView);
        noDataTextView = (TextView) findViewById(R.id.tv_no_data);
    }

    @Override
    public void initData() {
        titleTextView.setText("我的消息");
    }

    @Override
    public void initListener() {
        leftLayout.setOnClickListener(homeMessage);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(homeMessage);
        listView.setOnItemClickListener(homeMessage);
    }

    @Override
    public void backActivity() {
        finish();
    }

    @Override
    public XListView getListView() {
        return listView;
    }

    @Override
    public void getList(int curPage) {
        // The Impl is built here if getList runs before it exists, so the request always has a
        // listener to report to.
        if (homeMessage == null) {
            homeMessage = new HomeMessageImpl(this, this);
            homeMessage.onCreate();
        }
        StringRequest request = HttpUtil.getHomeMessageList(homeMessage.listener, curPage);
        // Code 1001 is the request id under which the response reaches homeMessage.listener.
        app.addRequestQueue(1001, request, this);
    }

    @Override
    public void getToast(String msg) {
        showToast(msg);
    }

    @Override
    public TextView getNoData() {
        return noDataTextView;
    }

}
