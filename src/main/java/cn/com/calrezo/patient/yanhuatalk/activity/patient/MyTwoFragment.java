/*
 * Lists the user's follow-up tasks in a pull-to-refresh list, paged the same way as
 * MyThreeFragment. Tapping a row's button in the adapter stores that row's index and opens a
 * form-choice dialog. Choosing a form calls dialogOnclick, which opens a web page for the stored
 * task. Each refresh also makes MyPatientActivity's header rows visible through its static fields.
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

public class MyTwoFragment extends BaseFragment implements AdapterView.OnItemClickListener,XListView.IXListViewListener,FollowDialog.FollowListener,MyTwoAdapter.MyPatientAdapterListener{
    private XListView listView;
    private MyTwoAdapter adapter;
    private List<FollowUpWork> list = new ArrayList<>();
    private TextView noDataTextView;
    private FollowDialog dialog;
    private int totalPage = 0;
    private int curPage = 1;
    private boolean isRefresh = true;
    /**
     * List index of the task whose button was tapped last. It is set by followAdapterOnclick and
     * read later by dialogOnclick, so it must still point at that task when the dialog choice
     * arrives.
     */
    private int position;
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
        adapter = new MyTwoAdapter(getActivity(),list);
        listView.setAdapter(adapter);
        // Loads the first page as soon as the adapter is attached.
        onRefresh();
    }

    @Override
    protected void listener() {
        listView.setOnItemClickListener(this);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        // The adapter must already exist here, so initViewData has to run before listener.
        adapter.setOnClickListener(this);
    }
    private void getList(int curPage){
        // Unlike the referral list, this request sends the full user name.
        StringRequest request = HttpUtil.getFollowList(listener, curPage, DocTalkApplication.getInstance().getUserName());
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
                            list.clear();
                            // Also resets the page counter, so curPage is 1 after any successful
                            // refresh.
                            curPage = 1;
                        }
                        String data = jsonObject.getString("data");
                        list.addAll(JSON.parseArray(data,FollowUpWork.class));
                        adapter.notifyDataSetChanged();
                        // For example, total 30 gives 2 pages, and total 14 gives 1 page.
                        totalPage = (total+14)/15;
                    }else{
                        // When a next page fails, the page advanced by onLoadMore is stepped back.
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
            showToast(what + message);
            if(!isRefresh) curPage--;
            noDataTextView.setVisibility(View.VISIBLE);
            stopLoad();
        }
    };

    public void update(int index) {

    }
    private void showDialog(){
        // The dialog is built once and reused. Its click listener is this fragment, which receives
        // the chosen form type in dialogOnclick.
        if(dialog == null){
            dialog = new FollowDialog(getActivity(),R.style.myDialogTheme);
            dialog.setDialogClickListener(this);
            dialog.setCanceledOnTouchOutside(true);
        }
        dialog.show();
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        
    }

    @Override
    public void onRefresh() {
        isRefresh = true;
        curPage = 1;
        getList(curPage);
        // These static views are set by MyPatientActivity.initView, which must run before this
        // fragment refreshes, or these calls throw a NullPointerException.
        MyPatientActivity.layout.setVisibility(View.VISIBLE);
        MyPatientActivity.numLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadMore() {
        // Example: with totalPage 2, loading more from page 1 requests page 2. From page 2 it
        // shows the no-more toast instead.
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

    @Override
    public void dialogOnclick(String type) {
        // The chosen form opens for the task kept by followAdapterOnclick.
        String title = type.equals("hypertension") ? "高血压随访表" : type.equals("diabetes") ? "糖尿病随访表" : "综合随访表";
        // Example: "diabetes" selects the diabetes form title. Any type other than hypertension or
        // diabetes falls back to the comprehensive form title.
        FollowUpWork work = list.get(position);
        MyWebViewActivity.getIntent(getActivity(), title, work.getMemberName(), work.getMemberId(), Integer.valueOf(work.getId()), type);
    }

    @Override
    public void followAdapterOnclick(View v, int position) {
        // The adapter reports the list index.
        this.position = position;
        showDialog();
    }
}
