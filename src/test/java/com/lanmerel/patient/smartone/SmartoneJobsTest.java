/*
 * Tests drive the app's respiratory-monitoring screens and the spirometer SDK inside Robolectric,
 * against a stub server and a Bluetooth spirometer built from the platform shadows. A login before
 * each test stores the current user that every screen reads. Server replies reach the shared
 * main-looper handler, and await hands them out one at a time. Screen tests build an activity,
 * click through it and idle the main looper until the expected views or chart data appear.
 * Spirometer tests pair the Spirometer fixture, which feeds checksummed 18-byte frames through the
 * GATT callback, with the SimulatedLink shadow, which orders services and spaces descriptor
 * writes.
 */
package com.lanmerel.patient.smartone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.calrezo.patient.yanhuatalk.DocTalkApplication;
import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.activity.SetActivity;
import cn.com.calrezo.patient.yanhuatalk.activity.login.InformationSexActivity;
import cn.com.calrezo.patient.yanhuatalk.domain.CurrentUser;
import cn.com.calrezo.patient.yanhuatalk.domain.SpinnerList;
import cn.com.calrezo.patient.yanhuatalk.fragment.OneFragment;
import cn.com.calrezo.patient.yanhuatalk.fragment.ThreeFragment;
import cn.com.calrezo.patient.yanhuatalk.fragment.TwoFragment;
import cn.com.calrezo.patient.yanhuatalk.service.WebService;
import cn.com.calrezo.patient.yanhuatalk.utils.AppUtils;
import cn.com.calrezo.patient.yanhuatalk.utils.SPUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.zalsaren.smartone.mirPredictedValues.ATSEthnicCorrection;
import com.zalsaren.smartone.mirPredictedValues.Predicted;
import com.zalsaren.smartonesdk.DeviceInfo;
import com.zalsaren.smartonesdk.DeviceManager;
import com.zalsaren.smartonesdk.DeviceManagerCallback;
import com.zalsaren.smartonesdk.Patient;
import com.zalsaren.smartonesdk.SpiroParameter;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import cn.com.calrezo.patient.yanhuatalk.widget.view.XListView;
import stubserver.StubServer;

/** The respiratory monitoring jobs, against the server replacement and a simulated spirometer. */
@RunWith(RobolectricTestRunner.class)
public class SmartoneJobsTest {
    /**
     * One server for the whole class: started before the first test and stopped after the last.
     * The history test replaces it with a new one on the same port.
     */
    private static StubServer server;
    /**
     * The latest reply delivered to handler. await takes it and clears it, so a second reply that
     * arrives before await is called overwrites the first.
     */
    private Message reply;
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The looper recycles msg once handleMessage returns, so a copy is kept instead of the
            // message itself.
            reply = Message.obtain(msg);
        }
    };

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Logs in as the data file's patient zhangmei (女, 1990-03-07, 162 cm, 55 kg) the way the app does. */
    @Before
    public void logIn() throws Exception {
        // The server outlives each test, so its results list is emptied first; every test then
        // sees only the results it uploads itself.
        server.list("smartone").clear();
        DocTalkApplication app = DocTalkApplication.getInstance();
        HashMap<String, String> params = new HashMap<>();
        params.put("identity", "patient");
        params.put("key", "zhangmei");
        params.put("password", AppUtils.md5("123456"));
        // The login reply comes with what 10 and an org.json object whose huanxinId becomes the
        // user name that getPersonInfo asks for.
        WebService.postLogin(null, app, params, handler);
        app.setUserName(((org.json.JSONObject) await(10).obj).getString("huanxinId"));
        WebService.getPersonInfo("patient", null, app, app.getUserName(), handler);
        // The person-info reply (what 170) becomes the CurrentUser that the screens read through
        // WebService.getCurrentUser(), so it must be set before any activity is built.
        WebService.setCurrentUser(JSON.parseObject(await(170).obj.toString(), CurrentUser.class));
    }

    /**
     * Each request must be followed by its own await: it idles until a reply has arrived, checks
     * that reply's what code, and then clears the slot so the next await waits for a new reply.
     */
    private Message await(int what) {
        idleUntil(() -> reply != null);
        assertNotNull("no reply", reply);
        assertEquals(what, reply.what);
        Message m = reply;
        reply = null;
        return m;
    }

    /** Idles the main looper (Volley replies land there) until the condition holds or 5 s pass. */
    private static void idleUntil(BooleanSupplier condition) {
        // At most 500 rounds of 10 ms, so about 5 s. The condition is checked before each sleep,
        // so one that already holds costs only the final idle.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        // This last idle runs whatever was posted since the last check, also when time ran out. A
        // timeout does not fail here; the caller's assertions do.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String minutesAgo(int minutes) {
        // The 60000L makes the product a long. Forty days is 57,600 minutes, and 57,600 × 60,000 =
        // 3,456,000,000 ms, which is past the int range. The format keeps minute precision, the
        // same as the app's measureTime.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() - minutes * 60000L));
    }

    /** Uploads one result through the app's own call, as OneFragment does after a test. */
    private void upload(String pef, String targetPEF, String fev1, String measureTime) {
        // The fourth value is always "3.10". The reply must carry what 0x3E9, or await fails.
        WebService.postSmartone(pef, targetPEF, fev1, "3.10", measureTime, DocTalkApplication.getInstance(), handler);
        await(0x3E9);
    }

    @Test
    public void chartLoadsEachPeriodFromTheServerAndShowsTheTappedReading() {
        String yesterday = minutesAgo(24 * 60);
        String fortyDaysAgo = minutesAgo(40 * 24 * 60);
        // Five results against a target of 400: one 40 days old, two about a day old, and two from
        // the last two minutes. Only the last two are expected on the day view.
        upload("350", "400", "3.00", fortyDaysAgo);
        upload("300", "400", "2.80", yesterday);
        upload("380", "400", "2.90", minutesAgo(24 * 60 - 1));
        upload("180", "400", "2.10", minutesAgo(2));
        String newest = minutesAgo(1);
        upload("330", "400", "2.95", newest);

        // setup() runs create, start and resume, and that is where the activity requests its data;
        // the chart stays empty until the reply lands.
        CharActivity chart = Robolectric.buildActivity(CharActivity.class).setup().get();
        LineChart lineChart = chart.findViewById(R.id.chart);
        TextView content = chart.findViewById(R.id.tv_content);
        TextView time = chart.findViewById(R.id.tv_time);
        idleUntil(() -> lineChart.getData() != null);
        assertEquals("PEF历史记录", ((TextView) chart.findViewById(R.id.tv_title)).getText().toString());
        // day: today's readings in measuring order; the newest is shown, coloured by its share of the target
        assertValues(lineChart.getData(), 180f, 330f);
        // Worked example: 330 of a 400 target is 82.5 %, above 80 %, hence the green background.
        assertEquals("330\n m/L", content.getText().toString());
        assertEquals(newest, time.getText().toString());
        assertEquals(R.drawable.shape_green_solid_8dp, shadowOf(content.getBackground()).getCreatedFromResId());

        // week: the best reading of each day
        chart.findViewById(R.id.radio_week).performClick();
        // The day view also had two points (180, 330). Waiting for the count alone could pass on
        // stale data, so the first value 380, the best reading of the older day, is awaited as
        // well.
        idleUntil(() -> lineChart.getData().getXValCount() == 2 && lineChart.getData().getDataSetByIndex(0).getEntryForIndex(0).getVal() == 380f);
        assertValues(lineChart.getData(), 380f, 330f);
        assertEquals("最近2条数据", lineChart.getData().getDataSetByIndex(0).getLabel());

        // year: the best reading of each month, the 40-day-old one included
        Set<String> months = new HashSet<>();
        // Keeping only the yyyy-MM prefix in a set merges readings from the same month. The
        // expected count is 2 or 3, depending on whether the 40-day-old reading and the recent
        // ones share a month.
        for (String t : new String[]{fortyDaysAgo, yesterday, newest}) months.add(t.substring(0, 7));
        chart.findViewById(R.id.radio_year).performClick();
        // 350 as the first point shows that the year reply, including the 40-day-old month, has
        // replaced the week data.
        idleUntil(() -> lineChart.getData().getDataSetByIndex(0).getEntryForIndex(0).getVal() == 350f);
        assertEquals(months.size(), lineChart.getData().getXValCount());
        assertEquals(350f, lineChart.getData().getDataSetByIndex(0).getEntryForIndex(0).getVal(), 0f);

        // tapping the first point shows that reading
        long now = SystemClock.uptimeMillis();
        // A down and an up at (0,0) at the same instant make a tap at the left edge, which selects
        // the first point.
        lineChart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        lineChart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals("350\n m/L", content.getText().toString());
        // The year view shows a reading's time as its month only, so the expected text is the
        // yyyy-MM prefix.
        assertEquals(fortyDaysAgo.substring(0, 7), time.getText().toString());
        // 350 of 400 is 87.5 %, again green.
        assertEquals(R.drawable.shape_green_solid_8dp, shadowOf(content.getBackground()).getCreatedFromResId());
    }

    /**
     * Values are compared exactly (delta 0) on data set 0, after the point count is checked
     * against the x values.
     */
    private static void assertValues(LineData data, float... values) {
        assertEquals(values.length, data.getXValCount());
        for (int i = 0; i < values.length; i++) {
            assertEquals(values[i], data.getDataSetByIndex(0).getEntryForIndex(i).getVal(), 0f);
        }
    }

    /** A patient whose birthday is exactly age years before today, so Patient's age is that whole number. */
    private static Patient patient(int age, float heightCm, int gender, int ethnicity) {
        // Calendar.add on YEAR keeps month and day, so today is exactly the birthday and the age
        // comes out as the whole number passed in.
        Calendar birth = Calendar.getInstance();
        birth.add(Calendar.YEAR, -age);
        // Weight is fixed at 60 kg; none of the checked equations here uses it.
        return new Patient(birth.getTime(), heightCm, 60f, gender, ethnicity);
    }

    /**
     * Predicted.getValue writes the predicted value into param, which is then read back. The code
     * selects the equation set and the parameter CODE selects FEV1 or FVC.
     */
    private static double predicted(int code, Patient p, int parameter) throws Exception {
        SpiroParameter param = new SpiroParameter();
        param.setCODE(parameter);
        Predicted.getValue(code, p, param);
        return param.getPredictedValue();
    }

    @Test
    public void predictedValuesOfTwoPatientsFollowThePublishedEquations() throws Exception {
        // GLI-2012 (Quanjer 2012): M = exp(a0 + a1 ln(height cm) + a2 ln(age) + ethnic term + Mspline(age)),
        // the Mspline values of the published lookup table at ages 40 and 30; PEF from ECCS 1993.
        Patient man = patient(40, 175f, Patient.GENDER_MALE, Patient.ETHNICITY_CAUCASIAN);
        // A tolerance of 0.005 L absorbs the rounding of the spline terms written here.
        assertEquals(Math.exp(-10.342 + 2.2196 * Math.log(175) + 0.0574 * Math.log(40) + 0.0721), man.getFev1Predicted_L(), 0.005);
        assertEquals(Math.exp(-11.2281 + 2.4135 * Math.log(175) + 0.0865 * Math.log(40) + 0.0641),
                predicted(18, man, SpiroParameter.PARAMETER_FVC), 0.005);
        // Worked: (6.14 × 1.75 − 0.043 × 40 + 0.15) × 60 = 9.175 × 60 = 550.5, and the int cast
        // keeps 550, which the getter must return exactly.
        assertEquals((int) ((6.14 * 1.75 - 0.043 * 40 + 0.15) * 60), man.getPefPredicted_Lm());
        // the same man as North East Asian (GLI ethnic term -0.0351)
        Patient asian = patient(40, 175f, Patient.GENDER_MALE, Patient.ETHNICITY_NORTH_EAST_ASIAN);
        assertEquals(Math.exp(-10.342 + 2.2196 * Math.log(175) + 0.0574 * Math.log(40) - 0.0351 + 0.0721), asian.getFev1Predicted_L(), 0.005);

        Patient woman = patient(30, 160f, Patient.GENDER_FEMALE, Patient.ETHNICITY_CAUCASIAN);
        assertEquals(Math.exp(-9.6987 + 2.1211 * Math.log(160) - 0.0270 * Math.log(30) + 0.1590), woman.getFev1Predicted_L(), 0.005);
        assertEquals(Math.exp(-10.403 + 2.2633 * Math.log(160) + 0.0234 * Math.log(30) + 0.1355),
                predicted(18, woman, SpiroParameter.PARAMETER_FVC), 0.005);
        // Worked: (5.50 × 1.60 − 0.030 × 30 − 1.11) × 60 = 6.79 × 60 = 407.4, truncated to 407.
        assertEquals((int) ((5.50 * 1.60 - 0.030 * 30 - 1.11) * 60), woman.getPefPredicted_Lm());

        // the older sets: Knudson 1983 (adult woman), ERS/ECCS 1993, and Zapletal 1987 for a child
        assertEquals(0.0332 * 160 - 0.0190 * 30 - 1.8210, predicted(1, woman, SpiroParameter.PARAMETER_FEV1), 1e-9);
        assertEquals(4.43 * 1.60 - 0.026 * 30 - 2.89, predicted(4, woman, SpiroParameter.PARAMETER_FVC), 1e-9);
        Patient child = patient(10, 140f, Patient.GENDER_MALE, Patient.ETHNICITY_CAUCASIAN);
        // The power formula's result is divided by 1000 before the comparison.
        assertEquals(Math.pow(10, -2.8652 + 2.8729 * Math.log10(140)) / 1000, predicted(4, child, SpiroParameter.PARAMETER_FEV1), 1e-9);

        // the ATS ethnic correction of FEV1 (groups 12: 0.85, 15: 0.88) and its reverse meet
        ATSEthnicCorrection ats = new ATSEthnicCorrection();
        SpiroParameter fev1 = new SpiroParameter();
        fev1.setCODE(SpiroParameter.PARAMETER_FEV1);
        fev1.setPredictedValue(3.0);
        for (int group : new int[]{12, 15}) {
            Patient p = patient(40, 175f, Patient.GENDER_MALE, group);
            // For each group the correction followed by its reverse must give back the 3.0 it
            // started from.
            assertEquals(3.0, ats.ethniGroupCorrectionELA(ats.ethniGroupCorrection(fev1, p), p), 1e-9);
        }
    }

    // ---- the monitoring screen (MainSlidingActivity) ----

    private static MainSlidingActivity openMonitoring() {
        // Each call builds a fresh activity that runs through resume and reads the user stored by
        // logIn.
        return Robolectric.buildActivity(MainSlidingActivity.class).setup().get();
    }

    private static <T extends Fragment> T fragment(MainSlidingActivity activity, Class<T> type) {
        // Returns the first attached fragment of the wanted class. If there is none, the test
        // fails with the class name.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    private static View page(MainSlidingActivity activity, Class<? extends Fragment> type) {
        return fragment(activity, type).getView();
    }

    private static String startedActivity(MainSlidingActivity activity) {
        // getNextStartedActivity removes the intent it returns, so two calls see two separate
        // starts, as in the incomplete-profile test.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void incompleteProfileOpensTheWizardAndTabOneStillOpens() {
        // a user who has not entered the height yet
        WebService.getCurrentUser().setHeight(null);
        MainSlidingActivity activity = openMonitoring();
        assertEquals(InformationSexActivity.class.getName(), startedActivity(activity));
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // With the wizard started, the pager still sits on item 2, and tapping tab one must still
        // move it to item 0.
        assertEquals(2, pager.getCurrentItem());
        activity.oneLayout.performClick();
        assertEquals(0, pager.getCurrentItem());
        // starting a test asks for the profile instead
        activity.findViewById(R.id.tv_startScan).performClick();
        assertEquals(InformationSexActivity.class.getName(), startedActivity(activity));
    }

    @Test
    @Config(shadows = SimulatedLink.class)
    public void spirometerTestUploadsTheBestOfThreeBlowsAndOpensTheHistory() {
        // The fixture is built before the activity so the adapter is enabled and the SDK's cached
        // manager is cleared before the SDK first uses Bluetooth.
        Spirometer spirometer = new Spirometer();
        MainSlidingActivity activity = openMonitoring();
        TextView start = activity.findViewById(R.id.tv_startScan);
        TextView info = activity.findViewById(R.id.tvInfo);
        start.performClick();
        // the SDK scans; the spirometer advertises, is listed and connected to
        shadowOf(spirometer.adapter).getSingleLeScanCallback().onLeScan(spirometer.device, -50, new byte[0]);
        idleUntil(() -> "开始测试".equals(start.getText().toString()));
        assertEquals("连接成功", info.getText().toString());
        assertEquals("Smartone 12345", ((TextView) ((ListView) page(activity, OneFragment.class).findViewById(R.id.listView))
                .getAdapter().getView(0, null, null)).getText().toString());

        start.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_text).getVisibility());
        // The second click must write this exact start frame, checksum included.
        assertArrayEquals(Spirometer.frame(0x09, 0xFF, 0xFF, 0x01, 0x01), shadowOf(spirometer.gatt).getLatestWrittenBytes());
        assertEquals("PEF测试", ((TextView) activity.findViewById(R.id.tv_type)).getText().toString());

        // flow samples move the incentive bar; a frame with a bad checksum is dropped
        spirometer.notify(Spirometer.frame(0x09, 0, 1, 0, 0, 200, 1, 44, 1, 144, 1, 44, 0, 200));
        idleUntil(() -> activity.findViewById(R.id.imageView2).getScaleY() != 1f);
        assertTrue(activity.findViewById(R.id.imageView2).getScaleY() != 1f);
        byte[] corrupt = Spirometer.result(900, 350, 0x20, 100, 80);
        // Raising byte 17 breaks the checksum, so the frame must be ignored and the result text
        // stays empty.
        corrupt[17]++;
        spirometer.notify(corrupt);
        TextView result = activity.findViewById(R.id.tvResult);
        TextView quality = activity.findViewById(R.id.tvQualityMsg);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", result.getText().toString());

        // three blows: PEF cL/s and FEV1 cL shown as L/min, with the quality message of each
        spirometer.notify(Spirometer.result(800, 300, 0x20, 100, 80));
        shadowOf(Looper.getMainLooper()).idle();
        // 800 cL/s is 8 L/s, × 60 = 480 L/min.
        assertEquals("480.00", result.getText().toString());
        assertEquals("吹的很好", quality.getText().toString());
        spirometer.notify(Spirometer.result(850, 320, 0x20, 100, 200));
        shadowOf(Looper.getMainLooper()).idle();
        // 850 cL/s gives 510 L/min. This blow also has FEV1 320 cL = 3.20 L, which makes it the
        // best of the three.
        assertEquals("510.00", result.getText().toString());
        assertEquals("不要太慢", quality.getText().toString());
        spirometer.notify(Spirometer.result(820, 310, 0x00, 100, 80));
        shadowOf(Looper.getMainLooper()).idle();
        // 820 cL/s gives 492, below 510, so this blow does not change what is uploaded.
        assertEquals("492.00", result.getText().toString());
        assertEquals("避免咳嗽", quality.getText().toString());

        // the best PEF and FEV1 are uploaded, then the history page opens and lists them
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // Both conditions are awaited: the switch to page 1 and the history row filled from the
        // server's reply.
        idleUntil(() -> pager.getCurrentItem() == 1 && rows(history(activity)) == 1);
        JSONObject stored = server.list("smartone").getJSONObject(0);
        assertEquals("510.0", stored.getString("pef"));
        assertEquals("3.20", stored.getString("fev1"));
        assertEquals("510.0\nL/m", rowText(history(activity), 0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_connect).getVisibility());
    }

    @Test
    @Config(shadows = SimulatedLink.class)
    public void sdkDropsLateScanResultsConnectsAndReportsAFailedSetupOnceAndDropsTheLink() {
        Spirometer spirometer = new Spirometer();
        Application app = RuntimeEnvironment.getApplication();
        // A copy-on-write list, because the callbacks can come from reader threads started by
        // SimulatedLink while the test reads the list.
        List<String> events = new CopyOnWriteArrayList<>();
        DeviceManager manager = DeviceManager.getInstance(app);
        // A dynamic proxy implements every callback by recording the method name and returning
        // null, which suits methods returning void.
        manager.setDeviceManagerCallback((DeviceManagerCallback) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{DeviceManagerCallback.class}, (proxy, method, args) -> {
                    events.add(method.getName());
                    return null;
                }));
        // a result already in flight when the scan stops is dropped
        manager.startDiscovery(app);
        BluetoothAdapter.LeScanCallback scan = shadowOf(spirometer.adapter).getSingleLeScanCallback();
        scan.onLeScan(spirometer.device, -50, new byte[0]);
        manager.stopDiscovery();
        // This result comes after stopDiscovery and must not add a second deviceDiscovered.
        scan.onLeScan(spirometer.device, -50, new byte[0]);
        assertEquals(1, Collections.frequency(events, "deviceDiscovered"));

        // In without descriptors: notifications cannot be enabled
        BluetoothGattDescriptor notificationSwitch = spirometer.in.getDescriptors().remove(0);
        DeviceInfo info = new DeviceInfo(Spirometer.ADDRESS, "Smartone", "4", "12345");
        manager.connect(app, info);
        idleUntil(() -> events.contains("deviceConnectionFailed"));
        // Idling 13 s of delayed tasks lets any retry or timeout report again; the count must
        // still be 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
        assertEquals(1, Collections.frequency(events, "deviceConnectionFailed"));
        assertFalse(shadowOf(spirometer.gatt).isConnected());

        // In with a user description besides its notification switch connects
        spirometer.in.getDescriptors().add(notificationSwitch);
        // A read-only user description descriptor is added next to the restored notification
        // switch.
        spirometer.in.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002901-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_READ));
        manager.connect(app, info);
        // Waits until the last event is no longer the earlier failure, then requires that it is
        // deviceConnected.
        idleUntil(() -> !events.get(events.size() - 1).equals("deviceConnectionFailed"));
        assertEquals("deviceConnected", events.get(events.size() - 1));

        // service discovery answered with a failure
        shadowOf(spirometer.device).setGattConnectionInterceptor(g -> {
            spirometer.gatt = g;
            new Handler(Looper.getMainLooper()).post(() -> shadowOf(g).notifyConnection(Spirometer.ADDRESS));
        });
        manager.connect(app, info);
        shadowOf(Looper.getMainLooper()).idle();
        // The GATT callback is called directly with GATT_FAILURE.
        shadowOf(spirometer.gatt).getGattCallback().onServicesDiscovered(spirometer.gatt, BluetoothGatt.GATT_FAILURE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
        // Two failures in all: the one from the missing descriptor and this one.
        assertEquals(2, Collections.frequency(events, "deviceConnectionFailed"));
        assertFalse(shadowOf(spirometer.gatt).isConnected());
    }

    /** Back closes the upload dialog, back again leaves the screen: the result still lands, and its reply finds no screen. */
    @Test
    @Config(shadows = SimulatedLink.class)
    public void leavingWhileTheResultUploadsKeepsIt() {
        Spirometer spirometer = new Spirometer();
        // The controller is kept so the test can pause, stop and destroy the screen itself.
        ActivityController<MainSlidingActivity> screen = Robolectric.buildActivity(MainSlidingActivity.class).setup();
        TextView start = screen.get().findViewById(R.id.tv_startScan);
        View test = screen.get().findViewById(R.id.layout_text);
        start.performClick();
        shadowOf(spirometer.adapter).getSingleLeScanCallback().onLeScan(spirometer.device, -50, new byte[0]);
        idleUntil(() -> "开始测试".equals(start.getText().toString()));
        start.performClick();
        // Per the comment, the server's reply waits while this block holds the server, so the
        // screen is destroyed before the upload is answered.
        synchronized (server) { // the server takes the upload once the screen is gone
            for (int i = 0; i < 3; i++) {
                // Three blows complete a test, and the upload dialog appears.
                spirometer.notify(Spirometer.result(800, 300, 0x20, 100, 80));
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Cancelling the latest dialog stands in for the first Back.
            ShadowDialog.getLatestDialog().cancel();
            screen.pause().stop().destroy();
        }
        // After the lock is released the reply lands; the test layout must end hidden and exactly
        // one result must be stored.
        idleUntil(() -> test.getVisibility() == View.GONE);
        assertEquals(View.GONE, test.getVisibility());
        assertEquals(1, server.list("smartone").size());
    }

    private static ListView history(MainSlidingActivity activity) {
        return page(activity, TwoFragment.class).findViewById(R.id.listView);
    }

    private static int rows(ListView list) {
        // Counts data rows only: 0 before the first load sets an adapter, and headers and footers
        // are not counted.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static View row(ListView list, int i) {
        ListAdapter adapter = list.getAdapter();
        // Data row i sits after the header views, so the header count is added to the position.
        return adapter.getView(i + list.getHeaderViewsCount(), null, list);
    }

    private static String rowText(ListView list, int i) {
        return ((TextView) row(list, i).findViewById(R.id.tv_num)).getText().toString();
    }

    private static int rowColour(ListView list, int i) {
        return shadowOf(row(list, i).findViewById(R.id.tv_num).getBackground()).getCreatedFromResId();
    }

    @Test
    public void historyPagesTheResultsColoursThemByTargetAndDeletesOnLongPress() throws Exception {
        // Twelve results, PEF 150 + 20i measured 60 − i minutes ago. The newest, i = 11, is 370
        // and the oldest is 150.
        for (int i = 0; i < 12; i++) upload(String.valueOf(150 + 20 * i), "400", "2.50", minutesAgo(60 - i));
        MainSlidingActivity activity = openMonitoring();
        activity.twoLayout.performClick();
        ListView list = history(activity);
        // The first page holds 10 rows.
        idleUntil(() -> rows(list) == 10);
        // newest first; above 80 % of the target green, below 50 % red, else yellow
        assertEquals("370\nL/m", rowText(list, 0));
        assertEquals("#1", ((TextView) row(list, 0).findViewById(R.id.tv_po)).getText().toString());
        assertEquals(R.drawable.shape_green_solid_8dp, rowColour(list, 0));
        assertEquals(R.drawable.shape_yellow_solid_8dp, rowColour(list, 3));
        assertEquals(R.drawable.shape_yellow_solid_8dp, rowColour(list, 8));
        assertEquals(R.drawable.shape_red_solid_8dp, rowColour(list, 9));

        TwoFragment history = fragment(activity, TwoFragment.class);
        // a load-more that fails stops its footer and asks for the same page again
        int port = java.net.URI.create(server.baseUrl()).getPort();
        // The stored results are kept before the stop and copied into the new server.
        List<Object> results = server.list("smartone");
        server.stop();
        ((XListView) list).loadMore();
        // While the server is down the load fails, and the footer returns to its idle text.
        idleUntil(() -> "查看更多".equals(((TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getText().toString()));
        server = new StubServer(port);
        server.list("smartone").addAll(results);
        ((XListView) list).loadMore();
        // The retry brings the two remaining rows, oldest last.
        idleUntil(() -> rows(list) == 12);
        assertEquals("150\nL/m", rowText(list, 11));
        // With all 12 rows loaded, a further load-more only shows the toast.
        history.onLoadMore();
        assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());

        // a long press on the third row asks, then deletes it on the server and in the list, even if
        // another row is long-pressed before the reply comes
        list.getOnItemLongClickListener().onItemLongClick(list, null, 2 + list.getHeaderViewsCount(), 0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        synchronized (server) { // the server answers once the other row is pressed
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The first row is long-pressed while the delete reply is held back.
            list.getOnItemLongClickListener().onItemLongClick(list, null, list.getHeaderViewsCount(), 0);
        }
        idleUntil(() -> rows(list) == 11);
        assertEquals(11, server.list("smartone").size());
        assertEquals("370\nL/m", rowText(list, 0));
        // With 330 gone, 310 moves up to row 2 while 370 stays first.
        assertEquals("310\nL/m", rowText(list, 2));
    }

    @Test
    public void predictedValuePageSwitchesBetweenPefAndFev1AndOpensTheSettings() {
        MainSlidingActivity activity = openMonitoring();
        activity.threeLayout.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View page = page(activity, ThreeFragment.class);
        TextView content = page.findViewById(R.id.tv_content);
        // zhangmei, 女 162 cm born 1990-03-07: ECCS 1993 PEF = 5.50 H - 0.030 A - 1.11 (L/s)
        Calendar birth = Calendar.getInstance();
        birth.set(1990, Calendar.MARCH, 7);
        // Age in fractional years of 365.25 days, from 7 March 1990.
        double age = (System.currentTimeMillis() - birth.getTimeInMillis()) / (365.25 * 24 * 3600 * 1000);
        String[] shown = content.getText().toString().split("\n");
        // The screen shows a whole number, so a tolerance of 1.5 L/min covers that and the
        // day-count approximation of the age.
        assertEquals((5.50 * 1.62 - 0.030 * age - 1.11) * 60, Integer.parseInt(shown[0]), 1.5);
        assertEquals(" L/m", shown[1]);
        assertEquals("女", ((TextView) page.findViewById(R.id.tv_gender)).getText().toString());
        assertEquals("162", ((TextView) page.findViewById(R.id.et_heightCm)).getText().toString());

        // switching to FEV1 asks first: cancel keeps PEF, confirm switches
        CheckBox pef = page.findViewById(R.id.checkbox_pef);
        pef.performClick();
        // Cancel must keep the box checked and the value in L/m.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        assertTrue(pef.isChecked());
        assertTrue(content.getText().toString().endsWith("L/m"));
        pef.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertFalse(pef.isChecked());
        // FEV1 is shown as one digit, a point, two digits, then a newline and " L".
        assertTrue(content.getText().toString(), content.getText().toString().matches("\\d\\.\\d\\d\n L"));
        // The choice is saved under PATIENT_CHECK, with "PEF" as the default when nothing is
        // stored.
        assertEquals("FEV1", SPUtil.get(SpinnerList.PATIENT_CHECK, "PEF", activity));

        // a profile field opens the settings after the second dialog
        page.findViewById(R.id.tv_date).performClick();
        // Confirming the second dialog must start SetActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertEquals(SetActivity.class.getName(), startedActivity(activity));
    }

    // ---- the simulated spirometer ----

    /**
     * The link as the Bluetooth stack runs it: services listed in handle order, reads answered on
     * another thread.
     */
    @Implements(BluetoothGatt.class)
    public static class SimulatedLink extends ShadowBluetoothGatt {
        /**
         * Services in the order they were added, which getServices then follows.
         */
        private final List<BluetoothGattService> inHandleOrder = new ArrayList<>();

        @Override
        public void addDiscoverableService(BluetoothGattService service) {
            super.addDiscoverableService(service);
            inHandleOrder.add(service);
        }

        @Implementation
        @Override
        protected List<BluetoothGattService> getServices() {
            // Copies the services in the order they were added; retainAll drops any that the base
            // shadow no longer reports.
            List<BluetoothGattService> discovered = new ArrayList<>(inHandleOrder);
            discovered.retainAll(super.getServices());
            return discovered;
        }

        @Implementation
        @Override
        protected boolean readCharacteristic(BluetoothGattCharacteristic c) {
            // Returns true at once and answers the read on a new thread.
            new Thread(() -> readIncomingCharacteristic(c)).start();
            return true;
        }

        /**
         * volatile, because a background thread clears the flag that the calling thread reads.
         */
        private volatile boolean writing;

        /** One descriptor write at a time: the stack refuses another until the device has answered (20 ms). */
        @Implementation
        @Override
        protected boolean writeDescriptor(BluetoothGattDescriptor d) {
            // While a write is pending within its 20 ms, a second one is refused.
            if (writing) return false;
            writing = true;
            new Thread(() -> {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                }
                writing = false;
            }).start();
            // The accepted write goes through to the base shadow.
            return super.writeDescriptor(d);
        }
    }

    /**
     * A Smartone spirometer "SO-004: 12345" as the SDK sees it through the Bluetooth shadows: its
     * advertisement, its GATT services (own service with In/Out/volume step/status, device information,
     * battery), the connection, and notifications on In carrying 18-byte frames.
     */
    private static class Spirometer {
        static final String ADDRESS = "00:11:22:33:44:55";
        final BluetoothAdapter adapter;
        final BluetoothDevice device;
        final BluetoothGattCharacteristic in;
        BluetoothGatt gatt;

        Spirometer() {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
            shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
            adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
            shadowOf(adapter).setEnabled(true);
            // Cleared before the SDK sees this adapter, so the static manager is looked up again
            // for this test's context.
            forgetCachedAdapter();
            BluetoothGattService smartone = service("7f04f3f0-b665-11e3-a5e2-0800200c9a66");
            in = characteristic(smartone, "7d32c0f0-bef5-11e3-b1b6-0800200c9a66", BluetoothGattCharacteristic.PROPERTY_NOTIFY, new byte[18]);
            // The In characteristic gets its notification switch, writable only.
            in.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE));
            characteristic(smartone, "92b403f0-b665-11e3-a5e2-0800200c9a66", BluetoothGattCharacteristic.PROPERTY_WRITE, new byte[18]);
            characteristic(smartone, "f9f84152-b667-11e3-a5e2-0800200c9a66", BluetoothGattCharacteristic.PROPERTY_READ, new byte[]{10});
            characteristic(smartone, "2d417c80-b667-11e3-a5e2-0800200c9a66", BluetoothGattCharacteristic.PROPERTY_READ, new byte[]{1});
            BluetoothGattService info = service("0000180a-0000-1000-8000-00805f9b34fb");
            characteristic(info, "00002a28-0000-1000-8000-00805f9b34fb", BluetoothGattCharacteristic.PROPERTY_READ, "1.0".getBytes());
            characteristic(info, "00002a26-0000-1000-8000-00805f9b34fb", BluetoothGattCharacteristic.PROPERTY_READ, "2.0".getBytes());
            BluetoothGattService battery = service("0000180f-0000-1000-8000-00805f9b34fb");
            characteristic(battery, "00002a19-0000-1000-8000-00805f9b34fb", BluetoothGattCharacteristic.PROPERTY_READ, new byte[]{90});
            device = adapter.getRemoteDevice(ADDRESS);
            shadowOf(device).setName("SO-004: 12345");
            shadowOf(device).setGattConnectionInterceptor(g -> {
                gatt = g;
                // Services are registered as info, battery, then smartone, and SimulatedLink lists
                // them in that order.
                for (BluetoothGattService s : new BluetoothGattService[]{info, battery, smartone}) shadowOf(g).addDiscoverableService(s);
                // the link comes up after connectGatt has returned
                new Handler(Looper.getMainLooper()).post(() -> shadowOf(g).notifyConnection(ADDRESS));
            });
        }

        /**
         * DeviceManager keeps the BluetoothManager of the first context in a static field; Robolectric
         * gives each test a new adapter, so an earlier test's one is dropped here.
         */
        private static void forgetCachedAdapter() {
            try {
                java.lang.reflect.Field f = DeviceManager.class.getDeclaredField("bluetoothManager");
                f.setAccessible(true);
                // With a null receiver this sets the static field to null; a reflection failure
                // ends the test with an AssertionError.
                f.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }

        private static BluetoothGattService service(String uuid) {
            return new BluetoothGattService(UUID.fromString(uuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        }

        private static BluetoothGattCharacteristic characteristic(BluetoothGattService s, String uuid, int properties, byte[] value) {
            // Permissions are 0; only the properties matter to the SDK here.
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(uuid), properties, 0);
            c.setValue(value);
            s.addCharacteristic(c);
            return c;
        }

        /** An 18-byte frame: byte 1 the command, then the given bytes from byte 2, byte 17 the checksum. */
        static byte[] frame(int command, int... bytes) {
            byte[] f = new byte[18];
            f[1] = (byte) command;
            for (int i = 0; i < bytes.length; i++) f[2 + i] = (byte) bytes[i];
            int sum = 0;
            // The checksum is the low byte of the sum of bytes 0 to 16. For frame(0x09, 0xFF,
            // 0xFF, 0x01, 0x01) that is 9 + 255 + 255 + 1 + 1 = 521, and 521 & 0xFF = 9.
            for (int i = 0; i <= 16; i++) sum += f[i] & 0xFF;
            f[17] = (byte) sum;
            return f;
        }

        /** The results frame 0xD1: quality, PEF (cL/s), FEV1 (cL), extrapolated volume (mL), time to PEF, big-endian. */
        static byte[] result(int pef, int fev1, int quality, int eVol, int pefTime) {
            // Bytes 2–4 are zero, then quality in bytes 5–6, PEF in 7–8, FEV1 in 9–10, volume in
            // 11–12 and time in 13–14. For example, PEF 800 = 0x0320 gives 0x03 then 0x20.
            return frame(0xD1, 0, 0, 0, quality >> 8, quality & 0xFF, pef >> 8, pef & 0xFF, fev1 >> 8, fev1 & 0xFF,
                    eVol >> 8, eVol & 0xFF, pefTime >> 8, pefTime & 0xFF);
        }

        void notify(byte[] frame) {
            // The value is set first and the callback is then called on the caller's thread. gatt
            // is only set once a connection has been intercepted, so this needs a link first.
            in.setValue(frame);
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, in);
        }
    }

}
