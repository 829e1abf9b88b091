/*
 * Robolectric tests drive the doctors tab and the screens it opens against a local server started
 * before each test and stopped after it. Most tests first call signIn, which performs the app's
 * login steps in order: a server login, a profile fetch stored as the current user, then a chat
 * login that also fills the application's contact map. The helper until pumps the main looper and
 * polls a condition, because server replies and chat callbacks arrive asynchronously. Screens are
 * built directly or from the Intent a click recorded, which start checks before building.
 */
package cn.com.calrezo.patient.yanhuatalk.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.calrezo.patient.yanhuatalk.DocTalkApplication;
import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.activity.AddFriendActivity;
import cn.com.calrezo.patient.yanhuatalk.activity.BaseActivity;
import cn.com.calrezo.patient.yanhuatalk.activity.ChatActivity;
import cn.com.calrezo.patient.yanhuatalk.activity.DoctorChatSetActivity;
import cn.com.calrezo.patient.yanhuatalk.activity.DoctorDetailActivity;
import cn.com.calrezo.patient.yanhuatalk.activity.HeleAlertDialog;
import cn.com.calrezo.patient.yanhuatalk.activity.ScannerActivity;
import cn.com.calrezo.patient.yanhuatalk.activity.TestActivity;
import cn.com.calrezo.patient.yanhuatalk.domain.CurrentUser;
import cn.com.calrezo.patient.yanhuatalk.domain.User;
import cn.com.calrezo.patient.yanhuatalk.fragment.DoctorChatAllHistoryFragment;
import cn.com.calrezo.patient.yanhuatalk.fragment.DoctorListFragment;
import cn.com.calrezo.patient.yanhuatalk.service.WebService;
import cn.com.calrezo.patient.yanhuatalk.utils.AppUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.lanmerel.patient.register.PaymentRequest;

import me.dm7.barcodescanner.zbar.ZBarScannerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * The doctors tab (AddressFragment) and the screens it opens, through the server replacement and
 * the chat stand-in: doctor list and chat history, search, detail, QR scan, chat, chat settings.
 */
@RunWith(RobolectricTestRunner.class)
public class DoctorsJobsTest {
    /**
     * Created in startServer and stopped in stopServer, so each test gets its own server whose
     * records a test can read or change through find.
     */
    private StubServer server;

    /** Shows the doctors tab as the main screen does: one tab fragment, hidden when another tab is shown. */
    public static class TabHost extends BaseActivity {
        /**
         * Created with the host so tests can reach the fragment's view directly, for example to
         * read its badge text views.
         */
        AddressFragment tab = new AddressFragment();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            container.setId(R.id.fragment_container);
            setContentView(container);
            // commitNow rather than commit, so the fragment and its view exist as soon as setup()
            // returns and tests can query them immediately.
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, tab).commitNow();
        }

        /**
         * Tests rely on hiding the tab to make the fragment reload the current user; showing and
         * then hiding again is how they trigger a second reload.
         */
        void setTabHidden(boolean hidden) {
            if (hidden) getSupportFragmentManager().beginTransaction().hide(tab).commitNow();
            else getSupportFragmentManager().beginTransaction().show(tab).commitNow();
        }
    }

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        // Runs after the server is up, so whatever this call fetches comes from the fresh per-test
        // server.
        PaymentRequest.checkoutVersions(DocTalkApplication.getInstance());
    }

    @After
    public void stopServer() {
        // Ends the chat session signIn opened before the server goes away, so the next test starts
        // its chat login from a logged-out state.
        EMChatManager.getInstance().logout(null);
        server.stop();
    }

    /**
     * Each pass idles the main looper, so posted callbacks run before the condition is checked. It
     * makes at most 500 passes with a 10 ms sleep between them, roughly 5 seconds plus idle time,
     * before failing with the given label.
     */
    private static void until(String what, Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView, and
     * NullPointerException if the root has no view with that id.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Logs in as the app does: server login, the user's profile, then the chat service and its contacts. */
    private void signIn(String heleNum) throws Exception {
        // A one-slot array lets the anonymous Handler store the reply and the until lambdas read
        // it, since captured locals must be effectively final.
        final Message[] reply = new Message[1];
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The looper recycles a Message after handleMessage returns, so a copy is kept
                // instead of the original.
                reply[0] = Message.obtain(msg);
            }
        };
        Map<String, String> params = new HashMap<>();
        params.put("identity", "patient");
        params.put("key", heleNum);
        params.put("password", AppUtils.md5("123456"));
        WebService.postLogin(null, DocTalkApplication.getInstance(), params, handler);
        until("login", () -> reply[0] != null);
        // The login must reply with what 10; the chat credentials are read from the reply object
        // only after this check passes.
        assertEquals(10, reply[0].what);
        final String huanxinId = ((org.json.JSONObject) reply[0].obj).getString("huanxinId");
        final String huanxinPwd = ((org.json.JSONObject) reply[0].obj).getString("huanxinPwd");
        // Cleared so the next until waits for the profile reply instead of returning at once on
        // the login reply still in the slot.
        reply[0] = null;
        WebService.getPersonInfo("patient", null, DocTalkApplication.getInstance(), huanxinId, handler);
        until("profile", () -> reply[0] != null);
        // The profile reply's text is parsed with fastjson into CurrentUser and set as the current
        // user, which the screens later read.
        WebService.setCurrentUser(JSON.parseObject(reply[0].obj.toString(), CurrentUser.class));
        final boolean[] chat = new boolean[1];
        // Only onSuccess sets the flag. A failed chat login therefore shows up as a "chat login"
        // timeout from until, not as an error from onError.
        EMChatManager.getInstance().login(huanxinId, huanxinPwd, new EMCallBack() {
            public void onSuccess() {
                DocTalkApplication.getInstance().setUserName(huanxinId);
                DocTalkApplication.getInstance().setPassword(huanxinPwd);
                Map<String, User> contacts = new HashMap<>();
                try {
                    // Builds a User for each contact name, keyed by that name. The checked
                    // exception is rethrown as AssertionError because onSuccess cannot throw it.
                    for (String name : EMContactManager.getInstance().getContactUserNames()) {
                        User user = new User();
                        user.setUsername(name);
                        contacts.put(name, user);
                    }
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
                DocTalkApplication.getInstance().setContactList(contacts);
                chat[0] = true;
            }

            public void onProgress(int progress, String status) {
            }

            public void onError(int code, String message) {
            }
        });
        until("chat login", () -> chat[0]);
    }

    /**
     * Builds an outgoing message but sets the sender to the given id and the recipient to the
     * signed-in chat user, so receiveMessage treats it as incoming. It must be called after
     * signIn, because the recipient comes from the user name stored there.
     */
    private static EMMessage received(String from, String text) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.setFrom(from);
        message.setTo(DocTalkApplication.getInstance().getUserName());
        message.addBody(new TextMessageBody(text));
        return message;
    }

    /** A signed patient whose doctor wangjian is a contact, with one unread message from him. */
    private TabHost signedTab() throws Exception {
        // Accepted before signIn, so the contact names read in signIn's chat callback already
        // include this doctor.
        EMContactManager.getInstance().acceptInvitation("d_wangjian");
        signIn("chenxi");
        // The sender id carries a prefix that the accepted contact name lacks; the tests below
        // expect the doctor's list and history rows to show for this message.
        EMChatManager.getInstance().receiveMessage(received("yh_d_wangjian", "明天上午来复诊"));
        final TabHost host = Robolectric.buildActivity(TabHost.class).setup().get();
        // Returns only once the doctor list has exactly one row, that is, after the list has
        // finished loading.
        until("doctor list", () -> doctorList(host).getCount() == 1);
        return host;
    }

    private static android.support.v4.app.FragmentPagerAdapter pages(TabHost host) {
        return (android.support.v4.app.FragmentPagerAdapter) ((ViewPager) host.findViewById(R.id.viewPager)).getAdapter();
    }

    private static ListView doctorList(TabHost host) {
        return pages(host).getItem(0).getView().findViewById(R.id.list);
    }

    /**
     * A null intent means the click started nothing. The intent must also target the requested
     * class, so a screen is never built from the wrong intent.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void signedUserSeesDoctorListAndChatHistoryWithUnreadBadge() throws Exception {
        // signedTab leaves the patient with one doctor contact and one unread message.
        TabHost host = signedTab();
        ViewPager pager = host.findViewById(R.id.viewPager);
        // A signed user gets two pages, the doctor list and the chat history, while the unsigned
        // user in the next test gets one.
        assertEquals(2, pager.getAdapter().getCount());
        ListView doctors = doctorList(host);
        View row = doctors.getAdapter().getView(0, null, doctors);
        assertEquals("王健", text(row, R.id.tv_name));
        assertEquals("主任医师", text(row, R.id.tv_tech_title));
        assertEquals("产科", text(row, R.id.tv_department));
        // The tab's message badge shows the single unread message from signedTab.
        assertEquals("1", text(host.tab.getView(), R.id.tv_message));
        // With no contact request sent yet, the address badge stays invisible. After a request it
        // reads 1, as the detail test shows.
        assertEquals(View.INVISIBLE, host.findViewById(R.id.tv_address).getVisibility());

        // The chat tab names the doctor, shows the last message and its unread count.
        host.findViewById(R.id.layout_two).performClick();
        // Idled so the page switch from the click is processed before the history page is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView history = pages(host).getItem(1).getView().findViewById(R.id.list);
        View chatRow = history.getAdapter().getView(0, null, history);
        assertEquals("王健", text(chatRow, R.id.tv_name));
        assertEquals("明天上午来复诊", text(chatRow, R.id.tv_message));
        assertEquals("1", text(chatRow, R.id.tv_unread));

        // A message arriving updates the badge.
        EMChatManager.getInstance().receiveMessage(received("yh_d_wangjian", "记得空腹"));
        // The second unread message raises the tab badge from 1 to 2.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", text(host.tab.getView(), R.id.tv_message));

        // A doctor row opens the doctor's detail with the chat button.
        doctors.performItemClick(null, 0, 0);
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertEquals("d_wangjian", detail.getStringExtra("userId"));
        assertEquals(DoctorDetailActivity.class.getName(), detail.getComponent().getClassName());
    }

    @Test
    public void unsignedUserSeesHasDoctorPageUntilSignedOnReload() throws Exception {
        signIn("zhangmei");
        TabHost host = Robolectric.buildActivity(TabHost.class).setup().get();
        final ViewPager pager = host.findViewById(R.id.viewPager);
        assertEquals(1, pager.getAdapter().getCount());
        assertTrue(pages(host).getItem(0) instanceof WhetherDocFragment);

        // Leaving the tab reloads the user; still unsigned, the page stays.
        final CurrentUser before = WebService.getCurrentUser();
        host.setTabHidden(true);
        // Compares references, so it waits until the reload has replaced the CurrentUser object,
        // even if the new object's values are unchanged.
        until("reload", () -> WebService.getCurrentUser() != before);
        assertEquals(1, pager.getAdapter().getCount());

        // Once the hospital side signs her, the next reload shows the doctor pages.
        server.find("users", "heleNum", "zhangmei").put("hasSign", true);
        host.setTabHidden(false);
        // Show and then hide again to fire the second hidden-change reload. The pager then grows
        // from 1 page to 2.
        host.setTabHidden(true);
        until("doctor pages", () -> pager.getAdapter().getCount() == 2);
        assertTrue(pages(host).getItem(0) instanceof DoctorListFragment);
        assertTrue(pages(host).getItem(1) instanceof DoctorChatAllHistoryFragment);
        assertTrue(WebService.getCurrentUser().isHasSign());
    }

    @Test
    public void searchDoctorsByName() throws Exception {
        signIn("zhangmei");
        TabHost host = Robolectric.buildActivity(TabHost.class).setup().get();
        host.findViewById(R.id.iv_add).performClick();
        final AddFriendActivity search = start(AddFriendActivity.class, shadowOf(host).getNextStartedActivity());
        ((EditText) search.findViewById(R.id.et_search)).setText("李");
        search.findViewById(R.id.iv_search).performClick();
        final ListView rows = search.findViewById(R.id.list_new_doctor);
        // The adapter is set only when the search reply arrives. Before that getAdapter() is null,
        // so the test waits on that instead of a row count.
        until("search rows", () -> rows.getAdapter() != null);
        // The search text must match exactly one doctor in the server data.
        assertEquals(1, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("李萍", text(row, R.id.tv_name));
        assertEquals("副主任医师", text(row, R.id.tv_tech_title));
        assertEquals("南京市秦淮区", text(row, R.id.tv_address));
        // The clicked row must start a screen whose userId is the doctor's id with the d_ prefix.
        rows.performItemClick(row, 0, 0);
        assertEquals("d_liping", shadowOf(search).getNextStartedActivity().getStringExtra("userId"));
    }

    @Test
    public void doctorDetailShowsProfileAndClinicsAndAddsContacts() throws Exception {
        TabHost host = signedTab();
        doctorList(host).performItemClick(null, 0, 0);
        final DoctorDetailActivity detail = start(DoctorDetailActivity.class, shadowOf(host).getNextStartedActivity());
        final ListView clinics = detail.findViewById(R.id.lv_clinic);
        // The clinic list and the title are filled separately, so the test waits until both are
        // present before checking either.
        until("profile and clinics", () -> clinics.getAdapter() != null && text(detail.getWindow().getDecorView(), R.id.tv_title).length() > 0);
        View screen = detail.getWindow().getDecorView();
        assertEquals("王健", text(screen, R.id.tv_title));
        assertEquals("账号：wangjian", text(screen, R.id.tv_tech_title));
        assertEquals("从事产科临床工作二十年。", text(screen, R.id.tv_introduce));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_clinic).getVisibility());
        assertEquals(2, clinics.getAdapter().getCount());
        assertEquals("周二上午", text(clinics.getAdapter().getView(0, null, clinics), R.id.tv_time));
        // Opened from the doctor list, without an "id" extra, the add row is hidden. The add
        // screens below pass id 2 to show it.
        assertEquals(View.GONE, detail.findViewById(R.id.rl_add).getVisibility());

        detail.findViewById(R.id.btn_chat).performClick();
        Intent chat = shadowOf(detail).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("yh_d_wangjian", chat.getStringExtra("userId"));
        assertEquals("王健", chat.getStringExtra("userName"));

        // Adding: oneself is refused, a friend is noted, another doctor gets a request.
        DoctorDetailActivity self = addScreen("p_chenxi");
        self.findViewById(R.id.btn_add).performClick();
        Intent alert = shadowOf(self).getNextStartedActivity();
        assertEquals("不能添加自己", alert.getStringExtra("msg"));
        HeleAlertDialog dialog = start(HeleAlertDialog.class, alert);
        assertEquals("不能添加自己", text(dialog.getWindow().getDecorView(), R.id.tv_msg));

        // A doctor already in the contact map set by signIn gets an AlertDialog instead of a new
        // request.
        addScreen("d_wangjian").findViewById(R.id.btn_add).performClick();
        assertEquals("此用户已是您的好友！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        final DoctorDetailActivity other = addScreen("d_liping");
        other.findViewById(R.id.btn_add).performClick();
        // The screen finishes only after the request goes out; the toast is awaited separately
        // because it may be posted after finish.
        until("request sent", other::isFinishing);
        until("toast", () -> "发送请求成功,等待对方验证".equals(ShadowToast.getTextOfLatestToast()));
        // The request text is expected to include the signed patient's name from the current user.
        assertEquals("您好，我是陈曦", EMContactManager.getInstance().getContactRequests().get("d_liping"));
        ((DoctorListFragment) pages(host).getItem(0)).refresh();
        // After refreshing the list, the tab's address badge reads 1 for the request just sent.
        assertEquals("1", text(host.tab.getView(), R.id.tv_address));
    }

    /**
     * Passes id 2 like the scan path, so these screens show the add row and button.
     */
    private DoctorDetailActivity addScreen(String userId) {
        return Robolectric.buildActivity(DoctorDetailActivity.class,
                new Intent().putExtra("id", 2).putExtra("userId", userId)).setup().get();
    }

    @Test
    public void scanningADoctorsCodeOpensTheDetail() throws Exception {
        signIn("zhangmei");
        TabHost host = Robolectric.buildActivity(TabHost.class).setup().get();
        host.findViewById(R.id.iv_scan).performClick();
        Intent scan = shadowOf(host).getNextStartedActivity();
        final ScannerActivity scanner = start(ScannerActivity.class, scan);
        ZBarScannerView camera = (ZBarScannerView) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);

        // A code whose host does not match is rejected with a toast; the scanner stays open, so
        // the same view is reused for the next code.
        camera.onCodeDecoded("http://other.example/card?id=1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("二维码无效！！！", ShadowToast.getTextOfLatestToast());

        // A matching code is expected to finish the scanner and open the detail for that code's
        // user, with the d_ prefix added.
        camera.onCodeDecoded("http://qr.demo.example/yhtalk?code=wangjian");
        until("detail", scanner::isFinishing);
        Intent detail = shadowOf(scanner).getNextStartedActivity();
        assertEquals(DoctorDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("d_wangjian", detail.getStringExtra("userId"));
        // The default 1 differs from 2, so this check proves the scanner set the "id" extra.
        assertEquals(2, detail.getIntExtra("id", 1));
        DoctorDetailActivity screen = start(DoctorDetailActivity.class, detail);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_add).getVisibility());

        // A new scanner is built from the same recorded intent, because the first one has already
        // finished.
        final ScannerActivity again = start(ScannerActivity.class, scan);
        ((ZBarScannerView) ((ViewGroup) again.findViewById(android.R.id.content)).getChildAt(0))
                .onCodeDecoded("http://qr.demo.example/yhtalk?code=nobody");
        // A code that matches no user also finishes the scanner, this time with the not-found
        // toast instead of opening a detail screen.
        until("not found", again::isFinishing);
        assertEquals("查无此人！！！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sentTextShowsInConversationAndChatHistory() throws Exception {
        signIn("zhangmei");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent().putExtra("userId", "yh_d_wangjian").putExtra("userName", "王健")).setup().get();
        assertEquals("王健", text(chat.getWindow().getDecorView(), R.id.tv_title));
        ((EditText) chat.findViewById(R.id.et_message)).setText("王医生您好");
        chat.findViewById(R.id.btn_send).performClick();
        ListView lines = chat.findViewById(R.id.list);
        // Sending appends one line to the open conversation: the text with a prefix for the
        // sender, and the input box is cleared.
        assertEquals(1, lines.getAdapter().getCount());
        assertEquals("我：王医生您好", lines.getAdapter().getItem(0));
        assertEquals("", ((EditText) chat.findViewById(R.id.et_message)).getText().toString());

        // A reply from the doctor shows in the open conversation, already read.
        EMChatManager.getInstance().receiveMessage(received("yh_d_wangjian", "请讲"));
        shadowOf(Looper.getMainLooper()).idle();
        // The doctor's reply is added as the second line, prefixed with the display name passed in
        // the "userName" extra.
        assertEquals("王健：请讲", lines.getAdapter().getItem(1));

        TestActivity history = Robolectric.buildActivity(TestActivity.class).setup().get();
        ListView rows = history.findViewById(R.id.list);
        View row = rows.getAdapter().getView(0, null, rows);
        // This history row shows the raw chat id, not a display name.
        assertEquals("yh_d_wangjian", text(row, R.id.tv_name));
        assertEquals("请讲", text(row, R.id.tv_message));
        // The unread text is empty because the reply arrived while the conversation was open.
        assertEquals("", text(row, R.id.tv_unread));
        rows.performItemClick(row, 0, 0);
        assertEquals("yh_d_wangjian", shadowOf(history).getNextStartedActivity().getStringExtra("userId"));
        TestActivity restored = Robolectric.buildActivity(TestActivity.class).setup().recreate().get();
        // After recreate there is still exactly one fragment, so restoring the saved state must
        // not add a second history fragment.
        assertEquals(1, restored.getSupportFragmentManager().getFragments().size());

        chat.findViewById(R.id.iv_setting).performClick();
        Intent settings = shadowOf(chat).getNextStartedActivity();
        assertEquals(DoctorChatSetActivity.class.getName(), settings.getComponent().getClassName());
        // Settings receive the doctor id with the d_ prefix, not the chat id the conversation was
        // opened with.
        assertEquals("d_wangjian", settings.getStringExtra("userId"));
    }

    @Test
    public void dossierPermissionSwitchIsSentAndShownBack() throws Exception {
        signIn("zhangmei");
        Intent intent = new Intent().putExtra("userId", "d_wangjian");
        final DoctorChatSetActivity settings = Robolectric.buildActivity(DoctorChatSetActivity.class, intent).setup().get();
        until("profile", () -> "王健".equals(text(settings.getWindow().getDecorView(), R.id.tv_title)));
        // The visible unblock icon marks the switch as initially off, since no permission record
        // exists on the server yet.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.iv_switch_unblock_groupmsg).getVisibility());

        settings.findViewById(R.id.rl_switch_block_groupmsg).performClick();
        // The icon flips at once on click, before the server stores the record, so the test waits
        // for the record separately.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.iv_switch_block_groupmsg).getVisibility());
        until("stored", () -> server.find("dossierAdmins", "doctorId", "d_wangjian") != null);
        JSONObject stored = server.find("dossierAdmins", "doctorId", "d_wangjian");
        assertEquals("p_zhangmei", stored.getString("myHuanxinId"));
        // The stored record links the doctor id to the patient's chat id, with flag 1 for on.
        assertEquals(1, stored.getIntValue("flag"));

        final DoctorChatSetActivity again = Robolectric.buildActivity(DoctorChatSetActivity.class, intent).setup().get();
        // A fresh settings screen must read the stored flag back and show the switch as on.
        until("shown back", () -> again.findViewById(R.id.iv_switch_block_groupmsg).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, again.findViewById(R.id.iv_switch_unblock_groupmsg).getVisibility());

        again.findViewById(R.id.rl_switch_block_groupmsg).performClick();
        // Clicking again is expected to update the same record to flag 0 rather than delete it,
        // since find must still return it for this check.
        until("withdrawn", () -> server.find("dossierAdmins", "doctorId", "d_wangjian").getIntValue("flag") == 0);
    }
}
