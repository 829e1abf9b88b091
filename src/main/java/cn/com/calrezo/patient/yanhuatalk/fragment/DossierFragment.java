/*
 * Shows the health-record timeline from bundled assets in a WebView and bridges that page to
 * native code. onCreateView logs the visit, inflates and injects the views, and wires the manage
 * button. onActivityCreated then reads the current user, enables JavaScript, registers a bridge
 * object named "ncp", and installs a client that keeps asset URLs in the WebView and hands any
 * other URL to external apps. It then loads the page and shows a progress dialog, which
 * onPageFinished dismisses. Hiding the fragment reloads the page, and each resume calls a page
 * script.
 */
package cn.com.calrezo.patient.yanhuatalk.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.activity.home.DialogWebActivity;
import cn.com.calrezo.patient.yanhuatalk.domain.CurrentUser;
import cn.com.calrezo.patient.yanhuatalk.service.WebService;
import cn.com.calrezo.patient.yanhuatalk.utils.HttpUtil;
import cn.com.calrezo.patient.yanhuatalk.widget.CustomProgressDialog;

import com.alibaba.fastjson.JSONObject;

public class DossierFragment extends Fragment {
    private static final String TAG = "MyDataActivity";
    @InjectView(R.id.webView)
    WebView webView;
    private CustomProgressDialog progressBar;
    /**
     * This single object is reused by every openEntrance call, and put simply overwrites "status"
     * each time.
     */
    private JSONObject jsonObject = new JSONObject();
    @InjectView(R.id.tv_manage)
    ImageView manageImageView;
    CurrentUser currentUser;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        HttpUtil.postLog(getActivity(),"HealthRecords");
        View view = inflater.inflate(R.layout.fragment_dossier, container, false);
        // Injection must happen before the listener is set, because manageImageView is null until
        // then.
        ButterKnife.inject(this,view);
        manageImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(),DialogWebActivity.class));
                // Besides opening the dialog activity, the click also runs the page's global
                // openEntrance function through a javascript: URL.
                webView.loadUrl("javascript:openEntrance()");
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The user is read before the bridge is registered, because callOnJs dereferences
        // currentUser.
        currentUser = WebService.getCurrentUser();
        webView.getSettings().setJavaScriptEnabled(true);
        progressBar = CustomProgressDialog.createDialog(getActivity());
        // The bridge is added before the first loadUrl so the page can see "ncp" when it first
        // loads.
        webView.addJavascriptInterface(new JavaScriptinterface(),"ncp");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (isAssetUrl(url)) {
                    view.loadUrl(url);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        Log.e(TAG, "No activity for URL: " + url);
                    }
                }
                return true;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i(TAG, "Finished loading URL: " + url);
                // The guard matters because onPageFinished also fires on later loads and reloads,
                // when the dialog is no longer showing.
                if (progressBar.isShowing()) {
                    progressBar.dismiss();
                }
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.e(TAG, "Error: " + description);
                Toast.makeText(getActivity(), "Oh no! " + description, Toast.LENGTH_SHORT).show();
            }
        });
        webView.loadUrl("file:///android_asset/pwww/basic/dossier/views/axis.html");
        // Loading is asynchronous, so the dialog is shown here and closed later by onPageFinished.
        progressBar.show();
    }

    private static boolean isAssetUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        return "file".equalsIgnoreCase(uri.getScheme())
                && (uri.getAuthority() == null || uri.getAuthority().isEmpty())
                && path != null
                && path.startsWith("/android_asset/")
                && !path.contains("..");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // The page is reloaded only when the fragment becomes hidden, not when it is shown again.
        if(hidden){
            webView.reload();
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        // This runs the page's needHideButton function on every resume.
        webView.loadUrl("javascript:needHideButton()");
        super.onResume();
    }

    /**
     * The page's script calls these methods on the WebView's own thread, not the UI thread.
     */
    final class JavaScriptinterface {
        @JavascriptInterface
        public String callOnJs() {    //网页插件交互 获取用户IM
            // The first two characters are dropped, so "ab12345" becomes "12345". A null id, or
            // one shorter than two characters, throws.
            return currentUser.getHuanxinId().substring(2);
        }

        @JavascriptInterface
        public String baseUrl() {    //网页插件交互 获取域名
            return WebService.Js_Ip;
        }

        @JavascriptInterface
        public String openEntrance() {    //网页插件交互 打开功能入口
            // This returns {"status":"1"} to the page after starting the dialog activity.
            jsonObject.put("status", "1");
            startActivity(new Intent(getActivity(), DialogWebActivity.class));
            return jsonObject.toString();
        }
    }
}
