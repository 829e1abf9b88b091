/*
 * Lists the user's referral records in a pull-to-refresh list, one page per request. onRefresh and
 * onLoadMore set isRefresh and curPage, and getList queues the request. The shared listener then
 * either replaces or extends the list, recomputes totalPage as recordsTotal divided by 15 rounded
 * up, and stops the list's loading indicators. Tapping a handled record opens a dialog with its
 * handling remark.
 */
package cn.com.calrezo.patient.yanhuatalk.activity.patient;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.com.calrezo.patient.yanhuatalk.DocTalkApplication;
import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.fragment.BaseFragment;
import cn.com.calrezo.patient.yanhuatalk.utils.HttpUtil;
import cn.com.calrezo.patient.yanhuatalk.utils.volley.RequestListener;
import cn.com.calrezo.patient.yanhuatalk.utils.volley.StringRequest;
import cn.com.calrezo.patient.yanhuatalk.widget.view.XListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class MyThreeFragment extends BaseFragment implements AdapterView.OnItemClickListener,XListView.IXListViewListener{
    private XListView listView;
    private MyThreeAdapter adapter;
    /**
     * Shared by reference with the adapter, so changes here appear after notifyDataSetChanged.
     */
    private List<TransferData> list = new ArrayList<>();
    private TextView noDataTextView;
    /**
     * Stays 0 until the first successful response, so before then onLoadMore only shows the
     * no-more toast and stops loading.
     */
    private int totalPage = 0;
    private int curPage = 1;
    /**
     * true for a first-page load that replaces the list, false for a next-page load that appends
     * to it.
     */
    private boolean isRefresh = true;
    private TransferDialog dialog;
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
        adapter = new MyThreeAdapter(getActivity(),list);
        listView.setAdapter(adapter);
        // The empty label starts visible and is hidden only once a response leaves the list
        // non-empty.
        noDataTextView.setVisibility(View.VISIBLE);
        onRefresh();
    }

    @Override
    protected void listener() {
        listView.setOnItemClickListener(this);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
    }
    private void getList(int curPage){
        // The first two characters of the user name are dropped before it is sent. A name shorter
        // than two characters throws here.
        StringRequest request = HttpUtil.getTransferPList(listener, curPage, DocTalkApplication.getInstance().getUserName().substring(2));
        app.addRequestQueue(1001,request,this);
    }
    public RequestListener<String> listener = new RequestListener<String>() {
        @Override
        protected void onSuccess(int what, String response) {
            switch (what){
                case 1001:
                    JSONObject jsonObject = (JSONObject) JSON.parse(response);
                    int status = jsonObject.getInteger("status");
                    String msg = jsonObject.getString("msg");
                    if(status == 200){
                        int total = jsonObject.getInteger("recordsTotal");
                        if(isRefresh){
                            // A refresh clears the old rows only after the new page has arrived,
                            // so a refresh that fails keeps them.
                            list.clear();
                        }
                        String data = jsonObject.getString("data");
                        list.addAll(JSON.parseArray(data,TransferData.class));
                        adapter.notifyDataSetChanged();
                        // For example, total 30 gives 2 pages, and total 14 gives 1 page.
                        totalPage = (total+14)/15;
                    }else{
                        // When a next page fails, the advance made by onLoadMore is undone so the
                        // same page is requested the next time.
                        if(!isRefresh) curPage--;
                        showToast(msg);
                    }
                    if(list.size() > 0){
                        noDataTextView.setVisibility(View.GONE);
                    }else{
                        noDataTextView.setVisibility(View.VISIBLE);
                    }
                    stopLoad();
                    break;
            }
        }
        @Override
        protected void onError(int what, int code, String message) {
            // Any transport error shows the empty label, even when earlier rows are still listed.
            showToast(what + message);
            if(!isRefresh) curPage--;
            noDataTextView.setVisibility(View.VISIBLE);
            stopLoad();
        }
    };

    public void update(int index) {

    }
    private void showDialog(String content){
        // A new dialog is built for every tap, each carrying the tapped record's remark.
        dialog = new TransferDialog(getActivity(),R.style.myDialogTheme,content);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list-view position is shifted down by one to index the data list. Only records with
        // hasHandled 1 open the dialog.
        if(list.get(position-1).getHasHandled() == 1){
            showDialog(list.get(position-1).getHandleRemark());
        }
    }

    @Override
    public void onRefresh() {
        isRefresh = true;
        curPage = 1;
        getList(curPage);
    }

    @Override
    public void onLoadMore() {
        // Loading stops once curPage reaches totalPage. curPage is advanced before the response
        // arrives and stepped back if the request fails.
        if(curPage+1 <= totalPage){
            isRefresh = false;
            curPage ++ ;
            getList(curPage);
        }else{
            showToast("没有更多数据");
            stopLoad();
        }
    }
    private void stopLoad(){
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime("刚刚");
    }
}
