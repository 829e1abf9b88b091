/*
 * Paged list of follow-up records with pull-to-refresh and load-more. getList queues request 1001
 * with a page number and the user name, and listener's onSuccess either replaces or appends to the
 * shared list, depending on isRefresh. curPage, totalPage and isRefresh are shared between the
 * pull and load callbacks and the response handlers, so a failed load-more can step the page back.
 * Tapping a row's control opens MyWebViewActivity with a form title chosen from the record's
 * disease.
 */
package cn.com.calrezo.patient.yanhuatalk.activity.patient;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.com.calrezo.patient.yanhuatalk.DocTalkApplication;
import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.domain.FollowUpWork;
import cn.com.calrezo.patient.yanhuatalk.fragment.BaseFragment;
import cn.com.calrezo.patient.yanhuatalk.utils.HttpUtil;
import cn.com.calrezo.patient.yanhuatalk.utils.volley.RequestListener;
import cn.com.calrezo.patient.yanhuatalk.utils.volley.StringRequest;
import cn.com.calrezo.patient.yanhuatalk.widget.view.XListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的首页 （随访）
 *
 */
public class MyOneFragment extends BaseFragment implements AdapterView.OnItemClickListener, XListView.IXListViewListener, FollowDialog.FollowListener, MyPatientAdapter.MyPatientAdapterListener {
    private TextView noDataTextView;
    private XListView listView;

    /**
     * The adapter holds this same list, and it is changed in place followed by
     * notifyDataSetChanged, so the field must not be reassigned.
     */
    private List<FollowUpWork> list = new ArrayList<FollowUpWork>();
    private MyPatientAdapter adapter;
    private FollowDialog dialog;
    /**
     * totalPage stays 0 until the first successful response. Load-more before that shows "no more
     * data", because 2 > 0.
     */
    private int totalPage = 0;
    private int curPage = 1;
    /**
     * isRefresh decides whether a successful response replaces or appends rows, and whether a
     * failure rolls back curPage.
     */
    private boolean isRefresh = true;

    @Override
    protected int layoutId() {
        return R.layout.fragment_follow;
    }

    @Override
    protected void getBundleData() {

    }

    @Override
    protected void findViewById(View v) {
        noDataTextView = (TextView) v.findViewById(R.id.tv_no_data);
        listView = (XListView) v.findViewById(R.id.listView);
    }

    @Override
    protected void initViewData() {
        adapter = new MyPatientAdapter(getActivity(), list);
        listView.setAdapter(adapter);
        // The first page is loaded through the same path as a pull-to-refresh.
        onRefresh();
    }

    @Override
    protected void listener() {
        listView.setOnItemClickListener(this);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        adapter.setOnClickListener(this);
    }

    public void update(int index) {
    }

    /**
     * 获取列表
     */
    private void getList(int curPage) {
        // 1001 is the what code that onSuccess switches on.
        StringRequest request = HttpUtil.getFollowRecordList(listener, curPage, DocTalkApplication.getInstance().getUserName());
        app.addRequestQueue(1001, request, this);
    }

    /**
     * 请求回调
     */
    public RequestListener<String> listener = new RequestListener<String>() {
        @Override
        protected void onSuccess(int what, String response) {
            switch (what) {
                case 1001://随访列表
                    // The response carries status, msg, recordsTotal and the data array. Only
                    // status 200 changes the list.
                    JSONObject jsonObject = (JSONObject) JSON.parse(response);
                    int status = jsonObject.getInteger("status");
                    String msg = jsonObject.getString("msg");
                    if (status == 200) {
                        int total = jsonObject.getInteger("recordsTotal");
                        // A refresh clears the old rows before adding the new page.
                        if (isRefresh) {
                            list.clear();
                            curPage = 1;
                        }
                        String data = jsonObject.getString("data");
                        list.addAll(JSON.parseArray(data, FollowUpWork.class));
                        adapter.notifyDataSetChanged();

                        // 每页15条
                        totalPage = (total + 14) / 15;
                    } else {
                        // This undoes the increment made in onLoadMore, so the same page is
                        // requested again next time.
                        if (!isRefresh) curPage--;
                        showToast(msg);
                    }
                    // The empty label follows the list contents after every status.
                    if (list.size() > 0) {
                        noDataTextView.setVisibility(View.GONE);
                    } else {
                        noDataTextView.setVisibility(View.VISIBLE);
                    }
                    stopLoad();
                    break;
            }
        }

        @Override
        protected void onError(int what, int code, String message) {
            // The toast puts the request code directly before the message text, for example "1001"
            // followed by the message.
            showToast(what + message);
            if (!isRefresh) curPage--;
            noDataTextView.setVisibility(View.VISIBLE);
            stopLoad();
        }
    };



    /**
     * listItem点击监听事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * 弹出选择狗
     */
    private void showDialog() {
        // The dialog is created once and reused on later calls.
        if (dialog == null) {
            dialog = new FollowDialog(getActivity(), R.style.myDialogTheme);
            dialog.setDialogClickListener(this);
            dialog.setCanceledOnTouchOutside(true);
        }
        dialog.show();
    }

    /**
     * 狗弹出框监听事件
     */
    @Override
    public void dialogOnclick(String type) {

    }

    /**
     * 下拉刷新事件的监听
     */
    @Override
    public void onRefresh() {
        // A refresh always restarts from page 1.
        isRefresh = true;
        curPage = 1;
        getList(curPage);
    }

    /***
     * 加载更多事件的监听
     */
    @Override
    public void onLoadMore() {
        // For example, with totalPage 3 and curPage 3, 4 > 3 shows the toast instead of
        // requesting.
        if (curPage + 1 <= totalPage) {
            isRefresh = false;
            // curPage is advanced before the request and stepped back if the request fails.
            getList(++curPage);
        } else {
            showToast("没有更多数据");
            stopLoad();
        }
    }

    /**
     * 停止刷新事件
     */
    private void stopLoad() {
        // Both indicators are stopped because either gesture may have started the request.
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime("刚刚");
    }

    /**
     * 随访列表点击事件
     */
    @Override
    public void followAdapterOnclick(View v, int position) {
        // The disease codes map to table titles, and any unrecognised code gets the comprehensive
        // title.
        String title = "";
        if (list.get(position).getDisease().equals("hypertension")) {
            title = "高血压随访表";
        } else if (list.get(position).getDisease().equals("diabetes")) {
            title = "糖尿病随访表";
        } else if (list.get(position).getDisease().equals("asthma")) {
            title = "支气管哮喘随访表";
        } else if (list.get(position).getDisease().equals("COPD")) {
            title = "慢阻肺随访表";
        } else {
            title = "综合随访表";
        }
        // getId is parsed with Integer.valueOf, so record ids must be numeric strings.
        MyWebViewActivity.getIntent(getActivity(), title, list.get(position).getMemberName(), list.get(position).getMemberId(), Integer.valueOf(list.get(position).getId()), list.get(position).getDisease());
    }

}
