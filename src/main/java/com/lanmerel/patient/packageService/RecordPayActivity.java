/*
 * Lets the user finish paying one unpaid service-package order. onCreate takes total,
 * originalPrice and orderNo from string extras and shows them, and the two radio rows set
 * typePlace, which picks the payment channel. Pressing next converts total to whole cents, posts a
 * PaymentRequest as JSON through Volley, and passes the returned charge to Pingpp.createPayment.
 * The next button's listener is removed while a request is in flight and put back on a network
 * error, on a null response, or in onActivityResult. onActivityResult turns Pingpp's pay_result
 * into a toast and, on success, reopens PackageRecordActivity and finishes.
 */
package com.lanmerel.patient.packageService;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.com.calrezo.patient.yanhuatalk.DocTalkApplication;
import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.activity.BaseActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.pingplusplus.android.Pingpp;
import com.lanmerel.patient.register.PaymentRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordPayActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleTextView;
    private LinearLayout leftLayout;

    private TextView moneyTextView;
    private TextView orderTextView;
    private TextView nextTextView;
    private TextView originalPriceTextView;
    private TextView activityTextView;

    private LinearLayout zfbLayout;
    private LinearLayout wxLayout;
    private RadioButton zfbButton;
    private RadioButton wxButton;

    private String total;

    private String originalPrice;

    private String orderNo;

    /**
     * onClick compares against this exact string: "支付宝" sends channel "alipay", and any other
     * value sends "wx".
     */
    private String typePlace = "支付宝";//选择支付方式

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package_pay);
        total = getIntent().getStringExtra("total");
        originalPrice = getIntent().getStringExtra("originalPrice");
        orderNo = getIntent().getStringExtra("orderNo");
        initView();
        initData();
        initListener();
    }

    private void initView() {
        titleTextView = (TextView) findViewById(R.id.tv_title);
        leftLayout = (LinearLayout) findViewById(R.id.layout_left);
        moneyTextView = (TextView) findViewById(R.id.tv_money);
        orderTextView = (TextView) findViewById(R.id.tv_order);
        nextTextView = (TextView) findViewById(R.id.tv_next);
        originalPriceTextView = (TextView) findViewById(R.id.tv_original_price);
        activityTextView = (TextView) findViewById(R.id.tv_activity);
        zfbLayout = (LinearLayout)findViewById(R.id.layout_zfb);
        wxLayout = (LinearLayout)findViewById(R.id.layout_wx);
        zfbButton = (RadioButton) findViewById(R.id.radio_zfb);
        wxButton = (RadioButton)findViewById(R.id.radio_wx);
        progressDialog = new ProgressDialog(this);
    }

    private void initData() {
        titleTextView.setText("继续支付");
        moneyTextView.setText("支付金额：" + total +"元");
        orderTextView.setText("订 单 号：" + orderNo);
        originalPriceTextView.setText("实际金额：" + originalPrice + "元");
        // This screen receives no activity extra, so the activity line is hidden.
        activityTextView.setVisibility(View.GONE);
    }

    private void initListener() {
        leftLayout.setOnClickListener(this);
        nextTextView.setOnClickListener(this);
        zfbLayout.setOnClickListener(this);
        wxLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_left:
                finish();
                break;
            case R.id.tv_next:
                // Only null extras are checked before the amount is parsed.
                if(total == null) {
                    showToast("金额出错，请返回重试");
                }else if (orderNo == null) {
                    showToast("订单出错");
                }else {
                    // Removing the listener blocks repeat submissions until an error callback, a
                    // null response or onActivityResult restores it.
                    nextTextView.setOnClickListener(null);
                    try {
                        // Amount in the smallest currency unit, rounded because the double product
                        // can land just below the whole number. For example, "19.9" * 100 gives
                        // 1989.9999999999998, which Math.round turns into 1990.
                        double amount = Math.round(Double.valueOf(total) * 100);
                        if (typePlace.equals("支付宝")) {
                            // Arguments are the channel, the amount in cents, the service-package
                            // type, the current user name and this order number.
                            postJson(PaymentRequest.URL, new PaymentRequest("alipay", (int) amount, PaymentRequest.SERVICE_PACKAGE, DocTalkApplication.getInstance().getUserName(),orderNo));
                        }else {
                            postJson(PaymentRequest.URL, new PaymentRequest("wx", (int) amount, PaymentRequest.SERVICE_PACKAGE, DocTalkApplication.getInstance().getUserName(),orderNo));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.layout_zfb:
                // The radio buttons are switched by hand through their rows. Tapping the row that
                // is already selected leaves everything unchanged.
                if (wxButton.isChecked()) {
                    wxButton.setChecked(false);
                    zfbButton.setChecked(true);
                    typePlace = "支付宝";
                }
                break;
            case R.id.layout_wx:
                if (zfbButton.isChecked()) {
                    wxButton.setChecked(true);
                    zfbButton.setChecked(false);
                    typePlace = "微信";
                }
                break;
        }
    }

    private void postJson(String url, PaymentRequest paymentRequest) throws JSONException {
        // Gson serializes the request, and the result is re-parsed into an org.json JSONObject
        // because JsonObjectRequest takes that type as its body.
        String json = new Gson().toJson(paymentRequest);
        JSONObject jsonObject = new JSONObject(json);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject ,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // With no charge object there is nothing to pay, so an error is shown and the
                // button is re-enabled.
                if (jsonObject == null) {
                    PaymentRequest.showMsg(RecordPayActivity.this, "请求出错", "请检查URL", "URL无法获取charge");
                    nextTextView.setOnClickListener(RecordPayActivity.this);
                } else {
                    // Pingpp starts the payment flow and reports back through onActivityResult
                    // with Pingpp.REQUEST_CODE_PAYMENT.
                    Pingpp.createPayment(RecordPayActivity.this, jsonObject.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                PaymentRequest.showMsg(RecordPayActivity.this, "请求出错", "请检查网络", volleyError.getMessage());
                nextTextView.setOnClickListener(RecordPayActivity.this);
            }
        });

        // Volley runs the request off the main thread and delivers both listeners on the main
        // thread, so they can touch views directly.
        app.getRequestQueue().add(jsonObjectRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The button is re-enabled for any returned result, whatever its request or result code.
        nextTextView.setOnClickListener(this);
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                // pay_result is expected to be one of the four values listed below; other values
                // are shown as they are.
                String result = data.getExtras().getString("pay_result");
                /* 处理返回值
                 * "success" - 支付成功
                 * "fail"    - 支付失败
                 * "cancel"  - 取消支付
                 * "invalid" - 支付插件未安装
                 */
                if(result.equals("success")){
                    result = "支付成功";
                    // A successful payment opens a fresh record list, so the paid order is loaded
                    // again, and then this screen closes.
                    startActivity(new Intent(RecordPayActivity.this, PackageRecordActivity.class));
                    showToast(result);
                    finish();
                }
                else if(result.equals("fail")){
                    result = "支付失败";
                }
                else  if(result.equals("cancel")) {
                    result = "取消支付";
                }
                else if(result.equals("invalid")) {
                    result = "支付插件未安装";
                }
                // For a value not matched above, the raw pay_result string is what the toast
                // shows.
                showToast(result);
            }
        }
    }
}
