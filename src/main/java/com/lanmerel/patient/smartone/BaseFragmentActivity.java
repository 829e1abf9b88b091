/*
 * Base activity that fixes the order of screen setup for its subclasses. onCreate sets the layout
 * from layoutId(), creates a progress dialog, then calls getBundleData, findViewById, initViewData
 * and listener in that order, so each later step can rely on what the earlier ones set up. It also
 * offers a network check, a typed view lookup, and a static Toast that every subclass shares.
 */
package com.lanmerel.patient.smartone;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import cn.com.calrezo.patient.yanhuatalk.DocTalkApplication;
import cn.com.calrezo.patient.yanhuatalk.utils.NetworkUtil;

public abstract class BaseFragmentActivity extends FragmentActivity {
    public Bundle bundle;
    public static DocTalkApplication app = DocTalkApplication.getInstance();
    public ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is the saved instance state, not the Intent extras, so it is null when the activity
        // starts fresh.
        bundle = savedInstanceState;
        // The layout must be set before the subclass hooks run, because their view lookups return
        // null until it is set.
        setContentView(layoutId());
        pd = new ProgressDialog(this);
        getBundleData();
        findViewById();
        initViewData();
        listener();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public Boolean isNetworkConnected() {
        return NetworkUtil.isNetworkConnected(this);
    }

    /**
     * 设置Layout
     *
     * @return
     */
    protected abstract int layoutId();

    // 获取intent传过来的bundle参数
    protected abstract void getBundleData();

    /**
     * 初始化控件
     */
    protected abstract void findViewById();

    /**
     * 初始化控件的值
     */
    protected abstract void initViewData();

    /**
     * 处理各种点击事件，用switch处理
     */
    protected abstract void listener();

    /**
     * 控件id的缩写
     *
     * @param viewId
     * @return
     */
    public <T> T $(int viewId) {
        // The cast is unchecked: a wrong target type fails with a ClassCastException where the
        // result is assigned, not inside this method.
        return (T) findViewById(viewId);
    }

    /**
     * 用于承载Toast的类变量
     */
    private static Toast toast = null;

    /**
     * 弹出Toast消息（重复弹出的时候，不等待，直接显示最新的）
     *
     * @param msg
     */
    public static void showToast(String msg) {
        // One Toast is reused by every caller. The first message creates it on the application
        // context, and later messages only swap its text, so the newest message shows at once
        // instead of waiting in a queue.
        if (toast == null) {
            toast = Toast.makeText(app, msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        toast.show();

    }
}
