/*
 * Drives the app's server client against an in-process StubServer, started once for the whole
 * class, through two complete patient sign-up flows. WebService calls report back as
 * android.os.Message objects on a main-looper Handler, which await() collects. HttpUtil requests
 * run through the application's request queue and report to a RequestListener, which awaitHttp()
 * collects. Each test chains its steps in order: a verification code, then sign-up, then login,
 * then profile changes. Every step relies on what the server stored in the step before it, so the
 * steps cannot be reordered.
 */
package cn.com.calrezo.patient.yanhuatalk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.com.calrezo.patient.yanhuatalk.DocTalkApplication;
import cn.com.calrezo.patient.yanhuatalk.domain.CurrentUser;
import cn.com.calrezo.patient.yanhuatalk.utils.AppUtils;
import cn.com.calrezo.patient.yanhuatalk.utils.HttpUtil;
import cn.com.calrezo.patient.yanhuatalk.utils.volley.RequestListener;
import cn.com.calrezo.patient.yanhuatalk.utils.volley.StringRequest;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import stubserver.StubServer;

/** The server client against the server replacement: phone registration, login, profile. */
@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {
    /**
     * Static because it is shared by both tests, and it is started and stopped only once per
     * class. The first test reads the generated verification codes back from its "codes" records.
     */
    private static StubServer server;
    private Message reply;
    private String httpReply;

    /**
     * Copies the message because the Looper recycles it after handleMessage returns, which would
     * clear what and obj before await() reads them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            reply = Message.obtain(msg);
        }
    };

    /**
     * Formats each answer as "what:response" so that awaitHttp can tell which queued request
     * answered. An error gives "what:error code", which fails awaitHttp's check for a JSON body.
     */
    private final RequestListener<String> listener = new RequestListener<String>() {
        @Override
        protected void onSuccess(int what, String response) {
            httpReply = what + ":" + response;
        }

        @Override
        protected void onError(int what, int code, String message) {
            httpReply = what + ":error " + code;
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

    private Message await() throws InterruptedException {
        // Waits at most 500 rounds of 10 ms, about 5 s. Idling the main looper in each round is
        // what dispatches the reply to the handler above.
        for (int i = 0; i < 500 && reply == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Message m = reply;
        // Cleared so that the next await waits for a new message instead of returning this one
        // again.
        reply = null;
        assertNotNull("no reply", m);
        return m;
    }

    private JSONObject awaitHttp(int what) throws InterruptedException {
        for (int i = 0; i < 500 && httpReply == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String r = httpReply;
        httpReply = null;
        // For example, "1001:{"status":200}" passes for what 1001. Because what is an int, the
        // first colon is always the separator, even when the JSON body holds colons of its own.
        assertTrue(String.valueOf(r), r != null && r.startsWith(what + ":{"));
        return JSON.parseObject(r.substring(r.indexOf(':') + 1));
    }

    private Message login(String key, String password) throws InterruptedException {
        HashMap<String, String> params = new HashMap<>();
        params.put("identity", "patient");
        params.put("key", key);
        // The password is hashed with the same md5 used at sign-up, so that it matches what the
        // server stored.
        params.put("password", AppUtils.md5(password));
        WebService.postLogin(null, DocTalkApplication.getInstance(), params, handler);
        return await();
    }

    @Test
    public void registerByPhoneLogInAndUpdateProfile() throws Exception {
        DocTalkApplication app = DocTalkApplication.getInstance();
        String phone = "13611112222";
        WebService.getVerificationCode(null, "patient", phone, app, handler);
        assertEquals(20, await().what);
        // A wrong code "x" comes first and must be answered with a different what code than the
        // correct one at 110.
        WebService.confirmVerificationCode(null, phone, "x", app, handler);
        assertEquals(50, await().what);
        // The code is read from the server's own records for this phone, because the test has no
        // other way to receive it.
        String code = server.find("codes", "phone", phone).getString("code");
        WebService.confirmVerificationCode(null, phone, code, app, handler);
        Message confirmed = await();
        assertEquals(60, confirmed.what);
        assertFalse(((org.json.JSONObject) confirmed.obj).getBoolean("pExist"));
        // The confirmed phone is kept by WebService and reused below as the sign-up mobile.
        assertEquals(phone, WebService.getMobile());

        JSONObject signIn = new JSONObject();
        signIn.put("identity", "patient");
        signIn.put("heleNum", "chenjing");
        signIn.put("password", AppUtils.md5("secret1"));
        signIn.put("mobile", WebService.getMobile());
        // The queue id 1001 becomes the listener's what, which awaitHttp(1001) checks.
        app.addRequestQueue(1001, HttpUtil.postSignIn(listener, signIn), this);
        assertEquals(200, (int) awaitHttp(1001).getInteger("status"));

        // A wrong password gives what 30. The correct password gives 10, with the phone accepted
        // as the key in place of the user name.
        assertEquals(30, login("chenjing", "wrong1").what);
        Message ok = login(phone, "secret1");
        assertEquals(10, ok.what);
        assertEquals("p_chenjing", ((org.json.JSONObject) ok.obj).getString("huanxinId"));

        // The profile read at 138 runs for app.getUserName(), so it must be set before that read.
        app.setUserName("p_chenjing");
        JSONObject change = new JSONObject();
        change.put("name", "陈静");
        StringRequest update = HttpUtil.postPersonalInfo(listener, change);
        app.addRequestQueue(1002, update, this);
        assertEquals(200, (int) awaitHttp(1002).getInteger("status"));
        WebService.postPersonalInfo(app, "p_chenjing", "address", "南京市", handler);
        assertEquals(130, await().what);

        WebService.getPersonInfo("patient", null, app, app.getUserName(), handler);
        Message info = await();
        assertEquals(170, info.what);
        // The reply object is parsed through toString. Both the top-level name and the nested
        // patient name must show the change made by the queued request at 133, and the address
        // must show the change made at 135.
        CurrentUser user = JSON.parseObject(info.obj.toString(), CurrentUser.class);
        assertEquals("陈静", user.getName());
        assertEquals("南京市", user.getAddress());
        assertEquals("陈静", user.getPatient().getName());
    }

    @Test
    public void doctorSidePhoneSignsUpWithItsAccountAndFixedFieldsStay() throws Exception {
        DocTalkApplication app = DocTalkApplication.getInstance();
        String phone = "13900000003";
        // A phone already known on the doctor side: the password-code request gives 300 first.
        // Confirming the code then reports dExist and the existing heleNum, which the sign-up at
        // 163 reuses without sending a password.
        WebService.getVerificationCodePassword(null, "patient", phone, app, handler);
        assertEquals(300, await().what);
        WebService.getVerificationCode(null, "patient", phone, app, handler);
        assertEquals(20, await().what);
        WebService.confirmVerificationCode(null, phone, server.find("codes", "phone", phone).getString("code"), app, handler);
        org.json.JSONObject found = (org.json.JSONObject) await().obj;
        assertTrue(found.getBoolean("dExist"));

        HashMap<String, String> params = new HashMap<>();
        params.put("identity", "patient");
        params.put("heleNum", found.getString("heleNum"));
        params.put("mobile", WebService.getMobile());
        WebService.postSignIn(null, null, app, params, handler);
        assertEquals(70, await().what);
        assertEquals(10, login("liping", "123456").what);

        // Changing the password field this way is answered with 140, unlike the address change at
        // 135, which got 130.
        WebService.postPersonalInfo(app, "p_liping", "password", "x", handler);
        assertEquals(140, await().what);
    }
}
