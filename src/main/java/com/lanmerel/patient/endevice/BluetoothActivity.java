/*
 * Runs a blood-pressure measurement over Bluetooth, with each step chosen by the last device event
 * received. KOGMethodsOnclick stores the event name and its map. runUpdateInfo redraws labels,
 * button colour and the picture from them on the main thread, and onClick uses the same pair to
 * scan, start a test or stop one. A result opens BluetoothDetailActivity with the readings, and
 * the header's right button opens the glucose screen. onDestroy detaches from KOGMethods and also
 * calls des().
 */
package com.lanmerel.patient.endevice;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.activity.BaseActivity;

import java.util.HashMap;
import java.util.Map;

public class BluetoothActivity extends BaseActivity implements View.OnClickListener, KOGMethods.KOGMethodsListener {
    private ImageView backImageView;
    private ImageView rightImageView;
    private ImageView wave1, wave2, wave3;
    private ImageView imageView;

    private TextView infoTextView;
    private TextView startScanTextView;
    private TextView valuesTextView;
    private TextView titleTextView;

    private AnimationSet aniSet, aniSet2, aniSet3;
    /**
     * Delay in milliseconds between wave starts. 800 gives starts at 0, 800 and 1600 ms within a
     * 2400 ms pulse.
     */
    private static final int ANIMATIONEACHOFFSET = 800;

    /**
     * Name of the last device event. It is empty before any callback, and in that state a tap
     * starts the first scan.
     */
    private String type = "";
    /**
     * Values from the last callback with a non-null map. sys, dia, pul and deviceStatusDescription
     * are read from whichever map came last.
     */
    private Map<String, String> map = new HashMap<String, String>();
    /**
     * Set to each new instance in onCreate, so it names the most recently created screen.
     */
    public static BluetoothActivity bluetoothActivity;
    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth);
        bluetoothActivity = this;
        initView();
        initData();
        initListener();
    }

    private void initView() {
        infoTextView = (TextView) findViewById(R.id.tvInfo);
        startScanTextView = (TextView) findViewById(R.id.tv_startScan);
        titleTextView = (TextView) findViewById(R.id.tv_title);
        valuesTextView = (TextView) findViewById(R.id.tv_values);
        imageView = (ImageView) findViewById(R.id.imageView);
        wave1 = (ImageView) findViewById(R.id.wave1);
        wave2 = (ImageView) findViewById(R.id.wave2);
        wave3 = (ImageView) findViewById(R.id.wave3);
        backImageView = (ImageView) findViewById(R.id.iv_back);
        rightImageView = (ImageView) findViewById(R.id.iv_right);
        aniSet = getNewAnimationSet();
        aniSet2 = getNewAnimationSet();
        aniSet3 = getNewAnimationSet();
    }

    private void initListener() {
        KOGMethods.setDialogClickLisenter(this);
        backImageView.setOnClickListener(this);
        startScanTextView.setOnClickListener(this);
        rightImageView.setOnClickListener(this);
    }

    private void initData() {
        // The picture stays hidden until a connection event shows the sitting image.
        imageView.setVisibility(View.INVISIBLE);
        infoTextView.setText("请打开您的监测设备...");
        backImageView.setImageResource(R.drawable.back_word);
        titleTextView.setText("血压测试");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_right:
                // Opens the glucose screen, whose own initListener also passes itself to
                // KOGMethods.setDialogClickLisenter.
                startActivity(new Intent(BluetoothActivity.this, BloodGlucoseActivity.class));
                break;
            case R.id.tv_startScan:
                // With Bluetooth off, the tap only asks the user to turn it on, and the state
                // dispatch below is skipped.
                if (!mBluetoothAdapter.isEnabled()) {
                    Intent requestBluetoothOn = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(requestBluetoothOn, 1313);
                    break;
                }

                // The empty and disconnect states start a new scan. Connected, result and both
                // error states start a test, and receiving data stops the test in progress.
                if (type.equals("")) {
                    KOGMethods.startBleManager(this);
                    startScanTextView.setText("正在搜寻");
                    showWaveAnimation();
                } else if (type.equals("CONNECTED_BT_DEVICE")) {
                    KOGMethods.startTestBle();
                } else if (type.equals("DISCONNECT_BT_DEVICE")) {
                    KOGMethods.startBleManager(this);
                    startScanTextView.setText("正在搜寻");
                    showWaveAnimation();
                } else if (type.equals("RESULT_BT_DEVICE")) {
                    KOGMethods.startTestBle();
                } else if (type.equals("ERROR_BT_DEVICE")) {
                    KOGMethods.startTestBle();
                } else if (type.equals("RECEIVING_DATA_BT_DEVICE")) {
                    KOGMethods.stopTestBP();
                } else if (type.equals("ERROR_BT_DEVICE_STOP")) {
                    KOGMethods.startTestBle();
                } else {
                    // Reached for any other event name, such as DISCOVER_BT_DEVICE. A test starts
                    // only when the stored description equals the literal checked here, and
                    // otherwise the tap does nothing. The null test comes first so a map without
                    // the key does not throw.
                    if (map.get("deviceStatusDescription") != null && map.get("deviceStatusDescription").equals("连接成功"))
                        KOGMethods.startTestBle();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Bound to the main thread's looper because the activity is constructed there, so posted
     * redraws run on that thread.
     */
    Handler handleUpdateInfo = new Handler();
    Runnable runUpdateInfo = new Runnable() {
        @Override
        public void run() {
            // Every event stops the search waves, including names that match no branch below.
            cancelWaveAnimation();
            if (type.equals("DISCONNECT_BT_DEVICE")) {
                Toast.makeText(getApplicationContext(), "连接已断开", Toast.LENGTH_SHORT).show();
                infoTextView.setText("连接已断开...");
                valuesTextView.setVisibility(View.INVISIBLE);
                imageView.setVisibility(View.INVISIBLE);
                startScanTextView.setText("重新搜寻");
                startScanTextView.setBackgroundResource(R.drawable.shape_yellow);
            } else if (type.equals("RECEIVING_DATA_BT_DEVICE")) {
                infoTextView.setText("正在测量...");
                imageView.setVisibility(View.INVISIBLE);
                valuesTextView.setVisibility(View.VISIBLE);
                // value holds the in-progress reading shown while measuring. The red background
                // marks the button as the stop action.
                valuesTextView.setText(map.get("value"));
                startScanTextView.setText("停止测量");
                startScanTextView.setBackgroundResource(R.drawable.shape_red);
            } else if (type.equals("RESULT_BT_DEVICE")) {
                startScanTextView.setBackgroundResource(R.drawable.shape_yellow);
                startScanTextView.setText("重新测量");
                // A missing key appears as the text null, since string concatenation turns a null
                // value into "null".
                infoTextView.setText("收缩压(mmHg)：" + map.get("sys") + " 舒张压(mmHg)：" + map.get("dia") + " 心率(次/分)：" + map.get("pul"));
                // Every result event opens a new detail screen. A key missing from the map is put
                // as a null extra under that name.
                Intent intent = new Intent(BluetoothActivity.this, BluetoothDetailActivity.class);
                intent.putExtra("pul", map.get("pul"));
                intent.putExtra("dia", map.get("dia"));
                intent.putExtra("sys", map.get("sys"));
                intent.putExtra("deviceMac", map.get("deviceMac"));
                intent.putExtra("deviceName", map.get("deviceName"));
                startActivity(intent);
            } else if (type.equals("CONNECTED_BT_DEVICE")) {
                startScanTextView.setText("开始测量");
                valuesTextView.setVisibility(View.INVISIBLE);
                // Shows the device's own connection description. The next tap then starts a test
                // through startTestBle.
                infoTextView.setText(map.get("deviceStatusDescription"));
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.icon_sitting);
                startScanTextView.setBackgroundResource(R.drawable.shape_yellow);
            } else if (type.equals("ERROR_BT_DEVICE")) {
                startScanTextView.setText("重新测量");
                startScanTextView.setBackgroundResource(R.drawable.shape_yellow);
                infoTextView.setText(map.get("deviceStatusDescription"));
            } else if (type.equals("ERROR_BT_DEVICE_STOP")) {
                startScanTextView.setText("重新测量");
                startScanTextView.setBackgroundResource(R.drawable.shape_yellow);
                infoTextView.setText("测量已停止，测量失败");
            }
        }
    };

    private Handler handlerAnimation = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 546 and 819 only identify the second and third waves, and they must match
            // showWaveAnimation.
            if (msg.what == 546) {
                wave2.startAnimation(aniSet2);
            } else if (msg.what == 819) {
                wave3.startAnimation(aniSet3);
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void KOGMethodsOnclick(String type, Map<String, String> map) {
        this.type = type;
        // A null map leaves the previous values in place. Posting moves the redraw onto the
        // handler's thread.
        if (map != null) this.map = map;
        handleUpdateInfo.post(runUpdateInfo);
    }

    private void showWaveAnimation() {
        wave1.startAnimation(aniSet);
        // Example: wave2 starts at 800 ms and wave3 at 1600 ms after wave1, staggering the three
        // rings.
        handlerAnimation.sendEmptyMessageDelayed(546, ANIMATIONEACHOFFSET);
        handlerAnimation.sendEmptyMessageDelayed(819, ANIMATIONEACHOFFSET * 2);
    }

    private AnimationSet getNewAnimationSet() {
        AnimationSet as = new AnimationSet(true);
        // Grows from 1x to 2x around the centre while fading to 0.1 alpha. Both repeat forever
        // until clearAnimation.
        ScaleAnimation sa = new ScaleAnimation(1.0f, 2.0f, 1.0f, 2.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        sa.setDuration(ANIMATIONEACHOFFSET * 3);
        sa.setRepeatCount(Animation.INFINITE);
        AlphaAnimation aniAlp = new AlphaAnimation(1.0f, 0.1f);
        aniAlp.setRepeatCount(Animation.INFINITE);
        // The set's duration is applied to both children, so scale and fade each take 2400 ms.
        as.setDuration(ANIMATIONEACHOFFSET * 3);
        as.addAnimation(sa);
        as.addAnimation(aniAlp);
        return as;
    }

    private void cancelWaveAnimation() {
        // wave1 guards all three views and sets, which initView assigns together.
        if (wave1 != null) {
            wave1.clearAnimation();
            wave2.clearAnimation();
            wave3.clearAnimation();
            aniSet.reset();
            aniSet2.reset();
            aniSet3.reset();
        }
    }

    @Override
    protected void onDestroy() {
        // map starts as a HashMap and is replaced only by non-null maps, so this test always
        // passes and removeDeviceBle is called.
        if (map != null) KOGMethods.removeDeviceBle(this);
        cancelWaveAnimation();
        Runtime.getRuntime().gc();
        // Unlike the glucose screen, this one also calls KOGMethods.des() after detaching and
        // before the superclass teardown.
        KOGMethods.des();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1313 matches the request code sent from onClick. Only RESULT_OK calls enable().
        if (requestCode == 1313) {
            switch (resultCode) {
                case RESULT_OK:
                    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    // Enabling the adapter starts no scan. type is unchanged, so the user taps
                    // again to continue.
                    mBluetoothAdapter.enable();
                    Runtime.getRuntime().gc();
                    break;
            }
        }
    }


}
