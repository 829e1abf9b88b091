/*
 * Shows one of five bundled follow-up HTML pages in a WebView, picked by the "type" extra, and
 * lets page scripts read the current user name through an object registered as "ncp". The static
 * getIntent helper packs title, doctor name, member id, record id and type into extras, and
 * onCreate reads them back before running initView, initData and initListener in that order,
 * because initData and initListener use the views that initView finds. Links to file URLs under
 * /android_asset/ stay in the WebView, and other links go to an outside app. The Back key and the
 * left header layout both step back through WebView history before closing the screen.
 */
package cn.com.calrezo.patient.yanhuatalk.activity.patient;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.calrezo.patient.yanhuatalk.DocTalkApplication;
import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.activity.BaseActivity;
import cn.com.calrezo.patient.yanhuatalk.widget.CustomProgressDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 网页
 */
public class MyWebViewActivity extends BaseActivity implements View.OnClickListener {

    private WebView webView;
    /**
     * Created in initData, shown after the page load starts, and dismissed by onPageFinished.
     */
    private CustomProgressDialog progressBar;
    private TextView titleTextView;
    private LinearLayout leftLayout;
    private String title;
    private String doctorName;
    private String memberId;
    /**
     * Holds 0 when the "id" extra is absent, and is sent to the page as the "id" parameter.
     */
    private Integer recordId;
    /**
     * Chooses which asset page initData loads. A value that matches none of the five branches
     * loads nothing.
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_web);
        title = getIntent().getStringExtra("title");
        doctorName = getIntent().getStringExtra("doctorName");
        memberId = getIntent().getStringExtra("memberId");
        recordId = getIntent().getIntExtra("id", 0);
        type = getIntent().getStringExtra("type");

        initView();
        initData();
        initListener();
    }

    /**
     * Must run before initData, which writes to titleTextView and configures webView.
     */
    public void initView() {
        titleTextView = (TextView) findViewById(R.id.tv_title);
        leftLayout = (LinearLayout) findViewById(R.id.layout_left);
        webView = (WebView) findViewById(R.id.webView);
    }

    public void initData() {
        titleTextView.setText("" + title);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // With a wide viewport and overview mode, the page is laid out at its viewport width and
        // zoomed out to fit the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        progressBar = CustomProgressDialog.createDialog(this);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (isAssetUrl(url)) {
                    view.loadUrl(url);
                } else if (url != null) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        showToast("Oh no! " + e.getMessage());
                    }
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageFinished runs on every navigation, so the dialog is dismissed only while
                // it is still showing.
                if (progressBar.isShowing()) {
                    progressBar.dismiss();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                showToast("Oh no! " + description);

            }

        });
        // Query values passed to _MakeURL together with the asset path. Each of the five pages
        // receives the same three keys.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("doctorName", doctorName);
        map.put("memberId", memberId);
        map.put("id", recordId);
        webView.setWebChromeClient(new WebChromeClient());
        // Matching is exact and case-sensitive. For example, "COPD" loads COPD.html, while "copd"
        // matches no branch and loads no page.
        if (type.equals("hypertension")) {
            webView.loadUrl(DocTalkApplication.getInstance()._MakeURL(
                    "file:///android_asset/pwww/basic/dossier/views/followUp/hypertension.html", map));
        } else if (type.equals("diabetes")) {
            webView.loadUrl(DocTalkApplication.getInstance()._MakeURL(
                    "file:///android_asset/pwww/basic/dossier/views/followUp/diabetes.html", map));
        } else if (type.equals("complex")) {
            webView.loadUrl(DocTalkApplication.getInstance()._MakeURL(
                    "file:///android_asset/pwww/basic/dossier/views/followUp/complex.html", map));
        } else if (type.equals("COPD")) {
            webView.loadUrl(DocTalkApplication.getInstance()._MakeURL(
                    "file:///android_asset/pwww/basic/dossier/views/followUp/COPD.html", map));
        } else if (type.equals("asthma")) {
            webView.loadUrl(DocTalkApplication.getInstance()._MakeURL(
                    "file:///android_asset/pwww/basic/dossier/views/followUp/asthma.html", map));
        }
        // 添加js映射
        webView.addJavascriptInterface(new JavaScriptinterface(), "ncp");
        // Shown after loadUrl is called and closed when the first page finishes.
        progressBar.show();
    }

    public void initListener() {
        leftLayout.setOnClickListener(this);
    }

    private static boolean isAssetUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        return "file".equalsIgnoreCase(uri.getScheme())
                && (uri.getAuthority() == null || uri.getAuthority().length() == 0)
                && path != null
                && path.startsWith("/android_asset/")
                && !path.contains("..");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_left:
                // Walks back through page history first and closes the screen only when there is
                // no history left, the same as the Back key.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 网页跳转
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A Back press with history is consumed here. Without history the screen finishes, and the
        // press still reaches super.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * The extra keys must match the ones onCreate reads. The Integer id is read back with
     * getIntExtra and a default of 0.
     */
    static public void getIntent(Activity activity, String title, String doctorName, String memberId, Integer id,
                                 String type) {
        Intent intent = new Intent(activity, MyWebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("doctorName", doctorName);
        intent.putExtra("memberId", memberId);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    final class JavaScriptinterface {
        @JavascriptInterface
        public String callOnJs() {
            return DocTalkApplication.getInstance().getUserName();
        }
    }
}
