package com.lanmerel.patient.smartone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import cn.com.calrezo.patient.yanhuatalk.DocTalkApplication;
import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.domain.CurrentUser;
import cn.com.calrezo.patient.yanhuatalk.service.WebService;
import cn.com.calrezo.patient.yanhuatalk.utils.AppUtils;

import com.alibaba.fastjson.JSON;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.zalsaren.smartone.mirPredictedValues.Predicted;
import com.zalsaren.smartonesdk.Patient;
import com.zalsaren.smartonesdk.SpiroParameter;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** The respiratory monitoring jobs, against the server replacement and a simulated spirometer. */
@RunWith(RobolectricTestRunner.class)
public class SmartoneJobsTest {
    private static StubServer server;
    private Message reply;
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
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
        server.list("smartone").clear();
        DocTalkApplication app = DocTalkApplication.getInstance();
        HashMap<String, String> params = new HashMap<>();
        params.put("identity", "patient");
        params.put("key", "zhangmei");
        params.put("password", AppUtils.md5("123456"));
        WebService.postLogin(null, app, params, handler);
        app.setUserName(((org.json.JSONObject) await(10).obj).getString("huanxinId"));
        WebService.getPersonInfo("patient", null, app, app.getUserName(), handler);
        WebService.setCurrentUser(JSON.parseObject(await(170).obj.toString(), CurrentUser.class));
    }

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
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String minutesAgo(int minutes) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() - minutes * 60000L));
    }

    /** Uploads one result through the app's own call, as OneFragment does after a test. */
    private void upload(String pef, String targetPEF, String fev1, String measureTime) {
        WebService.postSmartone(pef, targetPEF, fev1, "3.10", measureTime, DocTalkApplication.getInstance(), handler);
        await(0x3E9);
    }

    @Test
    public void chartLoadsEachPeriodFromTheServerAndShowsTheTappedReading() {
        String yesterday = minutesAgo(24 * 60);
        String fortyDaysAgo = minutesAgo(40 * 24 * 60);
        upload("350", "400", "3.00", fortyDaysAgo);
        upload("300", "400", "2.80", yesterday);
        upload("380", "400", "2.90", minutesAgo(24 * 60 - 1));
        upload("180", "400", "2.10", minutesAgo(2));
        String newest = minutesAgo(1);
        upload("330", "400", "2.95", newest);

        CharActivity chart = Robolectric.buildActivity(CharActivity.class).setup().get();
        LineChart lineChart = chart.findViewById(R.id.chart);
        TextView content = chart.findViewById(R.id.tv_content);
        TextView time = chart.findViewById(R.id.tv_time);
        idleUntil(() -> lineChart.getData() != null);
        assertEquals("PEF历史记录", ((TextView) chart.findViewById(R.id.tv_title)).getText().toString());
        // day: today's readings in measuring order; the newest is shown, coloured by its share of the target
        assertValues(lineChart.getData(), 180f, 330f);
        assertEquals("330\n m/L", content.getText().toString());
        assertEquals(newest, time.getText().toString());
        assertEquals(R.drawable.shape_green_solid_8dp, shadowOf(content.getBackground()).getCreatedFromResId());

        // week: the best reading of each day
        chart.findViewById(R.id.radio_week).performClick();
        idleUntil(() -> lineChart.getData().getXValCount() == 2 && lineChart.getData().getDataSetByIndex(0).getEntryForIndex(0).getVal() == 380f);
        assertValues(lineChart.getData(), 380f, 330f);
        assertEquals("最近2条数据", lineChart.getData().getDataSetByIndex(0).getLabel());

        // year: the best reading of each month, the 40-day-old one included
        Set<String> months = new HashSet<>();
        for (String t : new String[]{fortyDaysAgo, yesterday, newest}) months.add(t.substring(0, 7));
        chart.findViewById(R.id.radio_year).performClick();
        idleUntil(() -> lineChart.getData().getDataSetByIndex(0).getEntryForIndex(0).getVal() == 350f);
        assertEquals(months.size(), lineChart.getData().getXValCount());
        assertEquals(350f, lineChart.getData().getDataSetByIndex(0).getEntryForIndex(0).getVal(), 0f);

        // tapping the first point shows that reading
        long now = SystemClock.uptimeMillis();
        lineChart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        lineChart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals("350\n m/L", content.getText().toString());
        assertEquals(fortyDaysAgo.substring(0, 7), time.getText().toString());
        assertEquals(R.drawable.shape_green_solid_8dp, shadowOf(content.getBackground()).getCreatedFromResId());
    }

    private static void assertValues(LineData data, float... values) {
        assertEquals(values.length, data.getXValCount());
        for (int i = 0; i < values.length; i++) {
            assertEquals(values[i], data.getDataSetByIndex(0).getEntryForIndex(i).getVal(), 0f);
        }
    }

    /** A patient whose birthday is exactly age years before today, so Patient's age is that whole number. */
    private static Patient patient(int age, float heightCm, int gender, int ethnicity) {
        Calendar birth = Calendar.getInstance();
        birth.add(Calendar.YEAR, -age);
        return new Patient(birth.getTime(), heightCm, 60f, gender, ethnicity);
    }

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
        assertEquals(Math.exp(-10.342 + 2.2196 * Math.log(175) + 0.0574 * Math.log(40) + 0.0721), man.getFev1Predicted_L(), 0.005);
        assertEquals(Math.exp(-11.2281 + 2.4135 * Math.log(175) + 0.0865 * Math.log(40) + 0.0641),
                predicted(18, man, SpiroParameter.PARAMETER_FVC), 0.005);
        assertEquals((int) ((6.14 * 1.75 - 0.043 * 40 + 0.15) * 60), man.getPefPredicted_Lm());
        // the same man as North East Asian (GLI ethnic term -0.0351)
        Patient asian = patient(40, 175f, Patient.GENDER_MALE, Patient.ETHNICITY_NORTH_EAST_ASIAN);
        assertEquals(Math.exp(-10.342 + 2.2196 * Math.log(175) + 0.0574 * Math.log(40) - 0.0351 + 0.0721), asian.getFev1Predicted_L(), 0.005);

        Patient woman = patient(30, 160f, Patient.GENDER_FEMALE, Patient.ETHNICITY_CAUCASIAN);
        assertEquals(Math.exp(-9.6987 + 2.1211 * Math.log(160) - 0.0270 * Math.log(30) + 0.1590), woman.getFev1Predicted_L(), 0.005);
        assertEquals(Math.exp(-10.403 + 2.2633 * Math.log(160) + 0.0234 * Math.log(30) + 0.1355),
                predicted(18, woman, SpiroParameter.PARAMETER_FVC), 0.005);
        assertEquals((int) ((5.50 * 1.60 - 0.030 * 30 - 1.11) * 60), woman.getPefPredicted_Lm());

        // the older sets: Knudson 1983 (adult woman), ERS/ECCS 1993, and Zapletal 1987 for a child
        assertEquals(0.0332 * 160 - 0.0190 * 30 - 1.8210, predicted(1, woman, SpiroParameter.PARAMETER_FEV1), 1e-9);
        assertEquals(4.43 * 1.60 - 0.026 * 30 - 2.89, predicted(4, woman, SpiroParameter.PARAMETER_FVC), 1e-9);
        Patient child = patient(10, 140f, Patient.GENDER_MALE, Patient.ETHNICITY_CAUCASIAN);
        assertEquals(Math.pow(10, -2.8652 + 2.8729 * Math.log10(140)) / 1000, predicted(4, child, SpiroParameter.PARAMETER_FEV1), 1e-9);
    }
}
