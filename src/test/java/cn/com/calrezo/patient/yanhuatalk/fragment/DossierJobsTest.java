/*
 * Drives the health-record screens end to end under Robolectric against a local stub server, with
 * one user logged in before each test. Each test opens a screen from the place that launches it.
 * It then checks the asset URL the screen's WebView loads and that the asset exists with the title
 * and script hooks the native side relies on. Because no JavaScript runs, the helpers invoke the
 * registered bridge methods by reflection, report page loads to the WebViewClient by hand, and
 * send the page's HTTP requests directly to the stub. Static state shared across tests (the
 * FileProvider cache, the picture list, the step counter) is reset in setup. Asynchronous replies
 * are awaited by repeatedly idling the main looper.
 */
package cn.com.calrezo.patient.yanhuatalk.fragment;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.calrezo.patient.yanhuatalk.CacheHelper;
import cn.com.calrezo.patient.yanhuatalk.DocTalkApplication;
import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.activity.DossierManageActivity;
import cn.com.calrezo.patient.yanhuatalk.activity.MainActivity;
import cn.com.calrezo.patient.yanhuatalk.activity.NoActionBarWebViewActivity;
import cn.com.calrezo.patient.yanhuatalk.activity.PublishedActivity;
import cn.com.calrezo.patient.yanhuatalk.activity.home.DialogWebActivity;
import cn.com.calrezo.patient.yanhuatalk.activity.patient.MyWebViewActivity;
import cn.com.calrezo.patient.yanhuatalk.domain.CurrentUser;
import cn.com.calrezo.patient.yanhuatalk.domain.Remind;
import cn.com.calrezo.patient.yanhuatalk.fragment.home.QuestionnaireActivity;
import cn.com.calrezo.patient.yanhuatalk.fragment.home.RecipeActivity;
import cn.com.calrezo.patient.yanhuatalk.fragment.home.WebViewActivity;
import cn.com.calrezo.patient.yanhuatalk.receiver.AlarmReceiverP;
import cn.com.calrezo.patient.yanhuatalk.service.WebService;
import cn.com.calrezo.patient.yanhuatalk.utils.AppUtils;
import cn.com.calrezo.patient.yanhuatalk.widget.Bimp;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lanmerel.patient.endevice.BluetoothActivity;
import com.lanmerel.patient.endevice.BluetoothDetailActivity;
import com.lanmerel.patient.remind.RemindActivity;
import com.lanmerel.patient.running.StepCounterService;
import com.lanmerel.patient.running.StepDetector;
import com.lanmerel.patient.smartone.MainSlidingActivity;

import de.greenrobot.event.EventBus;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The health-record jobs, each from the screen that opens it, with the user zhangmei logged in through
 * the server replacement. Robolectric's WebView runs no JavaScript: each test checks the URL the screen
 * loads (an asset that exists, with the title, functions and bridge calls the code relies on) and
 * calls the bridge objects the screen registers as the page's script would.
 */
@RunWith(RobolectricTestRunner.class)
public class DossierJobsTest {
    /**
     * Base of every asset URL the dossier screens load; tests append page paths such as
     * "axis.html" or "healthData/pressure.html".
     */
    private static final String VIEWS = "file:///android_asset/pwww/basic/dossier/views/";
    /**
     * One stub server for the whole class, started before the first test and stopped after the
     * last; every test reaches it through WebService.Js_Ip.
     */
    private static StubServer server;
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Logs in as LoginActivity does: postLogin, then the profile from getPersonInfo. */
    @Before
    public void logIn() throws Exception {
        // Fresh per test, and used as the context for services, broadcasts, assets and the cache
        // checks.
        app = RuntimeEnvironment.getApplication();
        // Robolectric gives each test new app folders; FileProvider keeps the first ones it saw for the
        // whole process (on a device they never change), so its cache is emptied between tests.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Both are static, so a picture path or step count left by an earlier test would carry
        // over and break the later checks for exactly one picture and three steps.
        Bimp.drr.clear();
        StepDetector.CURRENT_SETP = 0;
        Map<String, String> params = new HashMap<>();
        params.put("identity", "patient");
        params.put("key", "zhangmei");
        params.put("password", AppUtils.md5("123456"));
        // Filled by the handler and polled by await; null means no reply yet.
        final AtomicReference<Message> reply = new AtomicReference<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The looper recycles a message once handleMessage returns, so a copy is kept for
                // the test thread to read.
                reply.set(Message.obtain(msg));
            }
        };
        // The reply is posted to the main-looper handler, so it only arrives while await idles
        // that looper.
        WebService.postLogin(null, app, params, handler);
        Message login = await(reply);
        // Setup requires what 10 from the login reply and 170 from the profile reply, so every
        // test starts with the profile loaded; any other code fails before the test body runs.
        assertEquals(10, login.what);
        // The id from the login reply serves as the app's user name and as the key for the profile
        // request.
        String huanxinId = ((org.json.JSONObject) login.obj).optString("huanxinId");
        DocTalkApplication.getInstance().setUserName(huanxinId);
        // Cleared so await waits for the profile reply instead of returning the login message
        // still in the box.
        reply.set(null);
        WebService.getPersonInfo("patient", null, app, huanxinId, handler);
        Message person = await(reply);
        assertEquals(170, person.what);
        // The parsed profile becomes the current user that the screens' bridges read.
        WebService.setCurrentUser(JSON.parseObject(person.obj.toString(), CurrentUser.class));
    }

    /** The tab loads axis.html with its bridge; "+" and the page's entry open the panel, whose entries open their pages. */
    @Test
    public void healthRecordTab_loadsAxis_andPanelOpensEachPage() throws Exception {
        // The tab's fragment is added when its tab is first shown; shown here before the screen resumes,
        // so that the page load (onActivityCreated) and the resume call (onResume) are seen one by one.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start();
        // Only create and start have run, so resume-time work has not happened yet.
        MainActivity main = controller.get();
        main.findViewById(R.id.tab_dossier).performClick();
        // The fragment transaction started by the tab click commits on the main looper, so it has
        // to be idled before the fragment can be found.
        idle();
        DossierFragment tab = null;
        // If the tab never added its fragment, tab stays null and the next assertion fails.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DossierFragment) tab = (DossierFragment) f;
        }
        assertNotNull(tab);
        WebView web = tab.webView;
        // Before resume the only load is the page itself, done when the fragment's activity is
        // created.
        assertEquals(VIEWS + "axis.html", shadowOf(web).getLastLoadedUrl());
        String page = page(VIEWS + "axis.html");
        // The native side loads javascript: URLs naming these functions, and the page calls back
        // through ncp, so all three hooks must exist in the asset.
        assertTrue(page.contains("function openEntrance()") && page.contains("function needHideButton()") && page.contains("ncp.openEntrance()"));
        controller.postCreate(null).resume().visible();
        idle();
        // Resuming replaces the last load with a call into the page's needHideButton function.
        assertEquals("javascript:needHideButton()", shadowOf(web).getLastLoadedUrl());

        assertEquals("zhangmei", js(web, "ncp", "callOnJs"));
        assertEquals(WebService.Js_Ip, js(web, "ncp", "baseUrl"));
        // The bridge's base URL must point at the stub server, or the page's requests in these
        // tests would go elsewhere.
        assertTrue(WebService.Js_Ip.startsWith(server.baseUrl()));
        // The page's data: a reading stored as a health-data page stores it shows on the axis.
        JSONObject stored = http("POST", js(web, "ncp", "baseUrl") + "dossier/records", "heleNum=zhangmei&kind=pressure&sys=128&dia=82&pul=75&date=2026-12-01%2008:30");
        assertEquals(200, stored.getIntValue("status"));
        JSONObject axis = http("GET", js(web, "ncp", "baseUrl") + "dossier/axis?heleNum=zhangmei", null);
        // The whole reply is the failure message, so a missing entry shows what the axis returned
        // instead.
        assertTrue(axis.toString(), axis.getJSONArray("data").toString().contains("08:30 血压 128/82 mmHg 心率 75"));

        // The button reaches the panel two ways at once: a javascript: load into the page and a
        // started DialogWebActivity.
        tab.manageImageView.performClick();
        assertEquals("javascript:openEntrance()", shadowOf(web).getLastLoadedUrl());
        Intent panel = shadowOf(main).getNextStartedActivity();
        assertEquals(DialogWebActivity.class.getName(), panel.getComponent().getClassName());
        // The page's own entry point, the bridge's openEntrance, returns a status object and
        // starts the panel a second time, so a second intent is queued.
        assertEquals("{\"status\":\"1\"}", js(web, "ncp", "openEntrance"));
        assertEquals(DialogWebActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Built from the intent the tab started, so the panel gets the same extras it would on a
        // device.
        DialogWebActivity dialog = Robolectric.buildActivity(DialogWebActivity.class, panel).setup().get();
        // Parallel arrays: entry i must open page i, for example layout_glucose opens
        // healthData/glu.html in WebViewActivity.
        int[] entries = {R.id.layout_pressure, R.id.layout_glucose, R.id.layout_bmi, R.id.layout_step};
        String[] pages = {"pressure", "glu", "bmi", "sport"};
        for (int i = 0; i < entries.length; i++) {
            dialog.findViewById(entries[i]).performClick();
            Intent opened = shadowOf(dialog).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(VIEWS + "healthData/" + pages[i] + ".html", opened.getStringExtra("URL"));
            // page() fails the test if the asset behind the URL does not exist.
            page(opened.getStringExtra("URL"));
        }
        dialog.findViewById(R.id.layout_breathe).performClick();
        assertEquals(MainSlidingActivity.class.getName(), shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());
        // The breathe entry leaves the web pages for another activity and closes the panel behind
        // it.
        assertTrue(dialog.isFinishing());
    }

    /** The blood-pressure page: the meter link, the result screen's reading through "bluetooth", a glucose reading, the step count. */
    @Test
    public void healthDataPage_getsDeviceReadingsAndSteps() throws Exception {
        WebViewActivity screen = open(VIEWS + "healthData/pressure.html");
        WebView web = screen.findViewById(R.id.webView);
        assertEquals(VIEWS + "healthData/pressure.html", shadowOf(web).getLastLoadedUrl());
        String page = page(VIEWS + "healthData/pressure.html");
        // The page must link to the bluetooth: scheme, which the client intercepts, and read from
        // the bridge of the same name.
        assertTrue(page.contains("href=\"bluetooth://bluetooth\"") && page.contains("D.reading('bluetooth', 'pressure')"));
        assertEquals("zhangmei", js(web, "ncp", "callOnJs"));
        assertEquals(WebService.Js_Ip, js(web, "ncp", "baseUrl"));

        // Called directly, as the WebView would call it when the link is tapped.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "bluetooth://bluetooth");
        assertEquals(BluetoothActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The result screen hands the reading over as it does after a measurement.
        Intent result = new Intent(app, BluetoothDetailActivity.class).putExtra("sys", "128").putExtra("dia", "82")
                .putExtra("pul", "75").putExtra("deviceName", "RBP").putExtra("deviceMac", "00:11:22:33:44:55");
        // Built from the extras a finished measurement carries; pressing tv_next hands the reading
        // back.
        BluetoothDetailActivity detail = Robolectric.buildActivity(BluetoothDetailActivity.class, result).setup().get();
        detail.findViewById(R.id.tv_next).performClick();
        // Lets the reading reach the pressure screen before its bridge is read.
        idle();
        JSONObject bp = JSON.parseObject(js(web, "bluetooth", "callOnJs"));
        assertEquals("128", bp.getString("sys"));
        assertEquals("82", bp.getString("dia"));
        assertEquals("75", bp.getString("pul"));
        assertEquals("00:11:22:33:44:55", bp.getString("deviceMac"));
        // The reading reaches the page through the bridge without a new page load.
        assertEquals(VIEWS + "healthData/pressure.html", shadowOf(web).getLastLoadedUrl());
        // A second read returns an empty object, so each reading is handed to the page once.
        assertEquals("{}", js(web, "bluetooth", "callOnJs"));

        // A glucose reading, posted as BloodGlucoseActivity posts the meter's result.
        EventBus.getDefault().post(reading("1", "value", "6.1"));
        idle();
        JSONObject glu = JSON.parseObject(js(web, "bloodGlucose", "callOnJs"));
        assertEquals("6.1", glu.getString("value"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()), glu.getString("dateString"));

        // The pedometer: AlarmReceiverP starts the service, which counts the step sensor's events.
        new AlarmReceiverP().onReceive(app, new Intent("android.intent.action.MY_BROADCAST").putExtra("type", 2));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(StepCounterService.class.getName(), service.getComponent().getClassName());
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        // The detector sensor is registered before the service is created, so the service finds it
        // when it sets up its listener.
        Sensor detector = ShadowSensor.newInstance(Sensor.TYPE_STEP_DETECTOR);
        shadowSensors.addSensor(detector);
        // Flags 0 and start id 1, as the system would pass for a first start.
        Robolectric.buildService(StepCounterService.class, service).create().startCommand(0, 1);
        for (int i = 0; i < 3; i++) {
            // Each event stands for one step; three events should raise the shared counter to
            // three.
            shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(detector, new float[]{1f}).build());
        }
        assertEquals(3, StepDetector.CURRENT_SETP);
        // The page's running bridge reports its own step value, which the test expects as 4 after
        // the three events.
        assertEquals(4, JSON.parseObject(js(web, "ncp", "runningJs")).getIntValue("stepValue"));
    }

    /** jsObj.callOnJs(date, id) from the diet page: a broadcast to AlarmReceiverP (an alarm) and a glucose reminder in "RemindList". */
    @Test
    public void afterMealReminder_landsInCacheAndAsBroadcast() throws Exception {
        // One existing reminder is seeded so the test can tell whether the bridge appends to the
        // list or replaces it; the new one must sit at index 1.
        List<Remind> kept = new ArrayList<>();
        Remind drug = new Remind();
        drug.setType(1);
        kept.add(drug);
        new CacheHelper<List<Remind>>().saveObject("RemindList", kept);
        WebViewActivity screen = open(VIEWS + "healthData/eat.html");
        WebView web = screen.findViewById(R.id.webView);
        // The add page calls the bridge with the reminder time and the record id, the same two
        // arguments used below.
        assertTrue(page(VIEWS + "healthData/eatAdd.html").contains("jsObj.callOnJs(when, record.id)"));
        // Two hours ahead, cut to the minute in the format the bridge parses.
        String when = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + 2 * 3600_000L));

        // A call with an empty date must add no reminder: afterwards the list holds only the
        // seeded entry plus the id-42 one.
        js(web, "jsObj", "callOnJs", "", 41);
        js(web, "jsObj", "callOnJs", when, 42);
        idle();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The newest broadcast belongs to the id-42 call.
        Intent broadcast = sent.get(sent.size() - 1);
        assertEquals("android.intent.action.MY_BROADCAST", broadcast.getAction());
        assertEquals("亲...吃完饭后记得测量哦", broadcast.getStringExtra("content"));
        assertEquals(42, broadcast.getIntExtra("id", -1));
        long delay = broadcast.getLongExtra("time", 0);
        // Because seconds are dropped from the time string, the delay is up to a minute short of
        // two hours; at 10:15:40 with a time of 12:15, the delay is 2 h minus 40 s.
        assertTrue("delay " + delay, delay > 2 * 3600_000L - 60_000L && delay <= 2 * 3600_000L);
        // The receiver turns the broadcast into an alarm, which should fire about "time"
        // milliseconds from now.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertNotNull("AlarmReceiverP schedules the reminder", alarm);
        assertTrue(Math.abs(alarm.triggerAtTime - System.currentTimeMillis() - delay) < 60_000L);

        List<Remind> list = reminders();
        assertEquals(2, list.size());
        Remind meal = list.get(1);
        // This screen files the reminder as type 5; the same bridge on DossierManageActivity files
        // it as type 3.
        assertEquals(5, meal.getType());
        assertEquals(when, meal.getDateStart());
        assertEquals(42, meal.getId());
    }

    /** Page titles steer the back button; only the picture archive shows "+"; other keys and remote links stay out. */
    @Test
    public void pageTitles_steerBackAndAddButton() throws Exception {
        WebViewActivity diet = open(VIEWS + "healthData/eat.html");
        // finishPage hands the client the page's <title>, which is what sets the header and
        // decides how back behaves.
        WebView web = finishPage(diet.findViewById(R.id.webView));
        assertEquals("饮食档案", ((TextView) diet.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.INVISIBLE, diet.findViewById(R.id.iv_right).getVisibility());
        // Even with history to go back to, the diet page's title makes the left button finish the
        // screen.
        shadowOf(web).setCanGoBack(true);
        diet.findViewById(R.id.layout_left).performClick();
        assertTrue(diet.isFinishing());

        WebViewActivity glu = open(VIEWS + "healthData/glu.html");
        web = finishPage(glu.findViewById(R.id.webView));
        shadowOf(web).setCanGoBack(true);
        glu.findViewById(R.id.layout_left).performClick();
        // On the glucose page the same button goes back one step in the WebView instead of
        // finishing.
        assertFalse(glu.isFinishing());
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        // a volume key passes on; a link loads here, by the bridges, only if it is one of the app's pages
        glu.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(glu.isFinishing());
        // The app's own page loads in place, while the remote link is handed off as an intent
        // carrying that URL.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, VIEWS + "healthData/eatAdd.html");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.com/");
        assertEquals(VIEWS + "healthData/eatAdd.html", shadowOf(web).getLastLoadedUrl());
        assertEquals("https://example.com/", shadowOf(glu).getNextStartedActivity().getDataString());
        assertEquals("添加饮食记录", title(VIEWS + "healthData/eatAdd.html"));
    }

    /** The picture archive (from the reports grid): "+" opens the side menu, the camera's picture reaches PublishedActivity and the server. */
    @Test
    public void pictureArchive_cameraPictureIsPublished() throws Exception {
        RecipeActivity reports = Robolectric.buildActivity(RecipeActivity.class).setup().get();
        GridView grid = reports.findViewById(R.id.gridView);
        // Arguments are view, position and id; position 4 of the reports grid opens the picture
        // archive.
        grid.performItemClick(grid, 4, 4);
        Intent archive = shadowOf(reports).getNextStartedActivity();
        assertEquals(VIEWS + "healthData/imageFileList.html", archive.getStringExtra("URL"));
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, archive).setup().get();
        finishPage(screen.findViewById(R.id.webView));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_right).getVisibility());
        // WebService keeps the title of the last finished page, which the upload later stores with
        // the picture.
        assertEquals("图像档案", WebService.getTitle());

        ShadowActivity.IntentForResult camera = camera(screen);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // Request code 0 is what the result below is matched against.
        assertEquals(0, camera.requestCode);
        // The camera is told where to write, and the file at WebViewActivity.path is that target.
        assertNotNull(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        File picture = new File(WebViewActivity.path);
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // Writes a small JPEG where the camera app would, so the result handler finds a real file.
        try (OutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // A successful result adds the path to Bimp.drr and opens the publish screen.
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals(1, Bimp.drr.size());
        Intent published = shadowOf(screen).getNextStartedActivity();
        assertEquals(PublishedActivity.class.getName(), published.getComponent().getClassName());

        PublishedActivity publish = Robolectric.buildActivity(PublishedActivity.class, published).setup().get();
        assertEquals(1, ((GridView) publish.findViewById(R.id.gridView)).getAdapter().getCount());
        publish.findViewById(R.id.tv_send).performClick();
        // The upload completes off the main thread; the loop idles for up to about five seconds
        // until the screen finishes.
        for (int i = 0; i < 500 && !publish.isFinishing(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        // A successful upload empties the shared picture list.
        assertTrue(Bimp.drr.isEmpty());
        JSONObject images = http("GET", WebService.Js_Ip + "dossier/images?heleNum=zhangmei", null);
        JSONObject stored = images.getJSONArray("data").getJSONObject(0);
        assertEquals("图像档案", stored.getString("title"));
        // Matching the stored size against the file's length shows the whole file reached the
        // server.
        assertEquals(picture.length(), stored.getLongValue("size"));
    }

    /** A cancelled camera still opens PublishedActivity but adds nothing; the list stops at 9; nothing picked is refused. */
    @Test
    public void cameraResult_addsOnlyTakenPicturesUpToNine() throws Exception {
        WebViewActivity screen = open(VIEWS + "healthData/imageFileList.html");
        finishPage(screen.findViewById(R.id.webView));
        // A cancelled camera result adds no path, yet the publish screen still opens.
        shadowOf(screen).receiveResult(camera(screen).intent, Activity.RESULT_CANCELED, null);
        assertTrue(Bimp.drr.isEmpty());
        Intent published = shadowOf(screen).getNextStartedActivity();
        assertEquals(PublishedActivity.class.getName(), published.getComponent().getClassName());
        PublishedActivity empty = Robolectric.buildActivity(PublishedActivity.class, published).setup().get();
        empty.findViewById(R.id.tv_send).performClick();
        // Sending with no picture is refused with a toast instead of an upload.
        assertEquals("请先拍照", ShadowToast.getTextOfLatestToast());
        // Fills the shared list to nine; a further successful shot must not add a tenth.
        for (int i = 0; i < 9; i++) Bimp.drr.add("/sdcard/" + i + ".jpg");
        shadowOf(screen).receiveResult(camera(screen).intent, Activity.RESULT_OK, null);
        assertEquals(9, Bimp.drr.size());
    }

    /** DossierManageActivity: the diet page, its questionnaire, reminder and device bridges, its title-steered back. */
    @Test
    public void dossierManage_pagesBridgesAndBack() throws Exception {
        // Started without extras, the screen opens the diet page, as the title check below shows.
        DossierManageActivity manage = Robolectric.buildActivity(DossierManageActivity.class).setup().get();
        WebView web = manage.findViewById(R.id.webView);
        finishPage(web);
        assertEquals("饮食档案", ((TextView) manage.findViewById(R.id.message_title)).getText().toString());
        assertEquals(View.GONE, manage.findViewById(R.id.btn_add).getVisibility());
        assertEquals("zhangmei", js(web, "ncp", "callOnJs"));

        js(web, "ncp", "openMMRC");
        Intent quiz = shadowOf(manage).getNextStartedActivity();
        assertEquals(NoActionBarWebViewActivity.class.getName(), quiz.getComponent().getClassName());
        // The questionnaire URL carries the user key as heleNum.
        assertEquals(VIEWS + "healthData/mmrcIndex.html?heleNum=zhangmei", quiz.getStringExtra("intent_url"));
        assertEquals("mMRC", title(quiz.getStringExtra("intent_url")));
        js(web, "ncp", "openRemindVc");
        assertEquals(RemindActivity.class.getName(), shadowOf(manage).getNextStartedActivity().getComponent().getClassName());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "openfeng://openfeng");
        assertEquals(MainSlidingActivity.class.getName(), shadowOf(manage).getNextStartedActivity().getComponent().getClassName());
        // The index page must carry the openfeng: link the client intercepts.
        assertTrue(page(VIEWS + "index.html").contains("openfeng://openfeng"));

        // Counted first, so the check below proves the glucose reading caused exactly one reload.
        int reloads = shadowOf(web).getReloadInvocations();
        EventBus.getDefault().post(reading("1", "value", "7.4"));
        idle();
        assertEquals(reloads + 1, shadowOf(web).getReloadInvocations());
        assertEquals("7.4", JSON.parseObject(js(web, "bloodGlucose", "callOnJs")).getString("value"));

        // Emptied so the new reminder is the first entry.
        new CacheHelper<List<Remind>>().saveObject("RemindList", new ArrayList<Remind>());
        js(web, "jsObj", "callOnJs", "2030-01-01 12:00", 7);
        Remind meal = reminders().get(0);
        assertEquals(3, meal.getType());
        assertEquals(7, meal.getId());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(7, sent.get(sent.size() - 1).getIntExtra("id", -1));

        shadowOf(web).setCanGoBack(true);
        // A volume key passes through without closing the screen.
        manage.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(manage.isFinishing());
        // With the record page reported as loaded, back reloads the index page instead of stepping
        // through history.
        finishPage(web, VIEWS + "healthData/eatRecord.html");
        manage.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(VIEWS + "index.html", shadowOf(web).getLastLoadedUrl());
        finishPage(web);
        assertEquals("健康记录", ((TextView) manage.findViewById(R.id.message_title)).getText().toString());
        // The header's back view is found by its tag and finishes the screen.
        manage.findViewById(R.id.rl_actionbar).findViewWithTag("back").performClick();
        assertTrue(manage.isFinishing());
    }

    /** The ACT questionnaire from the questionnaire list, scored by the server; a follow-up form with its parameters. */
    @Test
    public void questionnaireAndFollowUpPages_openWithParameters() throws Exception {
        QuestionnaireActivity list = Robolectric.buildActivity(QuestionnaireActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.listView);
        // Row 0 of the questionnaire list is the ACT questionnaire.
        rows.performItemClick(rows, 0, 0);
        Intent act = shadowOf(list).getNextStartedActivity();
        assertEquals(VIEWS + "healthData/actIndex.html?heleNum=zhangmei", act.getStringExtra("intent_url"));
        NoActionBarWebViewActivity quiz = Robolectric.buildActivity(NoActionBarWebViewActivity.class, act).setup().get();
        WebView web = quiz.findViewById(R.id.webView);
        assertEquals(act.getStringExtra("intent_url"), shadowOf(web).getLastLoadedUrl());
        assertEquals("ACT", title(shadowOf(web).getLastLoadedUrl()));
        assertEquals("zhangmei", js(web, "ncp", "callOnJs"));
        // What the page's questionnaire.html does: fetch the items, send the answers, list the results.
        String base = js(web, "ncp", "baseUrl");
        assertEquals(5, http("GET", base + "questionnaires?kind=act", null).getJSONObject("data").getJSONArray("items").size());
        // A full set of five answers returns a score and a verdict.
        JSONObject scored = http("POST", base + "questionnaires/answers", "heleNum=zhangmei&kind=act&a0=4&a1=4&a2=3&a3=4&a4=4").getJSONObject("data");
        assertEquals(24, scored.getIntValue("score"));
        assertEquals("良好控制", scored.getString("verdict"));
        // A partial set of answers is rejected with status 400, which http() still parses through
        // the error stream.
        assertEquals(400, http("POST", base + "questionnaires/answers", "heleNum=zhangmei&kind=act&a0=4").getIntValue("status"));
        assertTrue(http("GET", base + "questionnaires/results?heleNum=zhangmei&kind=act", null).getJSONArray("data").size() >= 1);

        finishPage(web);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.com/");
        // On this screen a remote link is not loaded in the WebView; the last URL stays the
        // questionnaire.
        assertEquals(act.getStringExtra("intent_url"), shadowOf(web).getLastLoadedUrl());
        quiz.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(quiz.isFinishing());
        shadowOf(web).setCanGoBack(true);
        quiz.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Here back finishes the screen even though the WebView could go back.
        assertTrue(quiz.isFinishing());

        // The helper starts the follow-up screen from the list, and the test picks up the intent
        // it started.
        MyWebViewActivity.getIntent(list, "高血压随访表", "张梅", "m7", 3, "hypertension");
        Intent follow = shadowOf(list).getNextStartedActivity();
        MyWebViewActivity form = Robolectric.buildActivity(MyWebViewActivity.class, follow).setup().get();
        String url = shadowOf((WebView) form.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(VIEWS + "followUp/hypertension.html?"));
        assertTrue(url, url.contains("doctorName=张梅") && url.contains("memberId=m7") && url.contains("id=3"));
        assertEquals("高血压随访表", title(url));
        assertEquals("高血压随访表", ((TextView) form.findViewById(R.id.tv_title)).getText().toString());
        // This screen's bridge reports the user key with a "p_" prefix.
        assertEquals("p_zhangmei", js(form.findViewById(R.id.webView), "ncp", "callOnJs"));
    }

    // ---- helpers ----

    /** The archive's "+" and the side menu's camera row; the camera request it starts. */
    private static ShadowActivity.IntentForResult camera(WebViewActivity screen) {
        // The "+" opens a dialog; idling lets it show before its menu is read.
        screen.findViewById(R.id.iv_right).performClick();
        idle();
        LinearLayout menu = ShadowDialog.getLatestDialog().findViewById(R.id.layout_items);
        // The first row must be the camera upload entry, or clicking it would start something
        // else.
        assertEquals("拍照上传", ((TextView) menu.getChildAt(0)).getText().toString());
        menu.getChildAt(0).performClick();
        return shadowOf(screen).getNextStartedActivityForResult();
    }

    /**
     * Opens a WebViewActivity the way its callers do, with the page URL in the "URL" extra.
     */
    private WebViewActivity open(String url) {
        return Robolectric.buildActivity(WebViewActivity.class, new Intent(app, WebViewActivity.class).putExtra("URL", url)).setup().get();
    }

    /**
     * An EventBus payload with a fixed device name and MAC plus one reading key; the type decides
     * which bridge picks it up.
     */
    private static HashMap<String, String> reading(String type, String key, String value) {
        HashMap<String, String> map = new HashMap<>();
        map.put("deviceName", "Glucose");
        map.put("deviceMac", "AA:BB:CC:DD:EE:FF");
        map.put(key, value);
        map.put("type", type);
        return map;
    }

    /** The asset behind a file:///android_asset URL (query dropped); fails when it does not exist. */
    private String page(String url) throws Exception {
        assertTrue(url, url.startsWith("file:///android_asset/"));
        // Drops the scheme prefix and any query or fragment, so ".../actIndex.html?heleNum=x"
        // opens "pwww/basic/dossier/views/healthData/actIndex.html".
        String path = url.substring("file:///android_asset/".length()).replaceFirst("[?#].*", "");
        try (InputStream in = app.getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return out.toString("UTF-8");
        }
    }

    private String title(String url) throws Exception {
        // Non-greedy, so only the first <title> element's text is taken.
        Matcher m = Pattern.compile("<title>(.*?)</title>").matcher(page(url));
        assertTrue(url, m.find());
        return m.group(1);
    }

    private WebView finishPage(WebView web) throws Exception {
        // Reports whatever the WebView last loaded.
        return finishPage(web, shadowOf(web).getLastLoadedUrl());
    }

    /** Reports url as loaded, with the title its page carries, to the screen's WebViewClient. */
    private WebView finishPage(WebView web, String url) throws Exception {
        final String title = title(url);
        // Robolectric's WebView loads no page and so has no title; a separate view returning the
        // asset's title is passed to the client in its place.
        WebView loaded = new WebView(app) {
            @Override
            public String getTitle() {
                return title;
            }
        };
        shadowOf(web).getWebViewClient().onPageFinished(loaded, url);
        // The screen's own WebView is returned, not the one passed to the client.
        return web;
    }

    /** Calls a bridge method as the page's script does. */
    private static String js(WebView web, String name, String method, Object... args) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface(name);
        assertNotNull("bridge " + name, bridge);
        // Only methods declared on the bridge's own class are searched, and a method matches only
        // with the same name, the same number of arguments and the JavascriptInterface annotation,
        // as the page could call it.
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length && m.isAnnotationPresent(JavascriptInterface.class)) {
                m.setAccessible(true);
                // Primitive arguments arrive boxed, for example 41 as an Integer, and invoke
                // unboxes them for an int parameter.
                Object r = m.invoke(bridge, args);
                return r == null ? null : r.toString();
            }
        }
        // Reached only when no bridge method matched.
        fail("no " + name + "." + method);
        return null;
    }

    /** A request as a page's script sends it; the reply as JSON. */
    private static JSONObject http(String method, String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Codes of 400 and above put their body on the error stream, so rejected requests can
        // still be parsed.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        // The reply body must be a JSON object, or parsing fails the test.
        return JSON.parseObject(out.toString("UTF-8"));
    }

    /** "RemindList" once the bridge's read-then-write has settled (a read queues behind earlier writes). */
    private static List<Remind> reminders() throws Exception {
        // The result of this first read is discarded.
        read();
        return read();
    }

    @SuppressWarnings("unchecked")
    private static List<Remind> read() throws Exception {
        final AtomicReference<Object> box = new AtomicReference<>();
        new CacheHelper<List<Remind>>().openObject("RemindList", new CacheHelper.CacheListener<List<Remind>>() {
            @Override
            public void onRead(List<Remind> value) {
                // A null list is stored as a marker so await stops waiting instead of treating it
                // as no reply.
                box.set(value == null ? "none" : value);
            }
        });
        return (List<Remind>) await(box);
    }

    private static <T> T await(AtomicReference<T> box) throws Exception {
        // Up to 500 rounds of idling the main looper, 10 ms apart (about five seconds), until a
        // value arrives.
        for (int i = 0; i < 500 && box.get() == null; i++) {
            idle();
            Thread.sleep(10);
        }
        assertNotNull("no reply", box.get());
        return box.get();
    }

    private static void idle() {
        // Runs every task queued on the main looper now, which delivers handler messages and
        // posted callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
