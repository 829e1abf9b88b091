/*
 * Shows the total, original price and promotion note handed over by the previous screen, lets the
 * user choose between two payment channels, then creates the order and starts payment. Tapping
 * next runs ToNext, which posts buyItem, the total and the channel label through
 * WebService.PackageCreate, and UIHandler reads the order number from the reply. A zero amount
 * ends with a dialog leading to the purchase records. Any other amount becomes a PaymentRequest
 * posted with Volley, whose charge reply goes to Pingpp.createPayment, and the outcome returns in
 * onActivityResult. The next button's listener is removed once a payment request is posted, and
 * set again when a null charge arrives or a result returns.
 */
package com.lanmerel.patient.packageService;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.activity.BaseActivity;
import cn.com.calrezo.patient.yanhuatalk.activity.doctor.MyDoctorActivity;
import cn.com.calrezo.patient.yanhuatalk.activity.patient.TransferDialog;
import cn.com.calrezo.patient.yanhuatalk.service.WebService;
import cn.com.calrezo.patient.yanhuatalk.utils.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.pingplusplus.android.Pingpp;
import com.lanmerel.patient.register.PaymentRequest;

import org.json.JSONException;

/**
 * 支付
 */
public class PackagePayActivity extends BaseActivity implements
        View.OnClickListener, TransferDialog.TransferListener {

    private TextView titleTextView, moneyTextView, orderTextView, nextTextView,
            originalPriceTextView, activityTextView;
    private LinearLayout leftLayout, zfbLayout, wxLayout;
    private ProgressDialog progressDialog;
    /**
     * Channel label, 支付宝 or 微信; it is sent as fromWhere and picks the channel code in UIHandler.
     */
    private String typePlace = "支付宝";
    /**
     * Strings taken from the Intent extras. total must parse as a number for UIHandler, and it is
     * also sent as actuallyPaid.
     */
    private String total, originalPrice,activity;
    private TransferDialog dialog;
    private RadioButton zfbButton, wxButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package_pay);
        total = getIntent().getStringExtra("total");
        originalPrice = getIntent().getStringExtra("originalPrice");
        activity = getIntent().getStringExtra("activity");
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
        zfbLayout = (LinearLayout) findViewById(R.id.layout_zfb);
        wxLayout = (LinearLayout) findViewById(R.id.layout_wx);
        zfbButton = (RadioButton) findViewById(R.id.radio_zfb);
        wxButton = (RadioButton) findViewById(R.id.radio_wx);
        progressDialog = new ProgressDialog(this);
    }

    private void initData() {
        titleTextView.setText("支付");
        moneyTextView.setText("支付金额："+total+"元");
        orderTextView.setText("订 单 号：");
        originalPriceTextView.setText("实际金额：" + originalPrice + "元");
        activityTextView.setText("提      示：" + activity);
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
                this.finish();
                break;
            case R.id.tv_next: // 下一步
                // An empty total stops here with a message, and no request is made.
                if(total.equals("")){
                    showToast("金额出错，请返回重试");
                    return;
                }
                ToNext();
                break;
            case R.id.layout_zfb: // 支付宝
                // Switches only when the other button is checked, so tapping the row that is
                // already selected changes nothing.
                if (wxButton.isChecked()) {
                    wxButton.setChecked(false);
                    zfbButton.setChecked(true);
                    typePlace = "支付宝";
                }
                break;
            case R.id.layout_wx: // 微信
                if (zfbButton.isChecked()) {
                    wxButton.setChecked(true);
                    zfbButton.setChecked(false);
                    typePlace = "微信";
                }
                break;
            default:
                break;
        }
    }

    /**
     * Gson turns the request into JSON text, which is parsed again into an org.json object because
     * that is the body type JsonObjectRequest takes. A reply carries the charge JSON, which is
     * handed to Pingpp, and the payment result later returns through onActivityResult. A null
     * reply shows a message and reconnects the next button. Throws JSONException if Gson's output
     * does not parse.
     */
    private void postJson(String url, PaymentRequest paymentRequest)
            throws JSONException {
        JsonObjectRequest jsonObjectRequest;
        Gson gson = new Gson();
        String strJson = gson.toJson(paymentRequest);
        final org.json.JSONObject jsonObject = new org.json.JSONObject(strJson);
        jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url,
                jsonObject, new Response.Listener<org.json.JSONObject>() {

            @Override
            public void onResponse(org.json.JSONObject response) {
                if (response == null) {
                    PaymentRequest.showMsg(PackagePayActivity.this, "请求出错",
                            "请检查URL", "URL无法获取charge");
                    nextTextView.setOnClickListener(PackagePayActivity.this);
                    return;
                }
                Pingpp.createPayment(PackagePayActivity.this, response.toString());
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                PaymentRequest.showMsg(PackagePayActivity.this, "请求出错",
                        "请检查网络", error.getMessage());

            }
        });
        // Volley's DefaultRetryPolicy: a 10000 ms initial timeout, one retry and a backoff
        // multiplier of 1.0, so the retry also gets 10 seconds.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                1,
                1.0f));

        app.getRequestQueue().add(jsonObjectRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Set again first, whatever the request code, because UIHandler cleared it after posting
        // the payment.
        nextTextView.setOnClickListener(PackagePayActivity.this);
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                // Ping++ reports success, fail, cancel or invalid; each is replaced with a Chinese
                // message, and any other value is shown unchanged.
                String result = data.getExtras().getString("pay_result");
                if (result.equals("success")) {
                    // Success logs the event, opens MyDoctorActivity and finishes this screen.
                    HttpUtil.postLog(PackagePayActivity.this, "PayForServicePackage");
                    result = "支付成功";
                    startActivity(new Intent(this, MyDoctorActivity.class));
                    showToast(result);
                    finish();
                } else if (result.equals("fail")) {
                    result = "支付失败";
                } else if (result.equals("cancel")) {
                    result = "取消支付";
                } else if (result.equals("invalid")) {
                    result = "支付插件未安装";
                }
                showToast(result);
            }
        }
    }

    /**
     * Builds the order body from buyItem, actuallyPaid and fromWhere. If the buyItem extra is not
     * valid JSON, the first put throws and the other two keys are skipped, but the request is
     * still sent with whatever was added.
     */
    private void ToNext() {
        org.json.JSONObject buyItem = new org.json.JSONObject();
        try {
            // The choice of the screen that opened this one (the list or the details screen).
            buyItem.put("buyItem", new org.json.JSONObject(getIntent().getStringExtra("buyItem")));
            buyItem.put("actuallyPaid", total);
            buyItem.put("fromWhere", typePlace);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        progressDialog.setMessage("正在加载...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // The reply arrives in UIHandler as what 411, and the dialog is closed there.
        WebService.PackageCreate(this, buyItem, UIHandler);
    }

    /**
     * Dismisses the progress dialog for every message; only what 411 is acted on, and a status
     * other than 200 shows the server's msg.
     */
    @SuppressLint("HandlerLeak")
    private Handler UIHandler = new Handler() {
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
            switch (msg.what) {
                case 411:
                    JSONObject jsonObject = JSON.parseObject(msg.obj.toString());
                    if (jsonObject.getInteger("status") == 200) {
                        String data = jsonObject.getString("data");
                        JSONObject jsonData = JSON.parseObject(data);
                        String orderNo = jsonData.getString("orderNo"); // 订单号
                        //乘以100换算成分
                        // Rounded to the fen: 19.9 * 100 is 1989.999... in double.
                        double price = Math.round(Double.valueOf(total) * 100);
                        // A free order needs no payment channel. For example, total "0.00" rounds
                        // to 0, so the dialog says the package is bought, and its confirm button
                        // leads to dialogOnclick.
                        if (price == 0) {
                            showDialog("您已成功购买该服务包，可享受该服务包的健康服务");
                            return;
                        }
                        try {
                            if (typePlace.equals("支付宝")) {
                                // The channel code is alipay for 支付宝 and wx otherwise. price is
                                // passed as whole fen, so a total of 19.9 is sent as 1990.
                                postJson(PaymentRequest.URL, new PaymentRequest(
                                        "alipay", (int) price, PaymentRequest.SERVICE_PACKAGE,
                                        WebService.getCurrentUser()
                                                .getHuanxinId(), orderNo));
                            } else {
                                // price单位是分
                                postJson(PaymentRequest.URL, new PaymentRequest(
                                        "wx", (int) price, PaymentRequest.SERVICE_PACKAGE,
                                        WebService.getCurrentUser()
                                                .getHuanxinId(), orderNo));
                            }
                            // Cleared once the request is queued, so a second tap cannot post
                            // another charge; onActivityResult or a null reply sets it again.
                            nextTextView.setOnClickListener(null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        showToast(jsonObject.getString("msg"));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * This activity is the dialog's click listener, so confirming calls dialogOnclick. Touching
     * outside the dialog does not close it.
     */
    private void showDialog(String str) {
        dialog = new TransferDialog(this, R.style.myDialogTheme, str, "提示");
        dialog.setDialogClickListener(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 弹框回调
     */
    @Override
    public void dialogOnclick() {
        // Called by the dialog from showDialog, which is shown only for a zero amount. It opens
        // the purchase records and closes this screen.
        startActivity(new Intent(this, PackageRecordActivity.class));
        finish();
    }

}
