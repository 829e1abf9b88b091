/*
 * Shows the details of a newly created appointment order, lets the patient pick one of two payment
 * channels, and starts payment for the order fee. onCreate reads the order fields from Intent
 * extras, and initData writes them into the text views. onClick tracks the chosen channel in
 * typePlace; on the next button it builds a PaymentRequest that postJson sends through the shared
 * Volley queue. A non-null JSON reply goes to Pingpp.createPayment, whose outcome returns through
 * onActivityResult, and the next button stays disabled until an error or a result arrives.
 */
package com.lanmerel.patient.register;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.com.calrezo.patient.yanhuatalk.DocTalkApplication;
import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.activity.BaseActivity;
import cn.com.calrezo.patient.yanhuatalk.service.WebService;
import cn.com.calrezo.patient.yanhuatalk.utils.HttpUtil;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.pingplusplus.android.Pingpp;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterPayActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backImageView;
    private TextView TextViewCar;
    private TextView nextTextView;
    private LinearLayout zfbLayout, wxLayout;
    private TextView titleTextView, orderTextView, departmentTextView,
            doctorTextView, typeTextView, dateTextView, timeTextView,
            moneyTextView;
    private RadioButton zfbButton, wxButton;

    private ProgressDialog progressDialog;

    /**
     * Order details copied from the launching Intent; any of them is null if its extra is absent,
     * and num holds the fee as a decimal string that initData shows with 元 and onClick converts to
     * hundredths.
     */
    private String titleName, doctorName, orderId, startTime, type, num, date;
    /**
     * Label of the chosen channel; onClick sends the "alipay" channel only when this equals 支付宝
     * and "wx" otherwise, so this default takes the "wx" branch.
     */
    private String typePlace = "微信";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_pay);

        titleName = getIntent().getStringExtra("titleName");
        doctorName = getIntent().getStringExtra("doctorName");
        orderId = getIntent().getStringExtra("orderId");
        startTime = getIntent().getStringExtra("startTime");
        type = getIntent().getStringExtra("type");
        num = getIntent().getStringExtra("num");
        date = getIntent().getStringExtra("date");

        initView();
        initData();
        initListener();

        HttpUtil.postLog(this, "CommitOrder");

    }

    private void initView() {
        backImageView = (ImageView) findViewById(R.id.iv_back);
        titleTextView = (TextView) findViewById(R.id.tv_title);

        orderTextView = (TextView) findViewById(R.id.tv_order);
        departmentTextView = (TextView) findViewById(R.id.tv_department);
        doctorTextView = (TextView) findViewById(R.id.tv_doctor);
        typeTextView = (TextView) findViewById(R.id.tv_type);
        dateTextView = (TextView) findViewById(R.id.tv_date);
        timeTextView = (TextView) findViewById(R.id.tv_time);
        moneyTextView = (TextView) findViewById(R.id.tv_money);
        TextViewCar = (TextView) findViewById(R.id.tv_car);

        nextTextView = (TextView) findViewById(R.id.tv_next);
        progressDialog = new ProgressDialog(this);
        zfbLayout = (LinearLayout) findViewById(R.id.layout_zfb);
        wxLayout = (LinearLayout) findViewById(R.id.layout_wx);
        zfbButton = (RadioButton) findViewById(R.id.radio_zfb);
        wxButton = (RadioButton) findViewById(R.id.radio_wx);
    }

    private void initData() {
        titleTextView.setText("支付");
        backImageView.setImageResource(R.drawable.back_word);

        departmentTextView.setText("科       室：" + titleName);
        doctorTextView.setText("医       生：" + doctorName);
        orderTextView.setText("订 单 号：" + orderId);
        typeTextView.setText("号       类：" + type);
        dateTextView.setText("就诊日期：" + date);
        timeTextView.setText("就诊时间：" + startTime);
        moneyTextView.setText("医疗服务费：" + num + "元");
        TextViewCar.setText("就诊卡号："
                + WebService.getCurrentUser().getTreatCardId());
    }

    private void initListener() {
        backImageView.setOnClickListener(this);
        zfbLayout.setOnClickListener(this);
        wxLayout.setOnClickListener(this);
        nextTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.layout_zfb:
                // A row only flips the pair when the other radio is checked, so tapping the row
                // that is already selected changes nothing.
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
            case R.id.tv_next:
                // An empty fee string shows a toast and sends no request.
                if (!num.equals("")) {
                    // Removing the click listener before posting stops repeated taps from creating
                    // several payment requests; the Volley callbacks and onActivityResult attach
                    // it again.
                    nextTextView.setOnClickListener(null);
                    progressDialog.setMessage("正在加载...");
                    progressDialog.show();

                    String money = num;
                    try {
                        // The fee becomes a rounded integer count of hundredths, e.g. "12.5" gives
                        // 1250 and "0.1" gives 10 even though 0.1 * 100 evaluates to
                        // 10.000000000000002; the two branches differ only in the channel string.
                        if (typePlace.equals("支付宝"))
                            postJson(PaymentRequest.URL,
                                    new PaymentRequest("alipay", (int) Math.round(Double
                                            .valueOf(money) * 100), PaymentRequest.APPOINTMENT,
                                            DocTalkApplication.getInstance()
                                                    .getUserName(), orderId));
                        else
                            postJson(PaymentRequest.URL, new PaymentRequest("wx",
                                    (int) Math.round(Double.valueOf(money) * 100), PaymentRequest.APPOINTMENT,
                                    DocTalkApplication.getInstance().getUserName(),
                                    orderId));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    showToast("金额出错，请返回重试");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Serializes the request with Gson and parses it again into an org.json JSONObject, which is
     * the body type JsonObjectRequest takes; the declared JSONException comes from that second
     * parse.
     */
    private void postJson(String url, PaymentRequest paymentRequest)
            throws JSONException {

        final String data = new Gson().toJson(paymentRequest);
        JSONObject jsonObject = new JSONObject(data);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                // A null reply means no charge object came back, so the dialog closes, a message
                // is shown and the next button is made clickable again for another attempt.
                if (null == response) {
                    progressDialog.dismiss();
                    PaymentRequest.showMsg(RegisterPayActivity.this, "请求出错",
                            "请检查URL", "URL无法获取charge");
                    RegisterPayActivity.this.nextTextView.setOnClickListener(RegisterPayActivity.this);
                    return;
                }
                // The reply JSON is passed as the charge string, and the dialog stays open until
                // onActivityResult closes it.
                Pingpp.createPayment(RegisterPayActivity.this, response.toString());
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                RegisterPayActivity.this.nextTextView.setOnClickListener(RegisterPayActivity.this);
                progressDialog.dismiss();
                PaymentRequest.showMsg(RegisterPayActivity.this, "请求出错",
                        "请检查网络", error.getMessage());
            }
        });

        // Each attempt waits up to 10000 ms, with Volley's default retry count and backoff
        // multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        app.getRequestQueue().add(jsonObjectRequest);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The dialog is dismissed and the next button made clickable again for every returning
        // activity, before the request code is checked.
        progressDialog.dismiss();
        RegisterPayActivity.this.nextTextView.setOnClickListener(RegisterPayActivity.this);
        //支付页面返回处理
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                // pay_result is turned into a message: success opens the order list, shows the
                // message and finishes this screen; fail, cancel and invalid get their own
                // messages, and any other value is shown as received. A result code other than
                // RESULT_OK shows nothing.
                String result = data.getExtras().getString("pay_result");
                if (result.equals("success")) {
                    result = "支付成功";
                    Intent intent = new Intent(this, OrderListActivity.class);
                    startActivity(intent);
                    showToast(result);
                    finish();
                } else if (result.equals("fail"))
                    result = "支付失败";
                else if (result.equals("cancel"))
                    result = "取消支付";
                else if (result.equals("invalid"))
                    result = "支付插件未安装";
                showToast(result);
            }
        }
    }
}
