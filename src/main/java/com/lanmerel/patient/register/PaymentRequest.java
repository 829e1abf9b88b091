/*
 * Holds the fields of one payment request, along with the static endpoints used for payments and
 * scripts. checkoutVersions must run before URL is read, because URL is assigned only there. It
 * refreshes the four endpoint strings through WebService.at, then copies one matching set into URL
 * and into WebService's Ip and Js_Ip, so every later reader of those statics shares the choice.
 * showMsg is a separate helper that shows a titled alert.
 */
package com.lanmerel.patient.register;

import android.app.AlertDialog;
import android.content.Context;

import cn.com.calrezo.patient.yanhuatalk.service.WebService;
import cn.com.calrezo.patient.yanhuatalk.utils.Constant;
import cn.com.calrezo.patient.yanhuatalk.utils.SPUtil;

public class PaymentRequest {
    /**
     * Channel codes and order-type codes meant to be passed in as channel and type.
     */
    public static final String CHANNEL_ALIPAY = "alipay";
    public static final String CHANNEL_WECHAT = "wx";
    public static final String SERVICE_PACKAGE = "10001";
    public static final String APPOINTMENT = "10002";

    private static String YOUR_URL_Z = "http://prod.example/talk/pay/pingxx/charge";
    private static String YOUR_URL_C = "http://203.0.113.10:6080/talk/pay/pingxx/charge";
    public static String URL;

    public static String JS_URL_Z = "http://203.0.113.20/talk/";
    public static String JS_URL_C = "http://203.0.113.10:6080/talk/";

    String channel;
    int amount;
    String type;
    String userCode;
    String orderNo;

    public PaymentRequest(String channel, int amount, String type, String userCode, String orderNo) {
        this.channel = channel;
        this.amount = amount;
        this.type = type;
        this.userCode = userCode;
        this.orderNo = orderNo;
    }


    /**
     * Joins the title and each non-null, non-empty message with newlines; for example, title "A",
     * msg1 null and msg2 "B" give "A\nB".
     */
    public static void showMsg(Context context, String title, String msg1, String msg2) {
        String str = title;
        if (null != msg1 && msg1.length() != 0) {
            str += "\n" + msg1;
        }
        if (null != msg2 && msg2.length() != 0) {
            str += "\n" + msg2;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(str);
        builder.setTitle("提示");
        builder.setPositiveButton("OK", null);
        builder.create().show();
    }

    public static void checkoutVersions(Context context) {
        WebService.useServerSetting();
        // Each current value is passed to WebService.at along with its path, and the returned
        // string replaces it.
        YOUR_URL_Z = WebService.at("talk/pay/pingxx/charge", YOUR_URL_Z);
        YOUR_URL_C = WebService.at("talk/pay/pingxx/charge", YOUR_URL_C);
        JS_URL_Z = WebService.at("js/", JS_URL_Z);
        JS_URL_C = WebService.at("js/", JS_URL_C);
        // A stored value of CHECK_VERSIONS_YES selects the _Z set; any other value selects the _C
        // set.
        if (SPUtil.get(Constant.CHECK_VERSIONS, "CHECK_VERSIONS_YES", context).equals("CHECK_VERSIONS_YES")) {
            WebService.Ip = WebService.Ip_Z;
            URL = YOUR_URL_Z;
            WebService.Js_Ip = JS_URL_Z;
        } else {
            WebService.Ip = WebService.Ip_C;
            URL = YOUR_URL_C;
            WebService.Js_Ip = JS_URL_C;
        }

    }
}
