/*
 * Runs a lung-function test screen. A tap on the scan label does one of three things: it sends the
 * user to profile entry, starts Bluetooth discovery, or starts a test on the connected device.
 * Device-manager and device callbacks only store values in fields and post runnables to Handlers,
 * and those runnables update the views. Discovery connects on its own to the first device found.
 * Each finished blow fills one of three result slots, and after the third the combined values go
 * to WebService.postSmartone. The upload receives handlerAnimation, whose 0x3E9 branch resets the
 * screen and the static counter num for a new round.
 */
package cn.com.calrezo.patient.yanhuatalk.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.activity.login.InformationSexActivity;
import cn.com.calrezo.patient.yanhuatalk.domain.SpinnerList;
import cn.com.calrezo.patient.yanhuatalk.service.WebService;
import cn.com.calrezo.patient.yanhuatalk.utils.CommonUtils;
import cn.com.calrezo.patient.yanhuatalk.utils.SPUtil;

import com.zalsaren.smartonesdk.Device;
import com.zalsaren.smartonesdk.DeviceCallback;
import com.zalsaren.smartonesdk.DeviceInfo;
import com.zalsaren.smartonesdk.DeviceManager;
import com.zalsaren.smartonesdk.DeviceManagerCallback;
import com.zalsaren.smartonesdk.Patient;
import com.zalsaren.smartonesdk.Results;
import com.lanmerel.patient.smartone.MainSlidingActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Several views and the blow counter num are static, so every instance of the fragment shares them
 * and they outlive the layout they were found in. update() and the result runnable reach the views
 * through these statics.
 */
public class OneFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private View view;
    private ImageView wave1;
    private ImageView wave2;
    private ImageView wave3;
    private AnimationSet aniSet;
    private AnimationSet aniSet2;
    private AnimationSet aniSet3;
    private TextView startScanTextView;
    private ListView listView;
    private TextView tvInfo;
    static TextView typeTextView, lTextView;
    /**
     * Delay in milliseconds between the starts of the waves: wave2 starts 800 ms after wave1, and
     * wave3 starts 1600 ms after it.
     */
    private static final int ANIMATIONEACHOFFSET = 800;
    static ImageView shapeImage, shape2Image, shape3Image;
    static RelativeLayout connectLayout;
    static LinearLayout testLayout;
    private ProgressDialog dialogConnection;

    @Override
    protected int layoutId() {
        return R.layout.fragment_one;
    }

    @Override
    protected void getBundleData() {

    }

    @Override
    protected void findViewById(View v) {
        view = v;
        wave1 = (ImageView) v.findViewById(R.id.wave1);
        wave2 = (ImageView) v.findViewById(R.id.wave2);
        wave3 = (ImageView) v.findViewById(R.id.wave3);
        shapeImage = (ImageView) v.findViewById(R.id.image_shape);
        shape2Image = (ImageView) v.findViewById(R.id.image_shape1);
        shape3Image = (ImageView) v.findViewById(R.id.image_shape2);
        startScanTextView = (TextView) v.findViewById(R.id.tv_startScan);
        typeTextView = (TextView) v.findViewById(R.id.tv_type);
        lTextView = (TextView) v.findViewById(R.id.tv_l);
        listView = (ListView) v.findViewById(R.id.listView);
        tvInfo = (TextView) v.findViewById(R.id.tvInfo);
        connectLayout = (RelativeLayout) v.findViewById(R.id.layout_connect);
        testLayout = (LinearLayout) v.findViewById(R.id.layout_text);

        // Each wave gets its own AnimationSet so the three can run out of phase. update() runs
        // last because it needs testLayout and the two text views found above.
        aniSet = getNewAnimationSet();
        aniSet2 = getNewAnimationSet();
        aniSet3 = getNewAnimationSet();
        update();
    }

    @Override
    protected void initViewData() {
        // The manager callback reports discovery, connection and Bluetooth problems, so it is
        // registered before onClick can call startDiscovery or connect.
        deviceManager = DeviceManager.getInstance(getActivity());
        deviceManager.setDeviceManagerCallback(deviceManagerCallback);
        // Holds the discovered devices. The adapter is cleared before each discovery, so item 0 is
        // the first device found in the current scan.
        deviceInfoArray = new ArrayAdapter<DeviceInfo>(getActivity(), R.layout.list_item);
        listView.setAdapter(deviceInfoArray);
    }

    @Override
    protected void listener() {
        listView.setOnItemClickListener(this);
        startScanTextView.setOnClickListener(this);
        startScanTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A missing gender, birthday, height or weight sends the user to profile entry first.
        // initPatient needs all four to build the Patient that the flow and result callbacks use.
        if (WebService.getCurrentUser().getGender() == null ||
                WebService.getCurrentUser().getBirthday() == null ||
                WebService.getCurrentUser().getHeight() == null ||
                WebService.getCurrentUser().getWeight() == null) {
            Intent intent = new Intent(getActivity(), InformationSexActivity.class);
            startActivity(intent);
            return;
        }
        switch (v.getId()) {
            case R.id.tv_startScan:
                if (WebService.getCurrentUser().getGender() == null ||
                        WebService.getCurrentUser().getBirthday() == null ||
                        WebService.getCurrentUser().getHeight() == null ||
                        WebService.getCurrentUser().getWeight() == null) {

                    Intent intent = new Intent(getActivity(), InformationSexActivity.class);
                    startActivity(intent);
                    break;
                } else {
                    // The label shows the start-test text only after runUpdateInfo has seen a
                    // connection. With that label and a live device a test starts; if currDevice
                    // has since become null, discovery restarts instead.
                    if (startScanTextView.getText().toString().equals("开始测试")) {
                        // Swaps the connect panel for the test panel with the three blow markers;
                        // the 0x3E9 branch of handlerAnimation swaps them back.
                        connectLayout.setVisibility(View.GONE);
                        testLayout.setVisibility(View.VISIBLE);
                        if (currDevice != null) {
                            info = "Start Test " + currDevice.getDeviceInfo().toString();
                            handleUpdateInfo.post(runUpdateInfo);
                            currDevice.startTest(getActivity().getApplicationContext());
                        } else {
                            info = "正在搜索...请稍后";
                            handleUpdateInfo.post(runUpdateInfo);
                            deviceInfoArray.clear();
                            deviceManager.startDiscovery(getActivity());
                        }
                    } else {
                        info = "正在搜索...请稍后";
                        handleUpdateInfo.post(runUpdateInfo);
                        deviceInfoArray.clear();
                        deviceManager.startDiscovery(getActivity());
                    }
                }
                break;
        }
    }

    /**
     * Connection state shared by the manager callbacks and the posted runnables. currDevice is
     * null until deviceConnected, and again after a disconnect, a failure or onDestroyView.
     */
    DeviceManager deviceManager;
    ArrayAdapter<DeviceInfo> deviceInfoArray;
    DeviceInfo discoveredDeviceInfo;
    Device currDevice;
    String info = "";
    String infoDisconnect = "";


    /**
     * Handler() binds to the looper of the thread that builds the fragment, and the callbacks post
     * here instead of touching views directly.
     */
    Handler handleUpdateInfo = new Handler();
    Runnable runUpdateInfo = new Runnable() {
        @Override
        public void run() {
            // Only two info values change the screen: the connection marker sets the start-test
            // label and stops the waves, and the searching text starts them. Any other message
            // only scrolls tvInfo back to the top.
            if (info.equals("devConnected")) {
                if (currDevice != null && currDevice.getDeviceInfo() != null) {
                    startScanTextView.setText("开始测试");
                    tvInfo.setText("连接成功");
                    cancalWaveAnimation();
                }
            } else if (info.equals("正在搜索...请稍后")) {
                showWaveAnimation();
            }
            tvInfo.scrollTo(0, 0);
        }

    };

    /**
     * Connects by hand to a device picked from the list. info is set before the post so
     * runUpdateInfo reads the new value.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        info = "Connecting " + deviceInfoArray.getItem(position).toString();
        handleUpdateInfo.post(runUpdateInfo);
        deviceManager.connect(getActivity().getApplicationContext(), deviceInfoArray.getItem(position));
    }

    DeviceManagerCallback deviceManagerCallback = new DeviceManagerCallback() {
        public void deviceDiscovered(DeviceInfo device) {
            // Keeps only the latest device; runUpdateListScan adds it to the adapter and connects.
            discoveredDeviceInfo = device;
            handleUpdateListScan.post(runUpdateListScan);
        }

        public void deviceConnected(Device device) {
            // The device callback is attached only here, so flow, stop and result events come from
            // a connected device.
            currDevice = device;
            currDevice.setDeviceCallback(deviceCallback);
            info = "devConnected";
            handleUpdateInfo.post(runUpdateInfo);
            if (dialogConnection != null) {
                dialogConnection.dismiss();
            }
        }

        public void deviceDisconnected(Device device) {
            infoDisconnect = "Disconnected \n" + device.getDeviceInfo().toString();
            currDevice = null;
            handleUpdateInfo.post(runUpdateInfo);
        }

        public void deviceConnectionFailed(DeviceInfo deviceInfo) {
            currDevice = null;
            infoDisconnect = deviceInfo.toString() + " Connection Fail";
            handleUpdateInfo.post(runUpdateInfo);
            if (dialogConnection != null) {
                dialogConnection.dismiss();
            }
        }

        public void bluetoothLowEnergieIsNotSupported() {
            infoDisconnect = "Bluetooth Low Energie Is Not Supported";
            handleUpdateInfo.post(runUpdateInfo);
            if (dialogConnection != null) {
                dialogConnection.dismiss();
            }
        }

        public void bluetoothIsPoweredOFF() {
            infoDisconnect = "Bluetooth Is Powered OFF";
            handleUpdateInfo.post(runUpdateInfo);
            if (dialogConnection != null) {
                dialogConnection.dismiss();
            }
            // After reporting the problem and closing any open dialog, asks the manager to switch
            // Bluetooth on.
            deviceManager.turnOnBluetooth(getActivity());
        }

        public void accessCoarseLocationPermissionRequired() {
            infoDisconnect = "Access Coarse Location Permission Required";
            handleUpdateInfo.post(runUpdateInfo);
            // Unlike the other problem branches, this one does not dismiss the connection dialog
            // before requesting the permission.
            deviceManager.requestCoarseLocationPermission(getActivity(), 1);
        }
    };

    Handler handleUpdateListScan = new Handler();
    Runnable runUpdateListScan = new Runnable() {
        @Override
        public void run() {
            tvInfo.setText("搜寻成功");
            tvInfo.setText("正在连接..");
            // Adding the device and then connecting to item 0 means the first device found in this
            // scan is the one connected, even when more are found later.
            deviceInfoArray.add(discoveredDeviceInfo);
            handleUpdateInfo.post(runUpdateInfo);
            deviceManager.connect(getActivity().getApplicationContext(), deviceInfoArray.getItem(0));
        }
    };

    Handler handleUpdateTest = new Handler();
    Runnable runUpdateTest = new Runnable() {
        @Override
        public void run() {
            // The two bars are scaled vertically by the fractions computed by Patient; the stop,
            // restart and result callbacks set both to 1f, which restores full height.
            view.findViewById(R.id.imageView).setScaleY(predictedPercentageOfTarget);
            view.findViewById(R.id.imageView2).setScaleY(actualPercentageOfTarget);
        }

    };

    Float predictedPercentageOfTarget;
    Float actualPercentageOfTarget;
    Patient patient;
    /**
     * Slots 1 to 3 hold one blow each, and slot 4 always holds the latest blow for display.
     */
    double resultPEF, resultPEF2, resultPEF3, resultPEF4;
    double resultFEV, resultFEV2, resultFEV3, resultFEV4;
    /**
     * Counts the results already handled; runUpdateResult increments it and the 0x3E9 branch
     * resets it to 0.
     */
    static int num;
    int qualityMsgCode;
    DeviceCallback deviceCallback = new DeviceCallback() {
        public void flowUpdated(Device device, float flow, int volume, boolean isBlowing) {
            // patient must already exist, which needs initPatient to have run with a complete
            // profile.
            predictedPercentageOfTarget = patient.predictedPercentageOfTargetWithFlow(flow, volume, isBlowing);
            actualPercentageOfTarget = patient.actualPercentageOfTargetWithFlow(flow, volume, isBlowing);
            handleUpdateTest.post(runUpdateTest);
        }

        public void testRestarted(Device device) {
            predictedPercentageOfTarget = 1f;
            actualPercentageOfTarget = 1f;
            handleUpdateTest.post(runUpdateTest);

        }

        public void testStopped(Device device) {
            predictedPercentageOfTarget = 1f;
            actualPercentageOfTarget = 1f;
            handleUpdateTest.post(runUpdateTest);
            info = "Test Stopped " + device.getDeviceInfo().toString();
            handleUpdateInfo.post(runUpdateInfo);
        }

        public void resultsUpdated(Results results) {
            predictedPercentageOfTarget = 1f;
            actualPercentageOfTarget = 1f;
            handleUpdateTest.post(runUpdateTest);

            // num picks the slot: 0 fills slot 1, 1 fills slot 2, and any later value fills slot
            // 3.
            if (num == 0) {
                // Peak flow arrives in centilitres per second, and times 60 over 100 gives litres
                // per minute. For example, 500 cL/s gives 30000 / 100 = 300 L/min.
                resultPEF = results.getPef_cLs() * 60 / 100;
                // FEV1 in centilitres divided by 100f gives litres; for example, 250 cL gives 2.5
                // L.
                resultFEV = results.getFev1_cL() / 100f;
            } else if (num == 1) {
                resultPEF2 = results.getPef_cLs() * 60 / 100;
                resultFEV2 = results.getFev1_cL() / 100f;
            } else {
                resultPEF3 = results.getPef_cLs() * 60 / 100;
                resultFEV3 = results.getFev1_cL() / 100f;
            }

            resultPEF4 = results.getPef_cLs() * 60 / 100;
            resultFEV4 = results.getFev1_cL() / 100f;

            // runUpdateResult turns this code into a message; any code outside 0 to 5 leaves the
            // message empty.
            qualityMsgCode = patient.getQualityMessage(results);
            handleUpdateResult.post(runUpdateResult);
        }
    };

    Handler handleUpdateResult = new Handler();
    Runnable runUpdateResult = new Runnable() {
        @Override
        public void run() {
            // num is incremented before the checks below, so the first result sees num 1 and fills
            // the first marker.
            num++;
            String qualityMsgString = "";
            switch (qualityMsgCode) {
                case 0:
                    qualityMsgString = "不要犹豫";
                    break;
                case 1:
                    qualityMsgString = "不要太慢";
                    break;
                case 2:
                    qualityMsgString = "不要太早";
                    break;
                case 3:
                    qualityMsgString = "避免咳嗽";
                    break;
                case 4:
                    qualityMsgString = "吹的很好";
                    break;
                case 5:
                    qualityMsgString = "吹的不错";
                    break;
            }
            // The stored test type decides whether the PEF or the FEV1 of the latest blow is
            // shown, with two decimals. PEF is the default when nothing is stored.
            if (SPUtil.get(SpinnerList.PATIENT_CHECK, "PEF", getActivity()).toString().equals("PEF")) {
                ((TextView) view.findViewById(R.id.tvResult)).setText("" + String.format("%.2f", resultPEF4));
            } else {
                ((TextView) view.findViewById(R.id.tvResult)).setText("" + String.format("%.2f", resultFEV4));
            }
            ((TextView) view.findViewById(R.id.tvQualityMsg)).setText(qualityMsgString);
            // After the second blow, slot 1 is replaced by SpinnerList.result of slots 1 and 2.
            // After the third, that value is combined with slot 3 and postAdd uploads it. A fourth
            // result writes slot 3, raises num to 4 and matches no branch here.
            if (num == 1) {
                shapeImage.setImageResource(R.drawable.shape_which);
            } else if (num == 2) {
                shape2Image.setImageResource(R.drawable.shape_which);
                resultPEF = SpinnerList.result(resultPEF, resultPEF2);
                resultFEV = SpinnerList.result(resultFEV, resultFEV2);
            } else if (num == 3) {
                resultPEF = SpinnerList.result(resultPEF, resultPEF3);
                resultFEV = SpinnerList.result(resultFEV, resultFEV3);
                postAdd();
                shape3Image.setImageResource(R.drawable.shape_which);
            }
        }
    };

    private AnimationSet getNewAnimationSet() {
        // Each set scales from 1 to 2.3 around the view centre while fading from 1 to 0.1. The
        // set's 2400 ms duration is pushed down to both children, and both repeat without end
        // until cancalWaveAnimation clears them.
        AnimationSet as = new AnimationSet(true);
        ScaleAnimation sa = new ScaleAnimation(1.0f, 2.3f, 1.0f, 2.3f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f); // 收放
        sa.setDuration(2400);
        sa.setRepeatCount(Animation.INFINITE);
        AlphaAnimation aniAlp = new AlphaAnimation(1.0f, 0.1f); // 渐隐
        aniAlp.setRepeatCount(Animation.INFINITE);
        as.setDuration(2400);
        as.addAnimation(sa);
        as.addAnimation(aniAlp);
        return as;
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    public void onStop() {
        super.onStop();
    }

    public void onDestroyView() {
        // Releases the connection and stops scanning before the view is torn down. currDevice is
        // cleared, so a later tap starts discovery rather than a test.
        deviceManager.disconnect();
        currDevice = null;
        deviceManager.stopDiscovery();
        super.onDestroyView();
    }

    private Handler handlerAnimation = new Handler() {
        public void handleMessage(Message msg) {
            // 0x222 and 0x333 are the delayed messages from showWaveAnimation that start the later
            // waves. This handler is also passed to WebService.postSmartone in postAdd.
            if (msg.what == 0x222) {
                wave2.startAnimation(aniSet2);
            } else if (msg.what == 0x333) {
                wave3.startAnimation(aniSet3);
            } else if (msg.what == 0x3E9) {
                dialogConnection.dismiss();
                // Casts the host to MainSlidingActivity and clicks its twoLayout.
                MainSlidingActivity activity = (MainSlidingActivity) getActivity();
                // Null once the user has left the screen; the reset below still runs.
                if (activity != null) {
                    activity.twoLayout.performClick();
                }
                if (testLayout.getVisibility() == View.VISIBLE) {
                    testLayout.setVisibility(View.GONE);
                    connectLayout.setVisibility(View.VISIBLE);
                    // Sets num back to 0 so the next three blows fill slots 1 to 3 again, and
                    // clears the three markers.
                    num = 0;
                    shapeImage.setImageResource(R.drawable.shape_bg);
                    shape2Image.setImageResource(R.drawable.shape_bg);
                    shape3Image.setImageResource(R.drawable.shape_bg);
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 触发
     */
    private void showWaveAnimation() {
        // wave1 starts at once, and the other two start through delayed messages to
        // handlerAnimation.
        wave1.startAnimation(aniSet);
        handlerAnimation.sendEmptyMessageDelayed(0x222, ANIMATIONEACHOFFSET);
        handlerAnimation.sendEmptyMessageDelayed(0x333, 2 * ANIMATIONEACHOFFSET);
    }

    /**
     * 关闭
     */
    private void cancalWaveAnimation() {
        // wave1 is null until findViewById has run. The sets are reset so the next start begins
        // from the first frame.
        if (wave1 != null) {
            wave1.clearAnimation();
            wave2.clearAnimation();
            wave3.clearAnimation();
            aniSet.reset();
            aniSet2.reset();
            aniSet3.reset();
        }
    }

    public void update() {
        // testLayout is static and set in findViewById; before that runs, the labels are left
        // alone.
        if (testLayout != null) {
            if (SPUtil.get(SpinnerList.PATIENT_CHECK, "PEF", app).toString().equals("PEF")) {
                typeTextView.setText("PEF测试");
                lTextView.setText("L/m");
            } else {
                lTextView.setText("L");
                typeTextView.setText("FEV1测试");
            }
        }
    }

    @Override
    public void onResume() {
        // Patient is rebuilt on each resume, so a profile completed on the profile screen is used
        // when the user comes back.
        initPatient();
        super.onResume();
    }

    public void initPatient(){
        if (WebService.getCurrentUser() != null) {
            if (WebService.getCurrentUser().getGender() != null &&
                    WebService.getCurrentUser().getBirthday() != null &&
                    WebService.getCurrentUser().getHeight() != null &&
                    WebService.getCurrentUser().getWeight() != null) {
                int gender;
                // A gender string equal to 男 maps to 0, and any other value maps to 1.
                if (WebService.getCurrentUser().getGender().equals("男")) {
                    gender = 0;
                } else {
                    gender = 1;
                }
                Date date = null;
                try {
                    // On a parse failure the stack trace is printed, and date stays null and is
                    // passed to Patient as it is.
                    date = CommonUtils.stringToDate(WebService.getCurrentUser().getBirthday(), "yyyy-MM-dd");
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Height and weight strings go through Float.valueOf, which throws
                // NumberFormatException on non-numeric text.
                patient = new com.zalsaren.smartonesdk.Patient(date,
                        Float.valueOf(WebService.getCurrentUser().getHeight()),
                        Float.valueOf(WebService.getCurrentUser().getWeight()),
                        gender, 18);
            }
        }
    }

    private void postAdd() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // The dialog is kept in a field so the connection callbacks and the 0x3E9 branch can
        // dismiss it.
        dialogConnection = new ProgressDialog(getActivity());
        dialogConnection.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialogConnection.setCancelable(true);
        dialogConnection.setMessage("正在上传");
        dialogConnection.show();
        // PEF is sent as the full double text, while both FEV1 values use two decimals; the
        // timestamp is the current minute.
        WebService.postSmartone(
                String.valueOf(resultPEF),
                String.valueOf(patient.getPefPredicted_Lm()),
                String.format("%.2f", resultFEV),
                String.format("%.2f", patient.getFev1Predicted_L()),
                sdf.format(new Date()),
                getActivity(), handlerAnimation);
    }

    public void onDestroy() {
        super.onDestroy();
    }

}
