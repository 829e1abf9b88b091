/*
 * Lists the doctors this patient has already evaluated, requested with the filter "ALREADY", using
 * the same refresh and load-more paging as the not-yet-evaluated list. The fragment registers with
 * EventBus in getBundleData and unregisters in onDestroy. Each Evaluate event received in between
 * reloads the list from page 1. Tapping an item does nothing.
 */
package cn.com.calrezo.patient.yanhuatalk.activity.doctor;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.domain.event.Evaluate;
import cn.com.calrezo.patient.yanhuatalk.fragment.BaseFragment;
import cn.com.calrezo.patient.yanhuatalk.utils.HttpUtil;
import cn.com.calrezo.patient.yanhuatalk.utils.volley.RequestListener;
import cn.com.calrezo.patient.yanhuatalk.utils.volley.StringRequest;
import cn.com.calrezo.patient.yanhuatalk.widget.view.XListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class EvaluateYesFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        XListView.IXListViewListener {

    private TextView noDataTextView;
    private XListView listView;
    private EvaluateYesAdapter adapter;

    private int totalPage = 0, curPage = 1;
    private boolean isRefresh = true;

    private List<Evaluete> list = new ArrayList<Evaluete>();

    @Override
    protected int layoutId() {
        return R.layout.fragment_evaluate;
    }

    @Override
    protected void getBundleData() {
        // This registration is paired with the unregister in onDestroy, so Evaluate events are
        // received only between those two calls.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void findViewById(View view) {
        noDataTextView = (TextView) view.findViewById(R.id.tv_no_data);
        listView = (XListView) view.findViewById(R.id.listView);
    }

    @Override
    protected void initViewData() {
        adapter = new EvaluateYesAdapter(getActivity(), list);
        listView.setAdapter(adapter);
        onRefresh();
    }

    @Override
    protected void listener() {
        listView.setOnItemClickListener(this);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
    }

    public void update(int index) {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void onRefresh() {
        isRefresh = true;
        curPage = 1;
        getList(curPage);
    }

    @Override
    public void onLoadMore() {
        // This uses the same rule as the other list: a fetch happens only while curPage + 1 does
        // not exceed totalPage; otherwise the user gets a toast and the spinners stop.
        if (curPage + 1 <= totalPage) {
            isRefresh = false;
            curPage++;
            getList(curPage);
        } else {
            showToast("没有更多数据");
            stopLoad();
        }
    }

    private void stopLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime("刚刚");
    }

    private void getList(int curPage) {
        // "ALREADY" selects entries that have been evaluated; the response comes back to listener
        // under code 1001.
        StringRequest request = HttpUtil.getEvaluateList(listener, curPage, "ALREADY");
        app.addRequestQueue(1001, request, this);
    }

    public RequestListener<String> listener = new RequestListener<String>() {
        @Override
        protected void onSuccess(int what, String response) {
            switch (what) {
                case 1001:
                    JSONObject jsonObject = (JSONObject) JSON.parse(response);
                    int status = jsonObject.getInteger("status");
                    String msg = jsonObject.getString("msg");

                    if (status == 200) {
                        int total = jsonObject.getInteger("recordsTotal");
                        if (isRefresh) {
                            list.clear();
                            curPage = 1;
                        }
                        String data = jsonObject.getString("data");
                        list.addAll(JSON.parseArray(data, Evaluete.class));
                        adapter.notifyDataSetChanged();
                        // Same rule as the other list: recordsTotal 16 gives 2 pages, 15 gives 1.
                        totalPage = (total + 14) / 15;

                    } else {
                        // A failed load-more rolls curPage back so the same page is asked for next
                        // time.
                        if (!isRefresh) curPage--;
                        showToast(msg);
                    }
                    stopLoad();
                    if (list.size() > 0) {
                        noDataTextView.setVisibility(View.GONE);
                    } else {
                        noDataTextView.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }

        @Override
        protected void onError(int what, int code, String message) {
            showToast(code + message);
            // No request-code check is needed here, because 1001 is the only code this fragment
            // sends.
            if (!isRefresh) curPage--;
            stopLoad();
        }
    };

    /**
     * EventBus calls this on the main thread because of its method name, so the reload can touch
     * views; it moves the list back to page 1 whatever page was loaded.
     */
    public void onEventMainThread(Evaluate evaluate) {
        onRefresh();
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy stops events from reaching a fragment that is being
        // destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
