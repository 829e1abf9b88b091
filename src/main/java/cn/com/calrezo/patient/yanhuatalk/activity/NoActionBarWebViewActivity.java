/*
 * Shows a full-screen web page from the "intent_url" extra, with JavaScript enabled and a bridge
 * named "ncp" through which the page can read the user's trimmed chat ID and a base address, or
 * close the screen. A progress dialog is shown from the first load until a page finishes. Each
 * finished page stores its title, which the back key uses to decide between stepping back in
 * history and closing.
 */
package cn.com.calrezo.patient.yanhuatalk.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.domain.CurrentUser;
import cn.com.calrezo.patient.yanhuatalk.service.WebService;
import cn.com.calrezo.patient.yanhuatalk.widget.CustomProgressDialog;

public class NoActionBarWebViewActivity extends BaseActivity {
    private static final String TAG = "NoActionBarWebView";
    WebView webView;
    private CustomProgressDialog progressBar;
    String intent_url = "";
    /**
     * Read once in onCreate; callOnJs uses it for every call from the page.
     */
    CurrentUser currentUser;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_action_bar_web_view);
        intent_url = getIntent().getStringExtra("intent_url");
        currentUser = WebService.getCurrentUser();
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        progressBar = CustomProgressDialog.createDialog(this);
        webView.addJavascriptInterface(new JavaScriptInterface(), "ncp");
        webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only the app's own pages load here, where the bridge is; other links go to an external app.
                if (url.startsWith("file:///android_asset/")) {
                    view.loadUrl(url);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        Log.e(TAG, "No activity for URL: " + url);
                    }
                }
                // Returns true for every URL, so the WebView never navigates by itself; asset
                // pages load only through the explicit loadUrl above.
                return true;
            }
            public void onPageFinished(WebView view, String url) {
                Log.i(TAG, "Finished loading URL: " + url);
                // Kept for onKeyDown, which compares it against a fixed set of page titles.
                title = view.getTitle();
                if (progressBar.isShowing()) {
                    progressBar.dismiss();
                }
            }

            public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
                Log.e(TAG, "Error: " + description);
                Toast.makeText(NoActionBarWebViewActivity.this, "Oh no! " + description,Toast.LENGTH_SHORT).show();
            }
        });
        webView.setWebChromeClient(new WebChromeClient());

        webView.loadUrl(intent_url);
        progressBar.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With history available, a page titled ACT, mMRC or one of the three record titles closes
        // the screen instead of going back. Any other page steps back and consumes the key.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack() ) {
            if(title.equals("ACT")||title.equals("mMRC")||title.equals("营养评估记录")||title.equals("抑郁自评记录")||title.equals("焦虑自评记录")){
                finish();
            }else{
                webView.goBack();
                return true;
            }
        }
        else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        // Also reached after finish(), so the default back-key handling runs as well.
        return super.onKeyDown(keyCode, event);
    }

    final class JavaScriptInterface {
        /**
         * 获取当前用户huanxin_id
         * @return
         */
        @JavascriptInterface
        public String callOnJs() {
            // Drops the first two characters of the huanxin ID; an ID shorter than two characters
            // throws StringIndexOutOfBoundsException.
            return  currentUser.getHuanxinId().substring(2);
        }
        /**
         * 关闭WebView
         */
        @JavascriptInterface
        public void showIndexAction() {
            finish();
        }

        @JavascriptInterface
        public String baseUrl(){
            // Returns WebService.Js_Ip unchanged to the page.
            return WebService.Js_Ip;
        }
    }



}
