/*
 * Entry screen for appointments: it sets its title and back icon, then routes taps. The back image
 * finishes the activity, iv_register opens RegisterActivity and iv_list opens OrderListActivity.
 * Views are looked up in initView before initData and initListener use them, so that order in
 * onCreate must be kept.
 */
package com.lanmerel.patient.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.activity.BaseActivity;

public class RegisterChoiceActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backImageView;
    private TextView titleTextView;
    private ImageView registerImageView;
    private ImageView listImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_register);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        backImageView= (ImageView) findViewById(R.id.iv_back);
        titleTextView= (TextView) findViewById(R.id.tv_title);
        registerImageView= (ImageView) findViewById(R.id.iv_register);
        listImageView= (ImageView) findViewById(R.id.iv_list);

    }

    private void initData() {
        titleTextView.setText("预约挂号");
        backImageView.setImageResource(R.drawable.back_word);
    }

    private void initListener() {
        backImageView.setOnClickListener(this);
        registerImageView.setOnClickListener(this);
        listImageView.setOnClickListener(this);
    }
    /**
     * Each tap on an image starts a new activity on top of this one, and this screen stays in the
     * back stack until the back image finishes it.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_register:
                startActivity(new Intent(this,RegisterActivity.class));
                break;
            case R.id.iv_list:
                startActivity(new Intent(this,OrderListActivity.class));
                break;
        }
    }
}
