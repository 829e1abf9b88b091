/*
 * Shows the user's service-package purchase records and routes each record either to its detail
 * list or to payment. On creation it binds a PackageRecordAdapter over the list field, shows a
 * progress dialog and asks WebService for the records, with UIHandler as the reply callback. A
 * reply with message code 412 and status 200 has its "data" array parsed into PackageRecord
 * objects, which are appended to the list before the adapter is refreshed. Tapping a row opens
 * PackRecordListActivity, while the adapter's own item button sends only unpaid records on to
 * RecordPayActivity.
 */
package com.lanmerel.patient.packageService;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.activity.BaseActivity;
import cn.com.calrezo.patient.yanhuatalk.service.WebService;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PackageRecordActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, PackageRecordAdapter.PackageClickListener {
    private ImageView backImageView;
    private TextView titleTextView;
    private ListView listView;
    /**
     * The adapter holds this same list instance, so appending here and calling
     * notifyDataSetChanged is what updates the rows.
     */
    private List<PackageRecord> list= new ArrayList<>();
    private PackageRecordAdapter adapter;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package_record);
        initView();
        // initData needs the views found by initView, so this order must hold; listeners are
        // attached last.
        initData();
        initListener();
    }

    private void initView() {
        backImageView = (ImageView) findViewById(R.id.iv_back);
        titleTextView = (TextView) findViewById(R.id.tv_title);
        listView = (ListView) findViewById(R.id.listView);
        progressDialog = new ProgressDialog(this);
    }

    private void initData() {
        titleTextView.setText("服务包购买记录");
        backImageView.setImageResource(R.drawable.back_word);
        if (adapter == null) {
            adapter = new PackageRecordAdapter(this, list);
            adapter.setItemClick(this);
        }
        listView.setAdapter(adapter);
        progressDialog.setMessage("正在加载...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // The reply arrives later on UIHandler, which is where the dialog shown above is
        // dismissed.
        WebService.PackageBuyList(this, UIHandler);
    }

    private void initListener() {
        backImageView.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent intent = new Intent(PackageRecordActivity.this, PackRecordListActivity.class);
        Bundle bundle = new Bundle();
        // Bundle needs a Serializable, so the order item is cast; the receiver reads it under the
        // key "PackageRecordItem".
        bundle.putSerializable("PackageRecordItem", (Serializable) list.get(position).getOrderItem());
        intent.putExtras(bundle);
        intent.putExtra("actuallyPaid", list.get(position).getActuallyPaid());
        startActivity(intent);
    }

    /**
     * Callback from PackageRecordAdapter; position indexes the same list the adapter displays.
     */
    @Override
    public void onClick(View view, int position) {
        // Only records whose pay flag equals "NO" open payment, and any other value does nothing.
        // Amounts go through String.valueOf because RecordPayActivity reads them with
        // getStringExtra.
        if (list.get(position).getPay().equals("NO")) {
            Intent intent = new Intent(PackageRecordActivity.this, RecordPayActivity.class);
            intent.putExtra("total",String.valueOf(list.get(position).getAmountPayable()));
            intent.putExtra("originalPrice",String.valueOf(list.get(position).getOrginalPrice()));
            intent.putExtra("orderNo",list.get(position).getOrderNo());
            startActivity(intent);
        }
    }

    private Handler UIHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The dialog is dismissed for every message, before the code is checked.
            progressDialog.dismiss();
            switch (msg.what) {
                case 412:
                    JSONObject jsonObject = JSON.parseObject(msg.obj.toString());
                    if (jsonObject.getInteger("status") == 200) {
                        String data = jsonObject.getString("data");
                        // Rows are appended without clearing, so each successful reply adds to
                        // whatever is already listed.
                        list.addAll(JSON.parseArray(data, PackageRecord.class));
                        adapter.notifyDataSetChanged();
                    }
                    break;

            }
        }
    };
}
