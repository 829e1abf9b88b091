/*
 * Drives the home tab's features end to end under Robolectric. Each test logs in through the real
 * login screen and reaches the home fragment of the main screen. It then clicks views and checks
 * the intents that screens start, the views and toasts they show, and the records the stub server
 * holds. A fresh StubServer runs for each test and WebService is pointed at it, so server data
 * starts over every test. Screens are never launched by the framework: started() takes the next
 * intent the Robolectric shadow recorded, and open() builds that activity from it. Network replies
 * are awaited by waitUntil, which idles the main looper and polls a condition for up to 30
 * seconds.
 */
package cn.com.calrezo.patient.yanhuatalk.fragment.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.NetworkDispatcher;
import com.easemob.chat.EMContactManager;

import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.activity.ChatActivity;
import cn.com.calrezo.patient.yanhuatalk.activity.DepartmentInfoActivity;
import cn.com.calrezo.patient.yanhuatalk.activity.EvaluateActivity;
import cn.com.calrezo.patient.yanhuatalk.activity.InterActActivity;
import cn.com.calrezo.patient.yanhuatalk.activity.InterActDetailActivity;
import cn.com.calrezo.patient.yanhuatalk.activity.LoginActivity;
import cn.com.calrezo.patient.yanhuatalk.activity.MainActivity;
import cn.com.calrezo.patient.yanhuatalk.activity.MoreNewsActivity;
import cn.com.calrezo.patient.yanhuatalk.activity.NoActionBarWebViewActivity;
import cn.com.calrezo.patient.yanhuatalk.activity.SignUpActivity;
import cn.com.calrezo.patient.yanhuatalk.activity.doctor.DocEvaluateActivity;
import cn.com.calrezo.patient.yanhuatalk.activity.doctor.HomeMessageActivity;
import cn.com.calrezo.patient.yanhuatalk.activity.doctor.MessageDetailsActivity;
import cn.com.calrezo.patient.yanhuatalk.activity.doctor.MyDoctorActivity;
import cn.com.calrezo.patient.yanhuatalk.activity.home.FamilyActivity;
import cn.com.calrezo.patient.yanhuatalk.activity.home.InformationActivity;
import cn.com.calrezo.patient.yanhuatalk.activity.home.RecipeCodeActivity;
import cn.com.calrezo.patient.yanhuatalk.activity.home.WhetherDocFragment;
import cn.com.calrezo.patient.yanhuatalk.activity.patient.MyPatientActivity;
import cn.com.calrezo.patient.yanhuatalk.activity.patient.MyWebViewActivity;
import cn.com.calrezo.patient.yanhuatalk.service.WebService;
import cn.com.calrezo.patient.yanhuatalk.utils.SPUtil;

import com.lanmerel.patient.packageService.PackageDetailsActivity;
import com.lanmerel.patient.packageService.ServicePackageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home tab's jobs, each from the home tab of MainActivity (after a log-in through LoginActivity)
 * through the real screens and the running server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /**
     * Prefix of the packaged asset pages that the report, questionnaire, information and follow-up
     * screens load; assertions append a relative page path to it.
     */
    private static final String VIEWS = "file:///android_asset/pwww/basic/dossier/views/";
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        // Runs after the server is up in every test, so app requests hit the stub whose baseUrl
        // later assertions compare against.
        WebService.useServerSetting();
    }

    @After
    public void stopServer() {
        // Where a test restarted the server, this stops the replacement, not the first instance.
        server.stop();
    }

    /** Grid and tiles open their screens; the hotline tile asks to call; a push shows the message dot until the messages open. */
    @Test
    public void gridTilesAndNewMessageDot() {
        // logIn returns the MainActivity built from the intent the login screen started.
        MainActivity main = logIn("zhangmei");
        View home = home(main);
        AdapterView<?> grid = home.findViewById(R.id.gridView);
        // Nine tiles; position 8 is the family tile that later gridClick(grid, 8) calls rely on.
        assertEquals(9, grid.getAdapter().getCount());
        assertEquals("家庭成员", grid.getAdapter().getItem(8));
        gridClick(grid, 1);
        Intent news = started(main, MoreNewsActivity.class);
        // Sampled after the first tile has already made a request, so the queue's threads are
        // counted; the later tiles must not add more.
        long dispatchers = dispatchers();
        // The same type 6 extra is used when the failed-fetch test builds MoreNewsActivity by
        // hand.
        assertEquals(6, news.getIntExtra("type", 0));
        gridClick(grid, 8);
        started(main, FamilyActivity.class);
        click(home, R.id.layout_recipe);
        assertEquals("报告处方", started(main, RecipeCodeActivity.class).getStringExtra("TITLE"));
        click(home, R.id.layout_doc_evaluate);
        started(main, DocEvaluateActivity.class);
        click(home, R.id.layout_questionnaire);
        started(main, QuestionnaireActivity.class);
        // each tile logs its use through the app's one request queue: no more dispatcher threads
        assertEquals(dispatchers, dispatchers());

        gridClick(grid, 3);
        // Position 3 is the hotline tile; String.valueOf turns the dialog's CharSequence message
        // into a String for equals.
        waitUntil(() -> "咨询投诉电话：025-86660000".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));

        // without a signed doctor or a package, 我的医生 offers the service packages
        click(home, R.id.layout_my_doctor);
        MyDoctorActivity doctor = open(main, MyDoctorActivity.class);
        // The empty-state layout shows only once the doctor and package replies arrive, so it is
        // polled rather than asserted once.
        waitUntil(() -> doctor.findViewById(R.id.layout_no_data).getVisibility() == View.VISIBLE);
        // tv_next_date is found from the doctor screen's content root, not the home view.
        click(doctor.findViewById(android.R.id.content), R.id.tv_next_date);
        started(doctor, ServicePackageActivity.class);

        TextView dot = home.findViewById(R.id.dot_red);
        // Hidden before the push, so the change below can only come from the broadcast.
        assertEquals(View.GONE, dot.getVisibility());
        // The receive action, the app package as category and an explicit package make the
        // broadcast reach this app's registered receiver.
        Intent push = new Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED")
                .addCategory("cn.com.calrezo.patient.yanhuatalk").setPackage(main.getPackageName());
        main.sendBroadcast(push);
        // Runs the receiver and any UI update it posts before the dot is checked.
        idle();
        assertEquals(View.VISIBLE, dot.getVisibility());
        // Read with a default of false, so true proves the receiver wrote the flag.
        assertTrue((Boolean) SPUtil.get("home_message", false, main));
        click(home, R.id.layout_right);
        // Opening the messages screen is what must clear both the dot and the stored flag.
        open(main, HomeMessageActivity.class);
        assertEquals(View.GONE, dot.getVisibility());
        // The default here is true, so reading false proves a false was written, not that the key
        // is missing.
        assertFalse((Boolean) SPUtil.get("home_message", true, main));
    }

    /** Messages come 15 a page; more load at the end; a row opens the screen of its type; an opened push goes by type too. */
    @Test
    public void messagesPagedAndOpenedByType() throws Exception {
        MainActivity main = logIn("zhangmei");
        click(home(main), R.id.layout_right);
        HomeMessageActivity messages = open(main, HomeMessageActivity.class);
        ListView list = messages.findViewById(R.id.listView);
        // rows() leaves out header and footer views; 15 rows is one full page.
        waitUntil(() -> rows(list) == 15);
        assertEquals("[健康资讯]", text(list.getAdapter().getView(1, null, list), R.id.tv_title));
        assertEquals("春季过敏性鼻炎的预防", text(list.getAdapter().getView(1, null, list), R.id.tv_content));
        assertEquals(View.INVISIBLE, list.getAdapter().getView(4, null, list).findViewById(R.id.tv_next).getVisibility());
        // A load-more that fails (server down) is asked again once the server is back.
        int port = java.net.URI.create(server.baseUrl()).getPort();
        server.stop();
        ((cn.com.calrezo.patient.yanhuatalk.widget.view.XListView) list).loadMore();
        // The footer returning to its idle label shows the failed load-more reset its loading
        // state.
        waitUntil(() -> ((TextView) footer(list)).getText().toString().equals("查看更多"));
        // The new server starts from its initial data; reaching 17 rows means 15 + 2, the second
        // page arriving on the retry.
        server = new StubServer(port);
        ((cn.com.calrezo.patient.yanhuatalk.widget.view.XListView) list).loadMore();
        waitUntil(() -> rows(list) == 17);

        rowClick(list, 1);
        // The row's message type picks the screen; a news row passes its id and a page URL.
        Intent article = started(messages, DepartmentInfoActivity.class);
        assertEquals("101", article.getStringExtra("id"));
        // Built from the server base plus the article path, so it follows the stub's port.
        assertEquals(server.baseUrl() + "info/news/page/101", article.getStringExtra("url"));
        rowClick(list, 2);
        // TYPE 3 opens the record on its third tab, which the health-record test sees as pager
        // item 2.
        assertEquals(3, started(messages, MyPatientActivity.class).getIntExtra("TYPE", 0));
        rowClick(list, 3);
        // A plain message passes its full text to the details screen in CONTENT.
        assertEquals("请每天监测血压，低盐饮食，保证睡眠。", started(messages, MessageDetailsActivity.class).getStringExtra("CONTENT"));
        rowClick(list, 5);
        started(messages, InterActActivity.class);
        rowClick(list, 6);
        started(messages, MyDoctorActivity.class);

        Intent opened = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").addCategory("cn.com.calrezo.patient.yanhuatalk")
                .setPackage(main.getPackageName()).putExtra("cn.jpush.android.EXTRA", "{\"type\":\"10011\",\"url\":\"\"}");
        main.sendBroadcast(opened);
        idle();
        // The intent is recorded on the application's shadow, not the main activity's, so it is
        // read from there.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(InterActActivity.class.getName(), next.getComponent().getClassName());
    }

    /** 健康资讯 lists the news; an item opens its page and the read is recorded; a failed fetch closes its dialog. */
    @Test
    public void healthNewsOpensArticleAndRecordsRead() {
        MainActivity main = logIn("zhangmei");
        gridClick(home(main).findViewById(R.id.gridView), 1);
        MoreNewsActivity news = open(main, MoreNewsActivity.class);
        ListView list = news.findViewById(R.id.lv_information);
        // The adapter stays null until the reply is bound, so null is checked before counting.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("健康资讯", text(news.findViewById(android.R.id.content), R.id.message_title));
        assertEquals("如何正确使用峰流速仪", text(list.getAdapter().getView(1, null, list), R.id.tv_title));
        rowClick(list, 1);
        DepartmentInfoActivity article = open(news, DepartmentInfoActivity.class);
        // The WebView is not rendered; its shadow records the last URL passed to it.
        assertEquals(server.baseUrl() + "info/news/page/103", shadowOf((WebView) article.findViewById(R.id.webView)).getLastLoadedUrl());
        // The read is posted after the page opens, so the stub's newsReads list is polled until
        // one entry exists.
        waitUntil(() -> server.list("newsReads").size() == 1);
        JSONObject read = server.list("newsReads").getJSONObject(0);
        assertEquals("103", read.getString("announceId"));
        assertEquals("zhangmei", read.getString("heleNum"));
        // After this single read the article's stored readCount must be exactly 1.
        assertEquals(1, server.find("news", "id", "103").getIntValue("readCount"));

        // From here every alerts request gets a 500, so a screen built now fails its first fetch.
        server.route("info/alertsServlet", req -> StubServer.Reply.fail(500, "busy"));
        // Built directly with the tile's type 6 extra, so no navigation from the main screen is
        // needed.
        MoreNewsActivity failed = Robolectric.buildActivity(MoreNewsActivity.class, new Intent().putExtra("type", 6)).setup().get();
        waitUntil(() -> "当前网络不可用，请检查网络设置".equals(ShadowToast.getTextOfLatestToast()));
        // The progress dialog field pd must be dismissed on the error path; the toast is awaited
        // first so this runs after that path.
        assertFalse(failed.pd.isShowing());
    }

    /** Rating a service (zero refused, a network failure told) and signing up for an activity; the list then shows both done. */
    @Test
    public void interactionRateAndSignUpShowDone() {
        MainActivity main = logIn("zhangmei");
        gridClick(home(main).findViewById(R.id.gridView), 2);
        // Kept as a controller so the list screen can later be paused and resumed to fetch again.
        ActivityController<InterActActivity> controller = Robolectric.buildActivity(InterActActivity.class, started(main, InterActActivity.class)).setup();
        InterActActivity interact = controller.get();
        ListView list = interact.findViewById(R.id.list);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Before any action, row 0 offers rating and row 1 offers sign-up.
        assertEquals("评价", action(list, 0));
        assertEquals("报名", action(list, 1));

        rowClick(list, 0);
        InterActDetailActivity detail = open(interact, InterActDetailActivity.class);
        assertEquals("我要评价", ((Button) detail.findViewById(R.id.btn_action)).getText().toString());
        click(detail.findViewById(android.R.id.content), R.id.btn_action);
        EvaluateActivity evaluate = open(detail, EvaluateActivity.class);
        click(evaluate.findViewById(android.R.id.content), R.id.btn_commit);
        // Committing with no stars is refused at once, with no request sent.
        assertEquals("请先评价！！", ShadowToast.getTextOfLatestToast());
        ((ViewGroup) evaluate.findViewById(R.id.ratingbar)).getChildAt(3).performClick();
        ((EditText) evaluate.findViewById(R.id.et_message)).setText("随访很及时");
        String ip = WebService.Ip;
        // Points requests at an address with nothing listening so the commit fails with a network
        // error.
        WebService.Ip = "http://127.0.0.1:1/talk/";
        click(evaluate.findViewById(android.R.id.content), R.id.btn_commit);
        waitUntil(() -> "当前网络不可用，请检查网络设置".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the progress view must be hidden again.
        assertEquals(View.GONE, evaluate.findViewById(R.id.progress).getVisibility());
        // Restored before the retry so the next commit reaches the stub.
        WebService.Ip = ip;
        click(evaluate.findViewById(android.R.id.content), R.id.btn_commit);
        waitUntil(() -> "评价成功".equals(ShadowToast.getTextOfLatestToast()));
        // A successful rating finishes both the rating screen and the detail screen under it.
        assertTrue(evaluate.isFinishing() && detail.isFinishing());
        JSONObject rating = server.list("interactionRatings").getJSONObject(0);
        // Clicking child index 3 of the rating bar, the fourth star, stores satisfaction 4.
        assertEquals("4", rating.getString("satisfaction"));
        assertEquals("随访很及时", rating.getString("contents"));

        rowClick(list, 1);
        InterActDetailActivity detail2 = open(interact, InterActDetailActivity.class);
        click(detail2.findViewById(android.R.id.content), R.id.btn_action);
        SignUpActivity signUp = open(detail2, SignUpActivity.class);
        click(signUp.findViewById(android.R.id.content), R.id.btn_commit);
        // A sign-up with no head count is refused with a toast before any request.
        assertEquals("请输入人数", ShadowToast.getTextOfLatestToast());
        ((EditText) signUp.findViewById(R.id.et_num)).setText("2");
        ((EditText) signUp.findViewById(R.id.et_message)).setText("张梅 13800000001");
        click(signUp.findViewById(android.R.id.content), R.id.btn_commit);
        waitUntil(() -> "报名成功".equals(ShadowToast.getTextOfLatestToast()));
        // peopleNum is stored as the string typed into et_num.
        assertEquals("2", server.list("interactionSignups").getJSONObject(0).getString("peopleNum"));

        // Pausing then resuming the list screen makes it fetch again, which is how the new action
        // states reach the rows.
        controller.pause().resume();
        rowClick(list, 1);
        // Consumes the detail intent from the shadow's queue without opening that screen.
        started(interact, InterActDetailActivity.class);
        // rows > 1 keeps the adapter lookups valid while the reload is in flight.
        waitUntil(() -> rows(list) > 1 && "已评价".equals(action(list, 0)) && "已报名".equals(action(list, 1)));
    }

    /** Family members list; a row opens the chat with that member. */
    @Test
    public void familyMembersOpenChat() {
        MainActivity main = logIn("zhangmei");
        gridClick(home(main).findViewById(R.id.gridView), 8);
        FamilyActivity family = open(main, FamilyActivity.class);
        ListView list = family.findViewById(R.id.listView);
        // Two family members exist for this user in the stub data.
        waitUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals(View.GONE, family.findViewById(R.id.layout_no_data).getVisibility());
        rowClick(list, 1);
        Intent chat = started(family, ChatActivity.class);
        // Row 1 opens the chat with the member's chat id and display name as extras.
        assertEquals("p_zhangxiaoyu", chat.getStringExtra("userId"));
        assertEquals("张小雨", chat.getStringExtra("userName"));
    }

    /** Without family members the hotline is offered through the action sheet. */
    @Test
    public void noFamilyOffersHotline() {
        // This user has no family members but does own packages, as the package test also shows.
        MainActivity main = logIn("zhaolei");
        gridClick(home(main).findViewById(R.id.gridView), 8);
        FamilyActivity family = open(main, FamilyActivity.class);
        View empty = family.findViewById(R.id.layout_no_data);
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        // Tapping the empty layout adds the action-sheet fragment tagged actionSheet.
        empty.performClick();
        idle();
        Fragment sheet = family.getSupportFragmentManager().findFragmentByTag("actionSheet");
        assertNotNull(sheet);
        // phoneNum is a private field filled by a request, so it is read by reflection and polled.
        waitUntil(() -> "025-86660000".equals(readPhone(family)));
        // The sheet's Dialog is taken from the DialogFragment; callHotline clicks its call button.
        assertTrue(callHotline(((android.support.v4.app.DialogFragment) sheet).getDialog()));
        // The call button starts an intent whose data is a tel: URI for the hotline.
        assertEquals("tel:025-86660000", shadowOf(family).getNextStartedActivity().getData().toString());
    }

    /** 报告处方 checks the password first (a wrong one refused), then shows the report grid opening the local pages. */
    @Test
    public void reportsAfterPasswordOpenLocalPages() throws Exception {
        MainActivity main = logIn("zhangmei");
        click(home(main), R.id.layout_recipe);
        RecipeCodeActivity code = open(main, RecipeCodeActivity.class);
        View page = code.findViewById(android.R.id.content);
        ((EditText) code.findViewById(R.id.password)).setText("000000");
        click(page, R.id.tv_next);
        waitUntil(() -> "验证失败".equals(ShadowToast.getTextOfLatestToast()));
        // peekNextStartedActivity leaves the queue untouched, and null proves the wrong password
        // started nothing.
        assertNull(shadowOf(code).peekNextStartedActivity());
        ((EditText) code.findViewById(R.id.password)).setText("123456");
        click(page, R.id.tv_next);
        RecipeActivity recipe = open(code, RecipeActivity.class);
        // A correct password opens RecipeActivity and finishes the code screen, so Back skips it.
        assertTrue(code.isFinishing());
        AdapterView<?> grid = recipe.findViewById(R.id.gridView);
        // Five report tiles: position 0 opens the exam report with TYPE 1, position 4 the image
        // file list.
        assertEquals(5, grid.getAdapter().getCount());
        gridClick(grid, 0);
        Intent exam = started(recipe, WebViewActivity.class);
        assertEquals(VIEWS + "report/examReport.html", exam.getStringExtra("URL"));
        assertEquals(1, exam.getIntExtra("TYPE", 0));
        gridClick(grid, 4);
        assertEquals(VIEWS + "healthData/imageFileList.html", started(recipe, WebViewActivity.class).getStringExtra("URL"));
        // Opening the asset throws IOException if the page the tile points at is not packaged,
        // failing the test.
        recipe.getAssets().open("pwww/basic/dossier/views/report/examReport.html").close();
    }

    /** A questionnaire opens its page with the user's heleNum. */
    @Test
    public void questionnaireOpensPageWithHeleNum() {
        MainActivity main = logIn("zhangmei");
        click(home(main), R.id.layout_questionnaire);
        QuestionnaireActivity questionnaires = open(main, QuestionnaireActivity.class);
        ListView list = questionnaires.findViewById(R.id.listView);
        // Seven entries are present without waiting, so this list needs no server reply.
        assertEquals(7, list.getAdapter().getCount());
        rowClick(list, 2);
        Intent page = started(questionnaires, NoActionBarWebViewActivity.class);
        // The page URL carries the user's heleNum as a query parameter; in this stub data it
        // equals the login name.
        assertEquals(VIEWS + "healthData/mmrcIndex.html?heleNum=zhangmei", page.getStringExtra("intent_url"));
    }

    /** A signed doctor who is not yet a contact: shown with the sign end, and added as a contact. */
    @Test
    public void signedDoctorAddedAsContact() throws Exception {
        // A user with a signed doctor who is not yet in the chat contacts.
        MainActivity main = logIn("chenxi");
        click(home(main), R.id.layout_my_doctor);
        MyDoctorActivity doctor = open(main, MyDoctorActivity.class);
        View page = doctor.findViewById(android.R.id.content);
        // The doctor's name appears only after the reply, so the header fields are checked after
        // waiting for it.
        waitUntil(() -> text(page, R.id.tv_doctor_name).equals("王健"));
        assertEquals("产科|主任医师", text(page, R.id.tv_doctor_departments));
        assertEquals("到期时间：2027-06-30", text(page, R.id.tv_time));
        assertEquals("确认我的医生", text(page, R.id.tv_next));
        click(page, R.id.tv_next);
        waitUntil(() -> "发送请求成功,等待对方验证".equals(ShadowToast.getTextOfLatestToast()));
        // The request is checked on the chat library's contact manager, keyed by the doctor's chat
        // id and carrying the patient's name.
        assertTrue(EMContactManager.getInstance().getContactRequests().get("d_wangjian").contains("陈曦"));
        // tv_right opens the doctor rating screen.
        click(page, R.id.tv_right);
        started(doctor, DocEvaluateActivity.class);
    }

    /** A signed doctor who is a contact: the button opens the chat. */
    @Test
    public void signedDoctorContactOpensChat() {
        MainActivity main = logIn("sunli");
        click(home(main), R.id.layout_my_doctor);
        MyDoctorActivity doctor = open(main, MyDoctorActivity.class);
        View page = doctor.findViewById(android.R.id.content);
        // When the doctor is already a contact, the button's label switches to starting a chat.
        waitUntil(() -> text(page, R.id.tv_next).equals("发起会话"));
        click(page, R.id.tv_next);
        ChatActivity chat = open(doctor, ChatActivity.class);
        assertEquals("d_liping", chat.getIntent().getStringExtra("userId"));
        // The chat screen's title shows the doctor's name taken from the passed user.
        assertEquals("李萍", text(chat.findViewById(android.R.id.content), R.id.tv_title));
    }

    /** With packages and no doctor: the packages bought, the hotline; a package opens its details; the doctors tab shows them too. */
    @Test
    public void packagesAndHotlineWithoutDoctor() {
        MainActivity main = logIn("zhaolei");
        click(home(main), R.id.layout_my_doctor);
        MyDoctorActivity doctor = open(main, MyDoctorActivity.class);
        ListView list = doctor.findViewById(R.id.listView);
        // Waits for both package rows and for the footer, the adapter's last view, to end with the
        // hotline number.
        waitUntil(() -> list.getAdapter() != null && rows(list) == 2 && text(footer(list), R.id.tv_content).endsWith("025-86660000"));
        rowClick(list, 2);
        Intent details = started(doctor, PackageDetailsActivity.class);
        // Clicking list position 2 sends position 1: the extra is one less than the list position.
        assertEquals(1, details.getIntExtra("position", -1));
        click(footer(list), R.id.tv_next_phone);
        // null accepts any target because a dial intent has no component to compare.
        assertEquals("tel:025-86660000", started(doctor, null).getData().toString());

        main.findViewById(R.id.tab_doctor).performClick();
        idle();
        // find also searches child fragment managers, which a fragment nested in the doctors tab
        // needs.
        WhetherDocFragment whether = find(main, WhetherDocFragment.class);
        ListView packages = whether.getView().findViewById(R.id.listView);
        waitUntil(() -> packages.getAdapter() != null && rows(packages) == 2);
        // The doctors tab shows the same two packages and keeps the list visible.
        assertEquals(View.VISIBLE, packages.getVisibility());
    }

    /** Rating a consultation (zero refused) moves it from the first tab to the second. */
    @Test
    public void ratingMovesItemToSecondTab() {
        MainActivity main = logIn("zhangmei");
        click(home(main), R.id.layout_doc_evaluate);
        DocEvaluateActivity evaluate = open(main, DocEvaluateActivity.class);
        // fragments is a static list on DocEvaluateActivity: index 0 is the unrated tab, index 1
        // the rated tab.
        ListView not = DocEvaluateActivity.fragments.get(0).getView().findViewById(R.id.listView);
        ListView done = DocEvaluateActivity.fragments.get(1).getView().findViewById(R.id.listView);
        waitUntil(() -> rows(not) == 2 && rows(done) == 1);
        // Clicking an unrated row shows a rating dialog.
        rowClick(not, 2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_confirm).performClick();
        // Confirming with no stars keeps the dialog open.
        assertTrue(dialog.isShowing());
        ((ViewGroup) dialog.findViewById(R.id.ratingbar)).getChildAt(3).performClick();
        dialog.findViewById(R.id.tv_confirm).performClick();
        // On success both tabs reload: rated goes from 1 to 2 and unrated from 2 to 1.
        waitUntil(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()) && rows(done) == 2);
        assertEquals(1, rows(not));
        // The row left unrated is the other consultation, showing the rated one was removed.
        assertEquals("王健", text(not.getAdapter().getView(1, null, not), R.id.tv_name));
        // The fourth star, child index 3, stores remark 4 on rating record 502.
        assertEquals(4f, server.find("ratings", "id", 502).getFloatValue("remark"), 0);
    }

    /** The health record opened from a referral message on tab 3; every tab can be tapped; records open their form page. */
    @Test
    public void healthRecordFromReferralMessage() {
        MainActivity main = logIn("zhangmei");
        click(home(main), R.id.layout_right);
        HomeMessageActivity messages = open(main, HomeMessageActivity.class);
        ListView list = messages.findViewById(R.id.listView);
        waitUntil(() -> rows(list) == 15);
        // Row 2 is the referral message, which opens the health record on its referrals tab.
        rowClick(list, 2);
        MyPatientActivity record = open(messages, MyPatientActivity.class);
        View page = record.findViewById(android.R.id.content);
        waitUntil(() -> text(page, R.id.tv_name).equals("张梅(女,36岁)"));
        assertEquals("支气管哮喘", text(page, R.id.tv_diagnose));
        assertEquals("2", text(page, R.id.tv_already));
        assertEquals("4", text(page, R.id.tv_total));
        assertEquals("2", text(page, R.id.tv_count));
        assertEquals("暂未签约", text(page, R.id.tv_time));
        ViewPager pager = record.findViewById(R.id.viewPager);
        // Pager index 2 is the third tab, matching the TYPE 3 the message sent.
        assertEquals(2, pager.getCurrentItem());
        ListView transfers = find(record, cn.com.calrezo.patient.yanhuatalk.activity.patient.MyThreeFragment.class).getView().findViewById(R.id.listView);
        waitUntil(() -> rows(transfers) == 2);
        rowClick(transfers, 1);
        // Clicking a referral shows its reply text in a dialog.
        assertEquals("已安排呼吸内科李萍医生接诊，请于周一上午就诊。", text(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), R.id.tv_content));

        click(page, R.id.layout_one);
        // Tapping layout_one moves the pager to index 0.
        assertEquals(0, pager.getCurrentItem());
        ListView records = find(record, cn.com.calrezo.patient.yanhuatalk.activity.patient.MyOneFragment.class).getView().findViewById(R.id.listView);
        waitUntil(() -> rows(records) == 2);
        records.getAdapter().getView(1, null, records).findViewById(R.id.tv_next).performClick();
        Intent form = started(record, MyWebViewActivity.class);
        assertEquals("支气管哮喘随访表", form.getStringExtra("title"));
        // The form screen is built from the started intent so its WebView's loaded URL can be
        // checked.
        MyWebViewActivity web = Robolectric.buildActivity(MyWebViewActivity.class, form).setup().get();
        assertTrue(shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl().startsWith(VIEWS + "followUp/asthma.html?"));

        // A follow-up task: the form picked in the dialog opens for that task.
        click(page, R.id.layout_two);
        ListView tasks = find(record, cn.com.calrezo.patient.yanhuatalk.activity.patient.MyTwoFragment.class).getView().findViewById(R.id.listView);
        waitUntil(() -> rows(tasks) == 2);
        tasks.getAdapter().getView(1, null, tasks).findViewById(R.id.tv_next).performClick();
        // tv_three in the form-choice dialog picks the form this task opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_three).performClick();
        Intent task = started(record, MyWebViewActivity.class);
        assertEquals("综合随访表", task.getStringExtra("title"));
        // The task's own id is passed along with the chosen form's title.
        assertEquals(801, task.getIntExtra("id", 0));
        web = Robolectric.buildActivity(MyWebViewActivity.class, task).setup().get();
        assertTrue(shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl().startsWith(VIEWS + "followUp/complex.html?"));
    }

    /** A failed load-more on each health-record list stops its spinner and keeps its page: the next load-more brings it. */
    @Test
    public void healthRecordListsRetryFailedPage() throws Exception {
        // Adds rows before the first load; starting from two entries, each list holds 16: one page
        // of 15 plus one row.
        moreFollowUps();
        logIn("zhangmei");
        MyPatientActivity record = Robolectric.buildActivity(MyPatientActivity.class).setup().get();
        ((ViewPager) record.findViewById(R.id.viewPager)).setCurrentItem(1);
        idle();
        ListView[] lists = {find(record, cn.com.calrezo.patient.yanhuatalk.activity.patient.MyOneFragment.class).getView().findViewById(R.id.listView),
                find(record, cn.com.calrezo.patient.yanhuatalk.activity.patient.MyTwoFragment.class).getView().findViewById(R.id.listView),
                find(record, cn.com.calrezo.patient.yanhuatalk.activity.patient.MyThreeFragment.class).getView().findViewById(R.id.listView)};
        waitUntil(() -> rows(lists[0]) == 15 && rows(lists[1]) == 15 && rows(lists[2]) == 15);
        // Saved so the replacement server listens on the port the app already uses.
        int port = java.net.URI.create(server.baseUrl()).getPort();
        server.stop();
        for (ListView l : lists) ((cn.com.calrezo.patient.yanhuatalk.widget.view.XListView) l).loadMore();
        // Each footer back at its idle label shows each failed load-more stopped its spinner.
        waitUntil(() -> java.util.Arrays.stream(lists).allMatch(l -> ((TextView) footer(l)).getText().toString().equals("查看更多")));
        server = new StubServer(port);
        // The new server starts from its initial data, so the extra rows must be added again for a
        // second page to exist.
        moreFollowUps();
        for (ListView l : lists) ((cn.com.calrezo.patient.yanhuatalk.widget.view.XListView) l).loadMore();
        // Each list reaching 16 means the page that failed was fetched on the retry.
        waitUntil(() -> rows(lists[0]) == 16 && rows(lists[1]) == 16 && rows(lists[2]) == 16);
    }

    /** The basic-information menu (started by no screen) opens its local pages. */
    @Test
    public void informationMenuOpensPages() {
        logIn("zhangmei");
        // Built directly because no screen starts it; login still runs first so the user is set.
        InformationActivity info = Robolectric.buildActivity(InformationActivity.class).setup().get();
        ListView list = info.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        rowClick(list, 1);
        // Row 1 opens the genetic-disease page in WebViewActivity.
        assertEquals(VIEWS + "basicInfo/geneticDiseases.html", started(info, WebViewActivity.class).getStringExtra("URL"));
    }

    // ---- helpers ----

    private MainActivity logIn(String user) {
        // Every test user logs in with the same password.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText("123456");
        // performClick returns true only when a click listener is attached, so a missing listener
        // fails here.
        assertTrue(login.findViewById(R.id.btn_login).performClick());
        // Waits for the intent the login screen starts and builds the main screen from it.
        return open(login, MainActivity.class);
    }

    private static View home(MainActivity main) {
        // The home tab's root view, from the HomeFragment found in the main screen.
        return find(main, HomeFragment.class).getView();
    }

    /**
     * Searches the activity's fragments and one level of their child fragments and returns the
     * first of the given class; anything nested deeper is not found.
     */
    private static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            for (Fragment c : f.getChildFragmentManager().getFragments()) {
                if (type.isInstance(c)) return type.cast(c);
            }
        }
        // Fails with the class name when no fragment matches.
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The intent of the next activity started from `from` (of any class when expected is null). */
    private static Intent started(Activity from, Class<? extends Activity> expected) {
        // Peeks first so the intent stays queued while waiting, then takes it with getNext, which
        // removes it so the next call sees the following start.
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Compared by class name from the intent's component, so a dial or other implicit intent
        // needs expected null.
        if (expected != null) assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static <T extends Activity> T open(Activity from, Class<T> expected) {
        // setup runs create, start and resume on an activity given the intent the previous screen
        // started.
        return Robolectric.buildActivity(expected, started(from, expected)).setup().get();
    }

    /**
     * Finds the call button by its label among the dialog's touchable views; false when none
     * matches, so the caller's assertTrue fails.
     */
    private static boolean callHotline(Dialog sheet) {
        for (View v : sheet.getWindow().getDecorView().getTouchables()) {
            if (v instanceof Button && ((Button) v).getText().toString().equals("呼叫示例咨询电话")) {
                v.performClick();
                return true;
            }
        }
        return false;
    }

    /** 14 more copies of zhangmei's first follow-up record, task and referral: each list fills two pages. */
    private void moreFollowUps() {
        for (String name : new String[] {"followupRecords", "followupTasks", "referrals"}) {
            // Each list gets 14 clones of its first entry.
            for (int i = 0; i < 14; i++) server.list(name).add(server.list(name).getJSONObject(0).clone());
        }
    }

    private static String readPhone(Activity family) {
        try {
            // phoneNum is private on FamilyActivity, so it is opened with setAccessible before
            // reading.
            java.lang.reflect.Field f = FamilyActivity.class.getDeclaredField("phoneNum");
            f.setAccessible(true);
            return (String) f.get(family);
        } catch (ReflectiveOperationException e) {
            // Reflection failures surface as test failures, not checked exceptions.
            throw new AssertionError(e);
        }
    }

    private static int rows(ListView list) {
        ListAdapter a = list.getAdapter();
        // Header-wrapped adapters are unwrapped so header and footer views are not counted; a null
        // adapter throws, so callers check it first where it may be unset.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter().getCount() : a.getCount();
    }

    private static String action(ListView list, int row) {
        // Reads the action label of a row by building its view from the adapter.
        return text(list.getAdapter().getView(row, null, list), R.id.tv_action);
    }

    private static void gridClick(AdapterView<?> grid, int position) {
        // Passes a null view with id equal to position; the grid's item listener gets no row view.
        grid.performItemClick(null, position, position);
        idle();
    }

    private static void rowClick(ListView list, int position) {
        // The row view is built with getView so a listener that reads the clicked view sees real
        // content.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    private static View footer(ListView list) {
        // The last adapter position, which is the footer view on lists that have one.
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    private static void click(View root, int id) {
        // Fails when the view has no click listener; idling then runs what the click posted.
        assertTrue(root.findViewById(id).performClick());
        idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs every task queued on the main looper, including results posted back from network
        // threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Volley's network dispatcher threads alive in the process. */
    private static long dispatchers() {
        // Counts live threads that are Volley network dispatchers; a second request queue would
        // add its own.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    private static void waitUntil(BooleanSupplier condition) {
        // Polls every 20 ms for up to 30 seconds, idling before each check so posted results are
        // applied.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; ) {
            idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // On timeout the failure message includes the latest toast, which often shows why a
        // request failed.
        fail("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
    }
}
