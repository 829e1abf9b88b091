/*
 * Shows a news page in a WebView and records the read. BaseFragmentActivity calls the layoutId,
 * findViewById, initViewData and listener hooks, and supplies app.
 */
package cn.com.calrezo.patient.yanhuatalk.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.utils.HttpUtil;
import cn.com.calrezo.patient.yanhuatalk.utils.volley.RequestListener;

import com.lanmerel.patient.smartone.BaseFragmentActivity;

/**
 * Shows a news article or notice: the page at extra "url". When the item's id (extra "id", the
 * announceId) is known, the read is recorded with HttpUtil.newsRead.
 */
public class DepartmentInfoActivity extends BaseFragmentActivity implements View.OnClickListener {

    private LinearLayout leftLayout;
    private TextView titleTextView;
    private WebView webView;

    @Override
    protected int layoutId() {
        return R.layout.activity_department_info;
    }

    @Override
    protected void getBundleData() {
    }

    @Override
    protected void findViewById() {
        leftLayout = $(R.id.layout_left);
        titleTextView = $(R.id.tv_title);
        webView = $(R.id.webView);
    }

    @Override
    protected void initViewData() {
        titleTextView.setText("资讯详情");
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("url");
        // Without a "url" extra the page stays blank; the read can still be recorded.
        if (url != null) {
            webView.loadUrl(url);
        }
        String id = getIntent().getStringExtra("id");
        if (id != null) {
            // The request is tagged with this activity, so it is cancelled with it; request code
            // 1001 is not checked, since both callbacks below are empty.
            app.addRequestQueue(1001, HttpUtil.newsRead(listener, id, System.currentTimeMillis()), this);
        }
    }

    @Override
    protected void listener() {
        leftLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only leftLayout is given this listener, so any click here closes the page.
        finish();
    }

    private RequestListener<String> listener = new RequestListener<String>() {
        @Override
        protected void onSuccess(int what, String result) {
        }

        @Override
        protected void onError(int what, int responseCode, String message) {
        }
    };
}
