/*
 * Lists the doctors this patient has not yet evaluated, requested from the server page by page
 * with the filter "NOT", and lets the user rate one through an EvaluateDialog. Pull-to-refresh and
 * load-more share curPage, totalPage and isRefresh. One listener handles request code 1001 for
 * list pages and 1002 for a submitted rating. After a successful rating, the rated row is removed
 * and an Evaluate event is posted on EventBus, which makes the already-evaluated list reload.
 */
package cn.com.calrezo.patient.yanhuatalk.activity.doctor;

import android.app.ProgressDialog;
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

public class EvaluateNoFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        EvaluateDialog.EvaluateListener, XListView.IXListViewListener {

    private TextView noDataTextView;
    private XListView listView;
    private EvaluateNoAdapter adapter;
    private EvaluateDialog dialog;
    private ProgressDialog progressDialog;

    /**
     * curPage is the last page requested, counting from 1. totalPage stays 0 until the first list
     * response arrives, so a load-more before then only stops the spinners.
     */
    private int totalPage = 0, curPage = 1;
    private boolean isRefresh = true;

    private List<Evaluete> list = new ArrayList<Evaluete>();

    @Override
    protected int layoutId() {
        return R.layout.fragment_evaluate;
    }

    @Override
    protected void getBundleData() {
    }

    @Override
    protected void findViewById(View view) {
        noDataTextView = (TextView) view.findViewById(R.id.tv_no_data);
        listView = (XListView) view.findViewById(R.id.listView);
        progressDialog = new ProgressDialog(getActivity());
    }

    @Override
    protected void initViewData() {
        noDataTextView.setText("医生评价时间未到~");
        adapter = new EvaluateNoAdapter(getActivity(), list);
        listView.setAdapter(adapter);
        // The first page is requested as soon as the adapter is attached.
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
        // The tapped position is passed on unchanged; dialogOnclick reads list index position - 1,
        // so row positions are treated as one past their list index.
        showDialog(i);
    }

    private void showDialog(int position) {
        dialog = new EvaluateDialog(getActivity(), R.style.myDialogTheme, position);
        dialog.setDialogClickListener(this);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    public void dialogOnclick(float ratingNum, int position) {
        progressDialog.setMessage("正在加载...");
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.show();
        // The index is kept in the static position so that the 1002 response can remove the right
        // row: a tap at position 3 rates list.get(2) and later removes index 2.
        EvaluateNoFragment.position = position - 1;
        StringRequest request = HttpUtil.postEvaluate(listener, list.get(position - 1).getId(), ratingNum);
        // Request code 1002 sends the response to the rating branch of listener rather than the
        // list branch.
        app.addRequestQueue(1002, request, this);
        HttpUtil.postLog(getActivity(), "EvaluatePersonalDoctor");
    }

    @Override
    public void onRefresh() {
        // A refresh starts again from page 1, and the 1001 handler clears list before adding rows
        // because isRefresh is set.
        isRefresh = true;
        curPage = 1;
        getList(curPage);
    }

    @Override
    public void onLoadMore() {
        // With totalPage 2 and curPage 1, page 2 is fetched; at curPage 2 a toast says there is no
        // more data and the spinners stop.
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

    /**
     * The parameter hides the field of the same name; "NOT" asks for entries that have not been
     * evaluated yet.
     */
    private void getList(int curPage) {
        StringRequest request = HttpUtil.getEvaluateList(listener, curPage, "NOT");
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
                        // recordsTotal is the total count across all pages, not the size of this
                        // page.
                        int total = jsonObject.getInteger("recordsTotal");
                        if (isRefresh) {
                            list.clear();
                            curPage = 1;
                        }
                        String data = jsonObject.getString("data");
                        list.addAll(JSON.parseArray(data, Evaluete.class));
                        adapter.notifyDataSetChanged();
                        // Rounded up: recordsTotal 29 gives 2 pages, 30 gives 2, and 0 gives 0.
                        totalPage = (total + 14) / 15;

                    } else {
                        // If a load-more fails, curPage is rolled back so the next attempt asks
                        // for the same page again; a failed refresh stays on page 1.
                        if (!isRefresh) curPage--;
                        showToast(msg);
                    }
                    stopLoad();
                    // The no-data text shows only while list is empty, whether the request
                    // succeeded or failed.
                    if (list.size() > 0) {
                        noDataTextView.setVisibility(View.GONE);
                    } else {
                        noDataTextView.setVisibility(View.VISIBLE);
                    }
                    break;
                case 1002:
                    progressDialog.dismiss();
                    jsonObject = (JSONObject) JSON.parse(response);
                    status = jsonObject.getInteger("status");
                    msg = jsonObject.getString("msg");
                    if (status == 200) {
                        // position is the static index stored in dialogOnclick, not the page
                        // position.
                        list.remove(position);
                        adapter.notifyDataSetChanged();
                        showToast("评论成功");
                        // EvaluateYesFragment listens for this event and reloads from page 1, so
                        // the rated doctor appears there.
                        EventBus.getDefault().post(new Evaluate());
                    } else {
                        showToast(msg);
                    }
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
            // Only a failed page load (1001) during load-more rolls curPage back; the progress
            // dialog is dismissed whichever request failed.
            if (what == 1001 && !isRefresh) curPage--;
            progressDialog.dismiss();
            stopLoad();
        }
    };

    private static int position;
}
