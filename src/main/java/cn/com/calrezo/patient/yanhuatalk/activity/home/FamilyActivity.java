/*
 * Lists the user's family members from the server, opens a chat when a member is tapped, and
 * offers a hotline call when the list is empty. initViewData builds the hint text, attaches the
 * adapter to the shared list and sends the request tagged 1001; onSuccess fills the list and
 * switches between the list and the empty layout. Tapping the empty layout both requests the
 * hotline number through the handler and shows an action sheet, and a call can be placed only
 * after the handler has stored the number.
 */
package cn.com.calrezo.patient.yanhuatalk.activity.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.activity.ChatActivity;
import cn.com.calrezo.patient.yanhuatalk.service.WebService;
import cn.com.calrezo.patient.yanhuatalk.utils.HttpUtil;
import cn.com.calrezo.patient.yanhuatalk.utils.volley.RequestListener;
import cn.com.calrezo.patient.yanhuatalk.utils.volley.StringRequest;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baoyz.actionsheet.ActionSheet;
import com.lanmerel.patient.smartone.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class FamilyActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener, ActionSheet.ActionSheetListener {
    private ListView listView;
    private LinearLayout leftLayout, noDataLayout;
    private TextView titleTextView, urlTextView;
    private FamilyAdapter adapter;
    /**
     * The adapter is built on this very list, so rows are added to it in place and then announced
     * with notifyDataSetChanged.
     */
    private List<Family> list = new ArrayList<Family>();
    /**
     * Stays null until the handler stores the first entry of the hotline reply; onOtherButtonClick
     * checks it before dialing.
     */
    private String phoneNum;
    @Override
    protected int layoutId() {
        return R.layout.activity_family;
    }

    @Override
    protected void getBundleData() {
    }

    @Override
    protected void findViewById() {
        leftLayout = (LinearLayout)findViewById(R.id.layout_left);
        noDataLayout = (LinearLayout)findViewById(R.id.layout_no_data);
        titleTextView = (TextView)findViewById(R.id.tv_title);
        urlTextView = (TextView)findViewById(R.id.tv_url);
        listView = (ListView)findViewById(R.id.listView);
    }

    @Override
    protected void initViewData() {
        richText();
        titleTextView.setText("家庭成员");
        adapter = new FamilyAdapter(this,list);
        listView.setAdapter(adapter);
        getFamilyList();
    }

    /**
     * Colors and underlines indices 13 to 16 (the end index 17 is exclusive), the four characters
     * naming the call center; these fixed offsets must move if the hint text changes.
     */
    public void richText(){
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("还没有添加家庭成员，请联系呼叫中心为您服务");
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.main_color));
        spannableStringBuilder.setSpan(foregroundColorSpan,13,17,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        UnderlineSpan underlineSpan= new UnderlineSpan();
        spannableStringBuilder.setSpan(underlineSpan,13,17,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        urlTextView.setText(spannableStringBuilder);
    }
    private void getFamilyList(){
        // The progress dialog shown here is dismissed in both onSuccess and onError.
        pd.setMessage("正在加载...");
        pd.show();
       StringRequest request = HttpUtil.getFamilyList(listener);
        // The tag 1001 routes the reply to the matching case in onSuccess.
        app.addRequestQueue(1001,request,this);
    }
    public RequestListener<String> listener = new RequestListener<String>() {
        @Override
        protected void onSuccess(int what, String result) {
            switch (what){
                case 1001:
                    pd.dismiss();
                    // The reply is an object with status, msg and data; only status 200 parses
                    // data as a Family array, and any other status shows msg in a toast.
                    JSONObject jsonObject = (JSONObject) JSON.parse(result);
                    int status = jsonObject.getInteger("status");
                    String msg = jsonObject.getString("msg");
                    if(status==200){
                        list.addAll(JSON.parseArray(jsonObject.getString("data"), Family.class));
                        /**当list中有数据时，根据list内容的大小判断是否隐藏当前的控件**/
                        if(list!= null && list.size()>0){
                            noDataLayout.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                        }else {
                            noDataLayout.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        }
                        adapter.notifyDataSetChanged();
                    }else {
                            showToast(""+msg);
                    }
                    break;
            }
        }

        @Override
        protected void onError(int what, int responseCode, String message) {
            listView.setVisibility(View.GONE);
            pd.dismiss();
        }
    };
    @Override
    protected void listener() {
        listView.setOnItemClickListener(this);
        leftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FamilyActivity.this.finish();
            }
        });
        noDataLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hotline request starts as the sheet opens; tapping the call button before
                // the reply arrives finds phoneNum still null and shows the network toast.
                WebService.getTipsFromJingmei(FamilyActivity.this,8,handler);
                // The theme is set before the sheet is built so the ActionSheet picks up this
                // style.
                setTheme(R.style.ActionSheetStyleiOS7);
                ActionSheet.createBuilder(FamilyActivity.this, FamilyActivity.this.getSupportFragmentManager())
                        .setCancelButtonTitle("取消")
                        .setOtherButtonTitles("呼叫示例咨询电话")
                        .setCancelableOnTouchOutside(true).setListener(FamilyActivity.this).show();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this,ChatActivity.class);
        intent.putExtra("userName",list.get(position).getName());
        // The chat id is the member's account with a "p_" prefix, so account 1234 becomes
        // "p_1234".
        intent.putExtra("userId","p_"+list.get(position).getAccount());
        startActivity(intent);
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

    }
    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        if(phoneNum==null){
            Toast.makeText(this,"数据获取失败，请检查您的网络！！",Toast.LENGTH_LONG).show();
        }else {
            Uri uri = Uri.parse("tel:"+phoneNum);
            // ACTION_CALL dials at once instead of opening the dialer, which Android allows only
            // with the CALL_PHONE permission.
            Intent intent = new Intent(Intent.ACTION_CALL,uri);
            startActivity(intent);
        }
    }
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // hotline number loaded
                case 390: {
                    try {
                        // msg.obj is an org.json JSONArray; get(0) throws JSONException when the
                        // array is empty, which ends in the same network toast.
                        JSONArray array = (JSONArray) msg.obj;
                        phoneNum =  (array.get(0).toString());
                    } catch (JSONException e) {
                        Toast.makeText(FamilyActivity.this,"数据获取失败，请检查您的网络！！",Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }

                    break;
                }
            }}
    };
}
