/*
 * Runs a single blood-glucose reading over Bluetooth, with each step chosen by the last device
 * event received. KOGMethodsOnclick stores the event name in type and its values in map.
 * runUpdateInfo then redraws the screen from that pair on the main thread, and each tap on the
 * scan button picks its action from the same pair. While scanning, three pulsing waves start 800
 * ms apart, and the next event of any kind stops them. A tap after a result posts the map on the
 * default EventBus and closes the screen.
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

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class BloodGlucoseActivity extends BaseActivity implements View.OnClickListener, KOGMethods.KOGMethodsListener {
    private ImageView backImageView;
    private ImageView wave1, wave2, wave3;
    private ImageView imageView;

    private TextView infoTextView;
    private TextView startScanTextView;
    private TextView titleTextView;

    private AnimationSet aniSet, aniSet2, aniSet3;
    /**
     * Delay in milliseconds between wave starts. Three times this, 2400 ms, is one pulse cycle, so
     * waves starting at 0, 800 and 1600 ms sit a third of a cycle apart.
     */
    private static final int ANIMATIONEACHOFFSET = 800;

    /**
     * Name of the last device event. It stays empty until the first callback, and while it is
     * empty a tap starts the first scan.
     */
    private String type = "";
    /**
     * Values from the last callback that carried a map. A callback with a null map keeps the
     * earlier one, so a key such as value can outlive its event.
     */
    private Map<String, String> map = new HashMap<String, String>();
    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        infoTextView = (TextView) findViewById(R.id.tvInfo);
        startScanTextView = (TextView) findViewById(R.id.tv_startScan);
        titleTextView = (TextView) findViewById(R.id.tv_title);
        wave1 = (ImageView) findViewById(R.id.wave1);
        wave2 = (ImageView) findViewById(R.id.wave2);
        wave3 = (ImageView) findViewById(R.id.wave3);
        backImageView = (ImageView) findViewById(R.id.iv_back);
        imageView = (ImageView) findViewById(R.id.imageView);
        aniSet = getNewAnimationSet();
        aniSet2 = getNewAnimationSet();
        aniSet3 = getNewAnimationSet();
    }

    private void initListener() {
        // Makes this activity the listener whose KOGMethodsOnclick receives the device events.
        KOGMethods.setDialogClickLisenter(this);
        backImageView.setOnClickListener(this);
        startScanTextView.setOnClickListener(this);
    }

    private void initData() {
        infoTextView.setText("请打开您的监测设备...");
        backImageView.setImageResource(R.drawable.back_word);
        titleTextView.setText("血糖测试");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_startScan:
                // With Bluetooth off, the tap only asks the user to turn it on and leaves the
                // switch. No scan starts, so the user has to tap again afterwards.
                if (!mBluetoothAdapter.isEnabled()) {
                    Intent requestBluetoothOn = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(requestBluetoothOn, 1313);
                    break;
                }
                // Each tap is dispatched on the last event received. The initial state, a
                // disconnect and an error restart the scan with the wave animation.
                if (type.equals("")) {
                    startScanTextView.setText("正在搜寻");
                    showWaveAnimation();
                    KOGMethods.startBleManager(this);
                } else if (type.equals("DISCOVER_BT_DEVICE")) {
                    Toast.makeText(getApplicationContext(), "正在连接...请稍后", Toast.LENGTH_SHORT).show();
                } else if (type.equals("CONNECTED_BT_DEVICE")) {
                    // connected: waiting for the device to send a result
                } else if (type.equals("RESULT_BT_DEVICE")) {
                    // Adds type 1 to the stored map, which is the same object the last callback
                    // handed over, then posts that map before closing.
                    map.put("type", "1");
                    EventBus.getDefault().post(map);
                    finish();
                } else if (type.equals("DISCONNECT_BT_DEVICE") || type.equals("ERROR_BT_DEVICE")) {
                    startScanTextView.setText("正在搜寻");
                    showWaveAnimation();
                    KOGMethods.startBleManager(this);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so runnables posted here run
     * on that thread.
     */
    Handler handleUpdateInfo = new Handler();

    Runnable runUpdateInfo = new Runnable() {
        @Override
        public void run() {
            // Any event ends the search waves, including the discover event, which changes nothing
            // else on screen.
            cancelWaveAnimation();
            if (type.equals("DISCOVER_BT_DEVICE")) {
                // device found: nothing shown until it is connected
            } else if (type.equals("CONNECTED_BT_DEVICE")) {
                infoTextView.setText("请插入试纸，采取样血...");
                startScanTextView.setText("已连接");
                imageView.setImageResource(R.drawable.icon_next_blood);
            } else if (type.equals("RESULT_BT_DEVICE")) {
                startScanTextView.setText("完成");
                infoTextView.setText("血糖值：" + map.get("value"));
            } else if (type.equals("DISCONNECT_BT_DEVICE")) {
                startScanTextView.setText("重新搜索");
                imageView.setImageResource(R.drawable.icon_blood);
                infoTextView.setText("请打开您的监测设备...");
            } else if (type.equals("ERROR_BT_DEVICE")) {
                startScanTextView.setText("重新测量");
                // The error text comes from the device map. A missing key gives null, which the
                // TextView shows as empty.
                infoTextView.setText(map.get("deviceStatusDescription"));
            }
        }
    };

    private Handler handlerAnimation = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 546 and 819 only tell the second and third waves apart, and they must match the
            // values sent in showWaveAnimation.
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
        // The redraw is posted rather than run here, so all view changes happen on the handler's
        // thread.
        if (map != null) this.map = map;
        handleUpdateInfo.post(runUpdateInfo);
    }

    private void showWaveAnimation() {
        wave1.startAnimation(aniSet);
        // Example: with the 800 ms offset, wave2 starts 800 ms and wave3 1600 ms after wave1.
        handlerAnimation.sendEmptyMessageDelayed(546, ANIMATIONEACHOFFSET);
        handlerAnimation.sendEmptyMessageDelayed(819, ANIMATIONEACHOFFSET * 2);
    }

    private AnimationSet getNewAnimationSet() {
        AnimationSet as = new AnimationSet(true);
        // Grows from 1x to 2x around the view's centre while fading from full alpha to 0.1. Both
        // repeat forever, so only clearAnimation stops them.
        ScaleAnimation sa = new ScaleAnimation(1.0f, 2.0f, 1.0f, 2.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        sa.setDuration(ANIMATIONEACHOFFSET * 3);
        sa.setRepeatCount(Animation.INFINITE);
        AlphaAnimation aniAlp = new AlphaAnimation(1.0f, 0.1f);
        aniAlp.setRepeatCount(Animation.INFINITE);
        // A duration set on the AnimationSet is applied to both children, so the fade shares the
        // 2400 ms of the scale.
        as.setDuration(ANIMATIONEACHOFFSET * 3);
        as.addAnimation(sa);
        as.addAnimation(aniAlp);
        return as;
    }

    private void cancelWaveAnimation() {
        // Checking wave1 stands for all three views and sets, because initView assigns them
        // together.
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
        KOGMethods.removeDeviceBle(this);
        cancelWaveAnimation();
        Runtime.getRuntime().gc();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1313 must match the request code sent from onClick. Only RESULT_OK leads to
        // enable().
        if (requestCode == 1313) {
            switch (resultCode) {
                case RESULT_OK:
                    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    // Turning the adapter on starts no scan. type is unchanged, so the next tap
                    // follows the usual dispatch.
                    mBluetoothAdapter.enable();
                    break;
            }
        }
    }
}
