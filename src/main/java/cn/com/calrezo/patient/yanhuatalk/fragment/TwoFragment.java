/*
 * Shows a paged list of records with pull-to-refresh, load-more and long-press delete. onRefresh
 * and onLoadMore call getList, and WebService reports back through the handler: 2001 carries a
 * list page, 2005 a failed list request, and 2003 a delete result. curPage, totalPage and
 * isRefresh are shared between the request methods and the handler, and isRefresh decides whether
 * a page replaces or extends the list. A long press records the row; the dialog's confirm button
 * keeps it in deleting and sends the delete request.
 */
package cn.com.calrezo.patient.yanhuatalk.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.adapter.ResultAdapter;
import cn.com.calrezo.patient.yanhuatalk.domain.SmartBean;
import cn.com.calrezo.patient.yanhuatalk.domain.SmartBeanList;
import cn.com.calrezo.patient.yanhuatalk.service.WebService;
import cn.com.calrezo.patient.yanhuatalk.widget.view.XListView;

import com.alibaba.fastjson.JSON;
import com.android.volley.RequestQueue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TwoFragment extends BaseFragment implements XListView.IXListViewListener, AdapterView.OnItemLongClickListener {
    private TextView noDataTextView;
    private XListView listView;
    /**
     * Static, so every instance of this fragment shares the rows and they outlive recreation of
     * the fragment; the adapter is bound to this same list.
     */
    static List<SmartBeanList> list = new ArrayList<>();
    private ResultAdapter adapter;
    private Activity activity;
    private int totalPage = 0;
    private int curPage = 0;
    /**
     * True makes the next 2001 result clear the list before adding; false appends.
     */
    private boolean isRefresh = true;
    RequestQueue mQueue;

    @Override
    protected int layoutId() {
        return R.layout.fragment_two;
    }

    @Override
    protected void getBundleData() {
        // Captured here; getList sends nothing while it is null.
        activity = getActivity();
    }

    @Override
    protected void findViewById(View v) {
        noDataTextView = (TextView) v.findViewById(R.id.tv_no_data);
        listView = (XListView) v.findViewById(R.id.listView);
    }


    @Override
    protected void initViewData() {
        adapter = new ResultAdapter(getActivity(), list);
        listView.setAdapter(adapter);
    }

    @Override
    protected void listener() {
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        listView.setOnItemLongClickListener(this);
        // Loads page 0 as soon as the listeners are attached.
        onRefresh();
    }

    private void getList(int page) {
        if (activity != null) {
            WebService.getMemberList(mQueue, page, activity, handler);
        }
    }

    @Override
    public void onRefresh() {
        getList(0);
        this.isRefresh = true;
        // With the refresh flags reset, the next 2001 result replaces the list starting from page
        // 0.
        this.curPage = 0;
    }

    @Override
    public void onLoadMore() {
        // Pages are 0-based and totalPage is the last page index. For example, 25 records give
        // (25 - 1) / 10 = 2, so pages 0 to 2 can be requested; 20 records give pages 0 and 1.
        if ((this.curPage + 1) <= totalPage) {
            this.isRefresh = false;
            getList(++this.curPage);
        } else {
            Toast.makeText(getActivity(), "没有更多数据", Toast.LENGTH_SHORT).show();
            stopLoad();
        }

    }

    /**
     * Ends both the refresh and the load-more indicators, whichever one is running.
     */
    private void stopLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime("刚刚");
    }

    private int po;
    /** The row whose delete was confirmed last; the 2003 result removes this row, wherever it now stands. */
    private SmartBeanList deleting;

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The position is shifted down by one, so position 1 maps to list index 0.
        po = i - 1;
        DeleteDialog();
        // Returning false leaves the long press unconsumed.
        return false;
    }

    private void DeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("是否删除？");
        builder.setTitle("提示");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reads po at the moment of confirmation and keeps that row for the 2003 result, so a
                // later long press or refresh cannot change which row it removes.
                deleting = list.get(po);
                WebService.getSmartoneDelete(mQueue, deleting.getCode(), activity, handler);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    // 2001: list result, 2003: delete result
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2001:
                    JSONObject reply = (JSONObject) msg.obj;
                    SmartBean jb = JSON.parseObject(reply.toString(), SmartBean.class);
                    // A failed refresh leaves the current rows in place.
                    if (jb.getStatus() == 200) {
                        if (isRefresh) {
                            curPage = 0;
                            list.clear();
                        }
                        // With 0 records, (0 - 1) / 10 truncates to 0 in Java, so only page 0
                        // exists and load-more shows the no-more-data toast.
                        totalPage = (jb.getRecordsTotal() - 1) / 10;
                        list.addAll(jb.getData());
                        adapter.notifyDataSetChanged();
                    } else if (!isRefresh) {
                        // A rejected load-more steps back, so the same page is requested again
                        // next time.
                        curPage--;
                    }
                    // The empty label follows the list size after every list result, successful or
                    // not.
                    if (list.size() > 0) {
                        noDataTextView.setVisibility(View.GONE);
                    } else {
                        noDataTextView.setVisibility(View.VISIBLE);
                    }
                    stopLoad();
                    break;
                case 2005:
                    // The list request failed: a load-more asks for the same page again next time.
                    if (!isRefresh) curPage--;
                    stopLoad();
                    break;
                case 2003:
                    JSONObject obj = (JSONObject) msg.obj;
                    try {
                        int status = obj.getInt("status");
                        // Only status 0 removes the row; any other status or a parse error leaves
                        // the list unchanged.
                        if (status == 0) {
                            // Removal goes by object equality, so nothing is removed if a refresh
                            // has already replaced the row.
                            list.remove(deleting);
                            adapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (list.size() > 0) {
                        noDataTextView.setVisibility(View.GONE);
                    } else {
                        noDataTextView.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    };


}
