/*
 * Drives a paged, pull-to-refresh list of home messages. onCreate sets up the view, binds a
 * HomeMessageAdapter over list and loads page 1. onRefresh and onLoadMore ask the view for a page,
 * and the shared listener merges each response into list. isRefresh and curPage carry the pending
 * request's kind and page from the trigger to the response. Tapping an entry opens a screen chosen
 * by the message type.
 */
package cn.com.calrezo.patient.yanhuatalk.activity.doctor.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.activity.DepartmentInfoActivity;
import cn.com.calrezo.patient.yanhuatalk.activity.InterActActivity;
import cn.com.calrezo.patient.yanhuatalk.activity.doctor.HomeMessageAdapter;
import cn.com.calrezo.patient.yanhuatalk.activity.doctor.MessageDetailsActivity;
import cn.com.calrezo.patient.yanhuatalk.activity.doctor.MyDoctorActivity;
import cn.com.calrezo.patient.yanhuatalk.activity.patient.MyPatientActivity;
import cn.com.calrezo.patient.yanhuatalk.domain.HomeMessage;
import cn.com.calrezo.patient.yanhuatalk.utils.MessageTypeConstants;
import cn.com.calrezo.patient.yanhuatalk.utils.volley.RequestListener;
import cn.com.calrezo.patient.yanhuatalk.widget.view.XListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class HomeMessageImpl implements ActivityPresenter, View.OnClickListener, XListView.IXListViewListener, AdapterView.OnItemClickListener {

    private Context context;
    private HomeMessageView messageView;
    private HomeMessageAdapter adapter;
    /**
     * Page count from the last successful response; it stays 0 until then, so onLoadMore refuses
     * to load before the first page arrives.
     */
    private int totalPage = 0;
    /**
     * The 1-based page last requested; onLoadMore advances it before the request, and a failed
     * load-more steps it back.
     */
    private int curPage = 1;
    /**
     * True while the pending request is a refresh, which tells onSuccess to replace the entries
     * instead of appending.
     */
    private boolean isRefresh = true;
    private List<HomeMessage> list = new ArrayList<HomeMessage>();

    /**
     * Handles responses tagged 1001 and ignores other tags; after a 1001 response or an error it
     * stops the list's refresh and load-more indicators.
     */
    public RequestListener<String> listener = new RequestListener<String>() {
        @Override
        protected void onSuccess(int what, String result) {
            switch (what) {
                case 1001:
                    JSONObject object = (JSONObject) JSONObject.parse(result);
                    int status = object.getInteger("status");
                    String msg = object.getString("msg");
                    if (status == 200) {
                        // recordsTotal is the full count on the server, used below to size
                        // totalPage at 15 entries per page.
                        int totalCount = object.getInteger("recordsTotal");
                        // The list is cleared only after a refresh succeeds, so a failed refresh
                        // keeps the old entries.
                        if (isRefresh) {
                            list.clear();
                            curPage = 1;
                        }
                        String data = object.getString("data");
                        list.addAll(JSON.parseArray(data, HomeMessage.class));
                        adapter.notifyDataSetChanged();
                        // Rounds up, e.g. 20 records give 2 pages, and 30 give 2.
                        totalPage = (totalCount + 14) / 15;
                    } else {
                        // A load-more has already advanced curPage, so it is stepped back and the
                        // next attempt asks for the same page again. For example, at page 2 a
                        // failed page-3 load returns curPage to 2.
                        if (!isRefresh) curPage--;
                        messageView.getToast(msg);
                    }
                    stopLoad();
                    // The no-data view shows only when no entries remain, for example after a
                    // refresh that returned an empty page.
                    if (list.size() > 0) {
                        messageView.getNoData().setVisibility(View.GONE);
                    } else {
                        messageView.getNoData().setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        protected void onError(int what, int error, String t) {
            messageView.getToast(what + t);
            // Undoes onLoadMore's increment as onSuccess does; the no-data view is then shown
            // whatever list holds.
            if (!isRefresh) curPage--;
            stopLoad();
            messageView.getNoData().setVisibility(View.VISIBLE);
        }
    };

    public HomeMessageImpl(Context context, HomeMessageView messageView) {
        this.context = context;
        this.messageView = messageView;
    }

    @Override
    public void onCreate() {
        messageView.initView();
        messageView.initData();
        messageView.initListener();
        // The adapter must exist before onRefresh, because a successful response calls
        // notifyDataSetChanged on it.
        adapter = new HomeMessageAdapter(context, list);
        messageView.getListView().setAdapter(adapter);
        onRefresh();
    }

    @Override
    public void getIntent(Intent intent) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_left:
                messageView.backActivity();
                break;
            default:
                break;
        }
    }

    //刷新
    @Override
    public void onRefresh() {
        // isRefresh is set before the request so that the response clears the old entries and
        // curPage restarts at 1.
        isRefresh = true;
        curPage = 1;
        messageView.getList(curPage);
    }

    //加载更多
    @Override
    public void onLoadMore() {
        // Requests the next page only while one exists. With totalPage 2, curPage 1 loads page 2;
        // at curPage 2 a toast says there is no more data and the footer is stopped.
        if ((curPage + 1) <= totalPage) {
            isRefresh = false;
            curPage++;
            messageView.getList(curPage);
        } else {
            Toast.makeText(context, "没有更多数据", Toast.LENGTH_SHORT).show();
            stopLoad();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Adapter positions run one ahead of list indices, so entry position - 1 is read. Its type
        // string picks the target screen, and a type that matches no branch opens nothing.
        if (list.get(position - 1).getType().equals(MessageTypeConstants.SIGN_SUCCESS) || list.get(position - 1).getType().equals(MessageTypeConstants.SIGN_CHANGE_DOCTOR)) {
            context.startActivity(new Intent(context, MyDoctorActivity.class));
        } else if (list.get(position - 1).getType().equals(MessageTypeConstants.DATA_CRISIS) || list.get(position - 1).getType().equals(MessageTypeConstants.DATA_ABNORMAL_HANDLED)) {
            Intent intent = new Intent(context, MessageDetailsActivity.class);
            intent.putExtra("TITLE", "健康建议");
            intent.putExtra("CONTENT", (String) list.get(position - 1).getContent().get("msg"));
            context.startActivity(intent);
        } else if (list.get(position - 1).getType().equals(MessageTypeConstants.TRANSFER_HANDLED) || list.get(position - 1).getType().equals(MessageTypeConstants.CONSULTATION_HANDLED) || list.get(position - 1).getType().equals(MessageTypeConstants.TRANSFER_REQUEST) || list.get(position - 1).getType().equals(MessageTypeConstants.CONSULTATION_REQUEST)) {
            // All four transfer and consultation types open MyPatientActivity with TYPE 3.
            context.startActivity(new Intent(context, MyPatientActivity.class).putExtra("TYPE", 3));
        } else if (list.get(position - 1).getType().equals(MessageTypeConstants.COMMON_NOTICE)) {
            // Common and health notices open the same page, passing the content map's url and
            // announceId.
            context.startActivity(new Intent(context, DepartmentInfoActivity.class).putExtra("url", (String) list.get(position - 1).getContent().get("url")).putExtra("id", (String) list.get(position - 1).getContent().get("announceId")));
        } else if (list.get(position - 1).getType().equals(MessageTypeConstants.HELATH_NOTICE)) {
            context.startActivity(new Intent(context, DepartmentInfoActivity.class).putExtra("url", (String) list.get(position - 1).getContent().get("url")).putExtra("id", (String) list.get(position - 1).getContent().get("announceId")));
        } else if (list.get(position - 1).getType().equals(MessageTypeConstants.SERVICE_ASSESS) || list.get(position - 1).getType().equals(MessageTypeConstants.ACTIVITY_ENROLL)) {
            context.startActivity(new Intent(context, InterActActivity.class));
        }
    }

    private void stopLoad() {
        // Both indicators are ended because this runs after either kind of request, and the
        // refresh time is labeled as just now.
        messageView.getListView().stopRefresh();
        messageView.getListView().stopLoadMore();
        messageView.getListView().setRefreshTime("刚刚");
    }
}
