/*
 * A two-button confirm dialog whose title text depends on which constructor built it. Views are
 * looked up and the title is set in onCreate. A tap on tv_next passes the stored position and
 * order id to the listener given through setDialogClickListener and then dismisses the dialog;
 * tv_cancel only dismisses it.
 */
package com.lanmerel.patient.register;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.calrezo.patient.yanhuatalk.R;

public class OrderYeNoDialog extends Dialog implements View.OnClickListener {
    private TextView nextTextView;
    private TextView cancelTextView;
    private TextView titleTextView;
    private String title;
    private OrderYeNoListener onclickListener;
    private int po;
    private  int type;
   private String oid;

    public interface OrderYeNoListener {
         void dialogOnclick(int position,String oid);
    }

    /**
     * Only this form stores a position and an order id; with the other two, po stays 0 and oid
     * stays null when they are passed to the listener.
     */
    public OrderYeNoDialog(Context context, int theme, int po, String oid) {
        super(context, theme);
        this.po = po;
        this.oid=oid;
        title = "是否取消预约？";
        type = 1;
    }

    public OrderYeNoDialog(Context context, int theme) {
        super(context, theme);
        title = "您的账号还没有关联就诊卡，请关联就诊卡号，再进行预约挂号";
        type = 2;
    }

    public OrderYeNoDialog(Context context, int theme, String title) {
        super(context, theme);
        this.title = title;
        type = 3;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_order_ye);
        initView();
        initListener();
    }

    private void initView() {
        nextTextView = (TextView) findViewById(R.id.tv_next);
        cancelTextView = (TextView) findViewById(R.id.tv_cancel);
        titleTextView = (TextView) findViewById(R.id.tv_title);
        titleTextView.setText(title);
    }

    private void initListener() {
        cancelTextView.setOnClickListener(this);
        nextTextView.setOnClickListener(this);
    }

    /**
     * Must be set before tv_next is tapped, since onClick calls the listener without a null check.
     */
    public void setDialogClickListener(OrderYeNoListener dialogOnclickListener) {
        onclickListener = dialogOnclickListener;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_next:
                onclickListener.dialogOnclick(po, oid);
                dismiss();
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
        }
    }
}
