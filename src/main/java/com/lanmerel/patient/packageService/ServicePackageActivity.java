/*
 * Lists purchasable service packages, lets the user select packages, and gets a server-priced
 * total before moving to payment. initData binds a ServicePackageAdapter to the ListView and a
 * ServicePackageRecyclerAdapter to the RecyclerView over the same static list. It then fires two
 * WebService requests whose replies come back on UIHandler. Reply 409 refills the list and resets
 * the two selection maps, and reply 414 fills the discount-rule list. Pressing next builds the
 * selection with getJson and posts it wrapped under "buyItem"; a 410 reply then carries total,
 * originalPrice, activity and the selection on to PackagePayActivity. The static list, map and
 * mapIs are shared by position index with the adapter and getJson.
 */
package com.lanmerel.patient.packageService;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.activity.BaseActivity;
import cn.com.calrezo.patient.yanhuatalk.adapter.ServicePackageAdapter;
import cn.com.calrezo.patient.yanhuatalk.adapter.ServicePackageRecyclerAdapter;
import cn.com.calrezo.patient.yanhuatalk.domain.PackageList;
import cn.com.calrezo.patient.yanhuatalk.domain.PackageSaleRule;
import cn.com.calrezo.patient.yanhuatalk.service.WebService;
import cn.com.calrezo.patient.yanhuatalk.widget.NoScrollerListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class ServicePackageActivity extends BaseActivity implements View.OnClickListener{
    private ImageView backImageView;
    private TextView titleTextView, tv_right;
    private TextView nextTextView;
    private ImageView iv_right;
    private ListView listView;
    private TextView lookTextView;
    private NoScrollerListView ruleListView;
    private ProgressDialog progressDialog;
    RecyclerView recyclerView;
    LinearLayoutManager linearLayoutManager;
    ServicePackageRecyclerAdapter serviceAdapter;

    /**
     * Static so that the static getJson can read it; both adapters display this one instance.
     */
    private static List<PackageList> list= new ArrayList<>();
    private ServicePackageAdapter adapter;
    /**
     * Keyed by list position; getJson writes each selected package's value from here into the
     * order JSON.
     */
    private static Map<Integer, Integer> map = new HashMap<>();//套餐选择
    /**
     * Keyed by list position; a value of 1 marks the package as selected and 0 as not, and the 409
     * reply starts every entry at 0.
     */
    private static Map<Integer, Integer> mapIs = new HashMap<>();//套餐是否选择
    private String total;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_packge_service);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        backImageView = (ImageView) findViewById(R.id.iv_back);
        titleTextView = (TextView) findViewById(R.id.tv_title);
        nextTextView = (TextView) findViewById(R.id.tv_next);
        listView = (ListView) findViewById(R.id.listView);
        iv_right = (ImageView)findViewById(R.id.iv_right);
        tv_right = (TextView)findViewById(R.id.tv_right);
        lookTextView = (TextView) findViewById(R.id.tv_look);
        ruleListView = (NoScrollerListView) findViewById(R.id.listView_rule);
        progressDialog = new ProgressDialog(this);

        recyclerView = (RecyclerView) $(R.id.rv_package_service);
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    private void initData() {
        tv_right.setVisibility(View.VISIBLE);
        iv_right.setVisibility(View.GONE);
        tv_right.setText("记录");
        titleTextView.setText("服务包");
        backImageView.setImageResource(R.drawable.back_word);
        // The same map instances are handed to the adapter, so it and getJson see one shared
        // selection state.
        if (adapter == null) {
            if (map == null) {
                map = new HashMap<>();
            }
            if (mapIs == null) {
                mapIs = new HashMap<>();
            }
            adapter = new ServicePackageAdapter(this, list, map, mapIs, packageListListener);
        }
        listView.setAdapter(adapter);
        saleRule();
        // Both requests reply through UIHandler, and each reply dismisses the dialog, so it closes
        // at the first reply to arrive.
        webServerList();
        if (serviceAdapter == null) {
            serviceAdapter = new ServicePackageRecyclerAdapter(list, this);
        }
        recyclerView.setAdapter(serviceAdapter);
    }

    private void saleRule() {
        WebService.saleRule(this, UIHandler);
    }

    private void webServerList() {
        progressDialog.setMessage("正在加载...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        WebService.PackageList(this, UIHandler);
    }

    private void initListener() {
        backImageView.setOnClickListener(this);
        nextTextView.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        lookTextView.setOnClickListener(this);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.tv_right:
                startActivity(new Intent(ServicePackageActivity.this, PackageRecordActivity.class));
                break;

            case R.id.tv_next:
                // getJson returns null when no package is selected.
                if (getJson() == null) {
                    showToast("请选择服务包");
                }else {
                    org.json.JSONObject buyItem = new org.json.JSONObject();
                    try {
                        // getJson runs again here; the posted body has the form {"buyItem":
                        // {packageId: value, ...}}.
                        buyItem.put("buyItem",getJson());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    progressDialog.setMessage("正在加载...");
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                    WebService.PackageTotal(this, buyItem, UIHandler);
                }
                break;
            case R.id.tv_look:
                // The look text toggles the rule list and swaps its right-hand arrow and label to
                // match.
                if (ruleListView.getVisibility() == View.GONE) {
                    ruleListView.setVisibility(View.VISIBLE);
                    Drawable dw = getResources().getDrawable(R.drawable.icon_bottom);
                    // setCompoundDrawables draws nothing unless bounds are set, so they are sized
                    // to the drawable's minimum width and height.
                    dw.setBounds(0, 0, dw.getMinimumWidth(), dw.getMinimumHeight());
                    lookTextView.setCompoundDrawables(null, null, dw, null);
                    lookTextView.setText("优惠");
                } else {
                    ruleListView.setVisibility(View.GONE);
                    Drawable dw = getResources().getDrawable(R.drawable.icon_right);
                    dw.setBounds(0, 0, dw.getMinimumWidth(), dw.getMinimumHeight());
                    lookTextView.setCompoundDrawables(null, null, dw, null);
                    lookTextView.setText("查看优惠");
                }
                break;
        }
    }

    ServicePackageAdapter.PackageListListener packageListListener = new ServicePackageAdapter.PackageListListener() {
        @Override
        protected void OnClick(int position, View v) {
            Intent intent = new Intent(ServicePackageActivity.this, PackageDetailsActivity.class);
            Bundle bundle = new Bundle();
            // The clicked package is passed whole as a Serializable extra under "PackageList".
            bundle.putSerializable("PackageList", list.get(position));
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler UIHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Dismissed for any message, including codes this switch does not handle.
            progressDialog.dismiss();
            switch (msg.what) {
                case 409:
                    JSONObject jsonObject = JSON.parseObject(msg.obj.toString());
                    if (jsonObject.getInteger("status") == 200) {
                        String data = jsonObject.getString("data");
                        // The old state is cleared before refilling, so the map keys 0..n-1 line
                        // up again with the new list positions that getJson uses.
                        mapIs.clear();
                        map.clear();
                        list.clear();
                        List<PackageList> orders =JSON.parseArray(data, PackageList.class);
                        for (int i = 0;i <orders.size();i++) {
                            // Each package starts with a value of 1 and unselected.
                            map.put(i,1);
                            mapIs.put(i,0);
                        }
                        list.addAll(orders);
                        adapter.notifyDataSetChanged();
                        serviceAdapter.notifyDataSetChanged();
                    }
                    break;
                case 410:
                    JSONObject object = JSON.parseObject(msg.obj.toString());
                    if (object.getInteger("status") == 200) {
                        String data = object.getString("data");
                        JSONObject jsonData = JSON.parseObject(data);
                        // The server computes the total; the screen does not sum prices locally.
                        total = jsonData.getString("total");
                        String originalPrice = jsonData.getString("originalPrice");
                        String activity = jsonData.getString("activity");
                        Intent intent = new Intent(ServicePackageActivity.this, PackagePayActivity.class);
                        intent.putExtra("total", total);
                        intent.putExtra("originalPrice", originalPrice);
                        intent.putExtra("activity", activity);
                        // The selection is rebuilt when the reply arrives, so it reflects any
                        // change made after next was pressed.
                        intent.putExtra("buyItem", getJson().toString());
                        startActivity(intent);
                    } else {
                        showToast(object.getString("msg"));
                    }
                    break;
                case 414:
                    JSONObject saleRuleObject = JSON.parseObject(msg.obj.toString());
                    if (saleRuleObject.getInteger("status") == 200) {
                        String data = saleRuleObject.getString("data");
                        List<PackageSaleRule> stringList = JSON.parseArray(data, PackageSaleRule.class);
                        ArrayList<String> arrayList = new ArrayList<>();
                        for (int i = 0; i < stringList.size(); i++) {
                            // Each rule name is shown with a leading "*".
                            arrayList.add("*" + stringList.get(i).getName());
                        }
                        ruleListView.setAdapter(new RuleAdapter(ServicePackageActivity.this,
                                R.layout.item_text, arrayList));
                    } else {
                        showToast(saleRuleObject.getString("msg"));
                    }
                    break;
            }
        }
    };

    class RuleAdapter extends ArrayAdapter<String> {
        private int mResourceId;

        public RuleAdapter(Context context, int resourceId, List<String> users) {
            super(context, resourceId, users);
            mResourceId = resourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String user = getItem(position);
            LayoutInflater inflater = getLayoutInflater();
            // A new row is inflated for each call and convertView is not reused.
            View view = inflater.inflate(mResourceId, null);
            TextView text = (TextView)view.findViewById(R.id.textView);
            text.setText(user.toString());
            return view;
        }
    }

    /**
     * 获取选择后的套餐
     */
    public static org.json.JSONObject getJson() {
        // count records how many packages were selected, which decides between null and the object
        // at the end.
        int count = 0;
        org.json.JSONObject jsonObject = new org.json.JSONObject();
        // Iterates positions 0..map.size()-1. Example: with ids 7, 8 and 9, mapIs {0:1, 1:0, 2:1}
        // and map {0:2, 1:1, 2:1}, the result is {"7":2, "9":1} and count is 2.
        for (int i = 0; i < map.size(); i++) {
            if (mapIs.get(i) == 1) {
                count++;
                try {
                    jsonObject.put(String.valueOf(list.get(i).getId()), map.get(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // With no selection the method returns null instead of an empty object, which onClick
        // checks to prompt the user.
        if (count < 1) {
            return null;
        } else {
            return jsonObject;
        }
    }
}
