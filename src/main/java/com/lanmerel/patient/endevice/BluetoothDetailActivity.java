/*
 * Shows a blood pressure and pulse reading passed in as intent extras, makes one of six pressure
 * level images and one of three pulse images visible, and on the next action posts the reading to
 * the default EventBus. onCreate reads the extras, then binds views, fills them and attaches
 * listeners. initData and initListener use the views bound by initView, so that order must hold.
 * The shown timestamp is later reused as the posted date.
 */
package com.lanmerel.patient.endevice;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.activity.BaseActivity;
import cn.com.calrezo.patient.yanhuatalk.utils.HttpUtil;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class BluetoothDetailActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backImageView;
    private TextView titleTextView;
    private TextView dateTextView;
    private TextView nextTextView;

    private ImageView blood1Image;
    private ImageView blood2Image;
    private ImageView blood3Image;
    private ImageView blood4Image;
    private ImageView blood5Image;
    private ImageView blood6Image;

    private TextView pulTextView;
    private TextView diaTextView;
    private TextView sysTextView;
    private TextView backTextView;

    private ImageView heart1Image;
    private ImageView heart2Image;
    private ImageView heart3Image;
    private String dia;
    private String sys;
    private String pul;
    private String deviceName;
    private String deviceMac;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_detail);

        // The three readings must be integer strings, because initData parses each with
        // Integer.valueOf, which throws on null or non-numeric text; deviceName and deviceMac are
        // only forwarded in the posted map.
        pul = getIntent().getStringExtra("pul");
        dia = getIntent().getStringExtra("dia");
        sys = getIntent().getStringExtra("sys");
        deviceName = getIntent().getStringExtra("deviceName");
        deviceMac = getIntent().getStringExtra("deviceMac");

        initView();
        initData();
        initListener();
        HttpUtil.postLog(this, "PostBloodPressureResult");
    }

    private void initView(){
        titleTextView = (TextView) findViewById(R.id.tv_title);
        dateTextView = (TextView) findViewById(R.id.tv_date);
        nextTextView = (TextView) findViewById(R.id.tv_next);
        backImageView = (ImageView) findViewById(R.id.iv_back);
        blood1Image = (ImageView) findViewById(R.id.image_blood_1);
        blood2Image = (ImageView) findViewById(R.id.image_blood_2);
        blood3Image = (ImageView) findViewById(R.id.image_blood_3);
        blood4Image = (ImageView) findViewById(R.id.image_blood_4);
        blood5Image = (ImageView) findViewById(R.id.image_blood_5);
        blood6Image = (ImageView) findViewById(R.id.image_blood_6);
        heart1Image = (ImageView) findViewById(R.id.image_heart_1);
        heart2Image = (ImageView) findViewById(R.id.image_heart_2);
        heart3Image = (ImageView) findViewById(R.id.image_heart_3);

        pulTextView = (TextView) findViewById(R.id.tv_pul);
        diaTextView = (TextView) findViewById(R.id.tv_dia);
        sysTextView = (TextView) findViewById(R.id.tv_sys);
        backTextView = (TextView) findViewById(R.id.tv_back);
    }

    private void initData(){
        backImageView.setImageResource(R.drawable.back_word);
        // The time is taken once, to the minute, when the screen is built; the same displayed text
        // is later posted as dateString, so it marks when this screen opened, not when next was
        // tapped.
        SimpleDateFormat sm = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        dateTextView.setText(sm.format(new Date()));
        titleTextView.setText("结果分析");
        pulTextView.setText(pul);
        diaTextView.setText(dia);
        sysTextView.setText(sys);
        // evalBP returns a level from -1 to 4 for any pair, and each level maps to one image, so
        // exactly one is made visible. Example: sys 130 gives 1 and dia 95 gives 2; the higher, 2,
        // shows blood4Image. Each branch recomputes evalBP on the same input and gets the same
        // result.
        if (BluetoothUtiles.evalBP(Integer.valueOf(sys), Integer.valueOf(dia)) == BluetoothUtiles.REGULAR_LOW) {
            blood1Image.setVisibility(View.VISIBLE);
        } else if (BluetoothUtiles.evalBP(Integer.valueOf(sys), Integer.valueOf(dia)) == BluetoothUtiles.REGULAR) {
            blood2Image.setVisibility(View.VISIBLE);
        } else if (BluetoothUtiles.evalBP(Integer.valueOf(sys), Integer.valueOf(dia)) == BluetoothUtiles.REGULAR_HIGH) {
            blood3Image.setVisibility(View.VISIBLE);
        } else if (BluetoothUtiles.evalBP(Integer.valueOf(sys), Integer.valueOf(dia)) == BluetoothUtiles.LEVEL_ONE_HIGH_BP) {
            blood4Image.setVisibility(View.VISIBLE);
        } else if (BluetoothUtiles.evalBP(Integer.valueOf(sys), Integer.valueOf(dia)) == BluetoothUtiles.LEVEL_TWO_HIGH_BP) {
            blood5Image.setVisibility(View.VISIBLE);
        } else if (BluetoothUtiles.evalBP(Integer.valueOf(sys), Integer.valueOf(dia)) == BluetoothUtiles.LEVEL_THREE_HIGH_BP) {
            blood6Image.setVisibility(View.VISIBLE);
        }
        // Pulse bands: below 60 shows heart1Image, 60 to 99 heart2Image, and 100 or more
        // heart3Image; for example, 72 falls in the middle band.
        if (Integer.valueOf(pul) < 60) {
            heart1Image.setVisibility(View.VISIBLE);
        } else if (Integer.valueOf(pul) < 100) {
            heart2Image.setVisibility(View.VISIBLE);
        } else {
            heart3Image.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The back icon and the back text both just close this screen; only next forwards the reading.
     */
    private void initListener(){
        backImageView.setOnClickListener(this);
        backTextView.setOnClickListener(this);
        nextTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_next:
                // The static BluetoothActivity reference is checked for null because that screen
                // may already be gone; finishing it here means closing this screen does not return
                // to it.
                if (BluetoothActivity.bluetoothActivity != null) {
                    BluetoothActivity.bluetoothActivity.finish();
                }
                // The reading is posted as a string map on the default EventBus, with type fixed
                // to 0, before this screen closes.
                HashMap<String, String> map = new HashMap<>();
                map.put("dateString", dateTextView.getText().toString());
                map.put("dia", dia);
                map.put("sys", sys);
                map.put("pul", pul);
                map.put("deviceName", deviceName);
                map.put("deviceMac", deviceMac);
                map.put("type", "0");
                EventBus.getDefault().post(map);
                finish();
                break;
        }
    }
}
