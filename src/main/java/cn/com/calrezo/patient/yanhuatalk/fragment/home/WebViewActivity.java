/*
 * Hosts a WebView that loads the page named by the URL extra, sets its title bar from the loaded
 * page, and exposes Java objects to the page's JavaScript. webViewClient filters navigation. Two
 * custom-scheme URLs open the native Bluetooth and blood glucose screens, app pages load in place,
 * and other links go to an external app. Device readings arrive as an EventBus HashMap in
 * onEventMainThread, which stores them in map, registers a bridge that serves them, and reloads
 * the page. The getHtmlObject bridge both broadcasts a timed reminder and appends it to the cached
 * RemindList that AlarmReceiverP reads.
 */
package cn.com.calrezo.patient.yanhuatalk.fragment.home;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.calrezo.patient.yanhuatalk.CacheHelper;
import cn.com.calrezo.patient.yanhuatalk.DocTalkApplication;
import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.activity.PublishedActivity;
import cn.com.calrezo.patient.yanhuatalk.domain.Remind;
import cn.com.calrezo.patient.yanhuatalk.service.WebService;
import cn.com.calrezo.patient.yanhuatalk.utils.RemindUtil;
import cn.com.calrezo.patient.yanhuatalk.widget.Bimp;
import cn.com.calrezo.patient.yanhuatalk.widget.CustomProgressDialog;
import cn.com.calrezo.patient.yanhuatalk.widget.DorisSideBarNext;

import com.lanmerel.patient.endevice.BloodGlucoseActivity;
import com.lanmerel.patient.endevice.BluetoothActivity;
import com.lanmerel.patient.running.StepDetector;
import com.lanmerel.patient.smartone.BaseFragmentActivity;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 网络请求加载页面公用类
 */
@SuppressWarnings("deprecation")
public class WebViewActivity extends BaseFragmentActivity implements View.OnClickListener {

    private WebView webView;
    private TextView titleTextView;
    private LinearLayout leftLayout;
    private ImageView rightImageView;
    private CustomProgressDialog progressBar;
    /**
     * Set to true once a device screen has been launched from the page; nothing in this class sets
     * it back to false. From then on, back with history finishes the activity instead of stepping
     * back in the WebView.
     */
    private boolean whether = false;

    /**
     * Latest reading received through EventBus; it is shared by onEventMainThread, which replaces
     * it, and by the getBluetooth and getBloodGlucose bridges, which read and then clear it.
     */
    private HashMap<String, String> map = new HashMap<>();

    @Override
    protected int layoutId() {
        return R.layout.activity_web_view;
    }

    @Override
    protected void getBundleData() {
        // Registration must happen before any reading is posted, or onEventMainThread is never
        // called; it is paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void findViewById() {
        webView = (WebView) $(R.id.webView);
        leftLayout = (LinearLayout) $(R.id.layout_left);
        titleTextView = (TextView) $(R.id.tv_title);
        rightImageView = (ImageView) $(R.id.iv_right);
        progressBar = CustomProgressDialog.createDialog(this);
    }

    @Override
    protected void initViewData() {

        Toast.makeText(this,DocTalkApplication.getInstance().getUserName(),Toast.LENGTH_SHORT).show();

        // 获取webview的setting
        WebSettings webSettings = webView.getSettings();
        // 设置启动JavaScript支持
        webSettings.setJavaScriptEnabled(true);
        // Both bridges are added before the first loadUrl, so the first page can already call
        // them.
        webView.addJavascriptInterface(new JavaScriptinterface(), "ncp"); // ncp是js中调用的本地适配器的名称
        webView.addJavascriptInterface(new getHtmlObject(), "jsObj");
        //本地储存
        webSettings.setDomStorageEnabled(true);
        titleTextView.setText(getIntent().getStringExtra("TITLE"));
        if (isNetworkConnected()) {
            // A missing TYPE extra reads as 0, so the progress dialog shows by default;
            // onPageFinished dismisses it.
            if(getIntent().getIntExtra("TYPE",0)==0){
                progressBar.show();
            }
            webView.loadUrl(getIntent().getStringExtra("URL"));
        } else {
            // When offline nothing is loaded, so onPageFinished never runs and the title stays as
            // the TITLE extra.
            showToast("网络异常");
            if (progressBar.isShowing()) {
                progressBar.dismiss();
            }

        }
    }

    @Override
    protected void listener() {
        webView.setWebViewClient(webViewClient);
        leftLayout.setOnClickListener(this);
        rightImageView.setOnClickListener(this);
    }

    // 重写回退方法
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 上一步
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            // With WebView history, back still closes the screen after a device screen was opened
            // or on the page titled 饮食档案; otherwise it steps back one page.
            if (whether) {
                finish();
            } else {
                if (titleTextView.getText().toString().equals("饮食档案")) {
                    finish();
                } else {
                    webView.goBack();
                }
            }
            return true;
        } else {
            // Back with no history finishes; every other key falls through to the default
            // handling.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                finish();
            }
            return super.onKeyDown(keyCode, event);
        }

    }

    // 重写WebViewClient接口中的方法，是WebView调用网页加载数据的时候才能处理的
    WebViewClient webViewClient = new WebViewClient() {
        // Always returns true, so the WebView never navigates by itself; the only page loads are
        // the explicit view.loadUrl calls below.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.equals("bluetooth://bluetooth")) {
                // Marks that the page handed off to a device screen, which changes back handling
                // in onKeyDown and onClick.
                whether = true;
                startActivity(new Intent(WebViewActivity.this, BluetoothActivity.class));
            } else if (url.equals("bloodglucose://bloodglucose")) {
                whether = true;
                startActivity(new Intent(WebViewActivity.this, BloodGlucoseActivity.class));
            } else if (url.startsWith("file:///android_asset/") || url.startsWith(WebService.Js_Ip)) {
                // Only the app's own pages load here, where the bridges are; other links go to an external app.
                view.loadUrl(url);
            } else {
                try {
                    // Hands the URL to any app that can view it; when none exists, the link is
                    // only logged and the page stays where it is.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    Log.e("WebViewActivity", "No activity for URL: " + url);
                }
            }
            return true;
        }

        // Runs after every page load. The add button appears only on the page titled 图像档案, and the
        // title bar always takes the page title, overriding the TITLE extra.
        @Override
        public void onPageFinished(WebView view, String url) {
            //页面加载完成
            if (view.getTitle().equals("图像档案")) {
                rightImageView.setVisibility(View.VISIBLE);
                rightImageView.setImageResource(R.drawable.btn_add);
                rightImageView.setColorFilter(getResources().getColor(R.color.white));
                // Passes the page title to WebService.setTitle, on this page only.
                WebService.setTitle(view.getTitle());
            } else if (view.getTitle().equals("添加饮食记录")) {
                rightImageView.setVisibility(View.INVISIBLE);
            } else {
                rightImageView.setVisibility(View.INVISIBLE);
            }
            //加载完成取消
            titleTextView.setText(view.getTitle());
            // Closes the dialog opened in initViewData, if it is still showing.
            if (progressBar.isShowing()) {
                progressBar.dismiss();
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // On any certificate error the load is cancelled, so the page does not open.
            handler.cancel();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

        }

    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_left:
                // Same decision as the back key in onKeyDown, applied to the title bar's left
                // button.
                if (webView.canGoBack()) {
                    if (whether) {
                        finish();
                    } else {
                        if (titleTextView.getText().toString().equals("饮食档案")) {
                            finish();
                        } else {
                            webView.goBack();
                        }
                    }
                } else {
                    finish();
                }
                break;
            case R.id.iv_right:
                // Opens the side bar with its default items.
                DorisSideBarNext.loadDorisSideBar(
                        DorisSideBarNext.getDefalutItems(), this,
                        new DorisSideBarNext.SideItemClickEvent() {

                            @Override
                            public void navigateTo(String tagName) {
                            }
                        });
                break;
        }
    }

    /**
     * Rounds an odd step count up to the next even number: 7 gives 8, and 10 stays 10.
     */
    private int countStep() {
        return StepDetector.CURRENT_SETP % 2 == 0 ? StepDetector.CURRENT_SETP : StepDetector.CURRENT_SETP + 1;
    }

    /**
     * H5返回Java
     */
    final class JavaScriptinterface {

        @JavascriptInterface
        public String callOnJs() {
            // Returns the user name without its first two characters, so "ab1234" gives "1234".
            return DocTalkApplication.getInstance().getUserName().substring(2);
        }

        /** The data server of the pages, as the other page hosts serve it. */
        @JavascriptInterface
        public String baseUrl() {
            return WebService.Js_Ip;
        }

        @JavascriptInterface
        public String runningJs() throws JSONException {

            JSONObject jsonObject = new JSONObject();
            // Produces, for example, {"stepValue":8} when the detector holds 7.
            jsonObject.put("stepValue", countStep());

            return jsonObject.toString();
        }
    }

    private static final int TAKE_PICTURE = 0;
    public static String path = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case TAKE_PICTURE:
                // Adds the picture path only for a successful capture while the list holds fewer
                // than 9 entries. The value added is whatever the static path field holds at that
                // moment.
                if (Bimp.drr.size() < 9 && resultCode == RESULT_OK) {
                    Bimp.drr.add(path);
                }
                // PublishedActivity opens even when the capture was cancelled or the list was
                // full.
                Intent intent = new Intent(WebViewActivity.this, PublishedActivity.class);
                startActivity(intent);
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    final class getHtmlObject {

        @JavascriptInterface
        public void callOnJs(final String date, final int uuid) {

            // An empty date schedules and stores nothing.
            if (date.equals(""))return;

            long temp = RemindUtil.TimeDifferenceFurther(date);
            // The id, content and time extras match what AlarmReceiverP reads in its final branch
            // to schedule a timed notification.
            Intent intent = new Intent("android.intent.action.MY_BROADCAST");
            intent.putExtra("id", uuid);
            intent.putExtra("content", "亲...吃完饭后记得测量哦");
            intent.putExtra("time", temp);
            sendBroadcast(intent);

            final CacheHelper<List<Remind>> cacheHelper = new CacheHelper<>();
            cacheHelper.openObject("RemindList", new CacheHelper.CacheListener<List<Remind>>() {
                @Override
                public void onRead(List<Remind> list) {
                    // If no RemindList is cached yet, the reminder is only broadcast and is never
                    // saved.
                    if (list == null) {
                        return;
                    }

                    Remind remind = new Remind();
                    // Type 5 entries are saved, but AlarmReceiverP re-schedules only types 1 and 2
                    // from this list.
                    remind.setType(5);
                    remind.setTime("0");
                    remind.setContent("无");
                    remind.setDateStart(date);
                    remind.setId(uuid);
                    list.add(remind);
                    cacheHelper.saveObject("RemindList", list);
                }
            });
        }
    }


    final class getBluetooth {
        @JavascriptInterface
        public String callOnJs() throws JSONException {
            JSONObject jsonObject = new JSONObject();
            // Copies the blood pressure reading out of map. JSONObject.put drops a key whose value
            // is null, so missing fields are absent from the result.
            jsonObject.put("sys", map.get("sys"));
            jsonObject.put("dia", map.get("dia"));
            jsonObject.put("pul", map.get("pul"));
            jsonObject.put("dateString", map.get("dateString"));
            jsonObject.put("deviceName", map.get("deviceName"));
            jsonObject.put("deviceMac", map.get("deviceMac"));
            // Clearing makes the reading single use: a second call returns "{}".
            map.clear();
            return jsonObject.toString();
        }
    }

    final class getBloodGlucose {
        @JavascriptInterface
        public String callOnJs() throws JSONException {
            // The timestamp is the moment of the call, not a time taken from the reading; after
            // the clear, a repeat call returns only this date.
            SimpleDateFormat sm = new SimpleDateFormat("yyyy-MM-dd HH:mm");

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("value", map.get("value"));
            jsonObject.put("dateString", sm.format(new Date()));
            jsonObject.put("deviceName", map.get("deviceName"));
            jsonObject.put("deviceMac", map.get("deviceMac"));
            map.clear();
            return jsonObject.toString();
        }
    }

    /**
     * Keeps the posted map, then picks the bridge by its "type" entry: "0" registers getBluetooth
     * as "bluetooth", and any other value registers getBloodGlucose as "bloodGlucose".
     */
    public void onEventMainThread(HashMap<String, String> map) {
        this.map = map;
        if (this.map.get("type").equals("0")) {
            webView.addJavascriptInterface(new getBluetooth(), "bluetooth");
        } else {
            webView.addJavascriptInterface(new getBloodGlucose(), "bloodGlucose");
        }
        // Reloads the start URL so the newly added interface becomes visible to the page's
        // JavaScript.
        webView.loadUrl(getIntent().getStringExtra("URL"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume, including the return from a device screen, reloads the start URL, so the
        // page restarts from its entry point.
        webView.loadUrl(getIntent().getStringExtra("URL"));
    }

    @Override
    protected void onDestroy() {
        // Balances the register in getBundleData so the bus drops its reference to this activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
