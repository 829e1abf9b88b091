package cn.com.calrezo.patient.yanhuatalk.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.com.calrezo.patient.yanhuatalk.DocTalkApplication;
import cn.com.calrezo.patient.yanhuatalk.domain.CurrentUser;
import cn.com.calrezo.patient.yanhuatalk.domain.User;
import cn.com.calrezo.patient.yanhuatalk.utils.volley.RequestListener;
import cn.com.calrezo.patient.yanhuatalk.utils.volley.StringRequest;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's server client. Each request method {@code foo(...)} calls {@code Ip + "foo"} (GET with its
 * arguments as query parameters named as the Java parameters; POST with form parameters for the post*,
 * finsh*, Register* and Package*Create methods; an org.json.JSONObject argument is the JSON body) and
 * posts the reply to its Handler as a Message: {@code what} is a fixed code per method, {@code obj} the
 * form its callers read. The server answers {"status":200,"msg":..,"data":..}; another status is a
 * refusal. A RequestQueue argument may be null: the app's own queue is used then.
 *
 * The addresses are literals; the system property {@code yanhua.server} (a base URL such as
 * http://127.0.0.1:8765/) points them all at the server replacement (see {@link #at}).
 */
public class WebService {
    public static String Ip_Z = "http://prod.example/talk/";
    public static String Ip_C = "http://203.0.113.10:6080/talk/";
    public static String Ip = Ip_Z;
    public static String Js_Ip = "http://203.0.113.20/talk/";
    public static String WebInfoIP = "http://203.0.113.20/info/";
    public static String HELE_REGISTER = "http://203.0.113.10:6080/hele/";
    public static String avatarUrl = "http://prod.example/";

    private static final String HOSPITAL_URL = "http://203.0.113.10/api/interface.aspx";

    private static CurrentUser currentUser;
    private static String mobile;
    private static String title;

    /** The obj forms the callers read. */
    private static final int DATA = 0, REPLY = 1, TEXT = 2;

    /**
     * The address of one server path: on the server replacement when the system property yanhua.server
     * is set, else the literal the code names.
     */
    public static String at(String path, String literal) {
        String server = System.getProperty("yanhua.server");
        return server == null ? literal : server + path;
    }

    /** Points the base addresses at the server replacement when yanhua.server is set. */
    public static void useServerSetting() {
        String server = System.getProperty("yanhua.server");
        if (server == null) return;
        Ip = Ip_Z = Ip_C = server + "talk/";
        Js_Ip = server + "js/";
        WebInfoIP = server + "info/";
        HELE_REGISTER = server + "hele/";
        avatarUrl = server + "avatar/";
    }

    public static CurrentUser getCurrentUser() {
        if (currentUser == null) currentUser = new CurrentUser();
        return currentUser;
    }

    public static void setCurrentUser(CurrentUser user) {
        currentUser = user;
    }

    /** The phone that confirmVerificationCode verified last. */
    public static String getMobile() {
        return mobile;
    }

    /** The chat contacts of the app. */
    public static List<User> getUsers() {
        return new ArrayList<>(DocTalkApplication.getInstance().getContactList().values());
    }

    public static void setTitle(String t) {
        title = t;
    }

    /** The archive page whose add button was shown last ("图像档案"): where PublishedActivity files its pictures. */
    public static String getTitle() {
        return title;
    }

    // ---- users, codes, profile (server: CoreRoutes) ----

    /** Posts 10 with the user (data, JSONObject) when identity + key (heleNum or mobile) + md5 password match, else 30 with the msg. */
    public static void postLogin(RequestQueue queue, Context context, Map<String, String> params, Handler handler) {
        send(queue, Request.Method.POST, Ip + "postLogin", params, null, handler, 10, 30, DATA);
    }

    /** Sends a verification code to phone; posts 20 (data: {"phone"}) or 40 with the msg. */
    public static void getVerificationCode(RequestQueue queue, String identity, String phone, Context context, Handler handler) {
        send(queue, Request.Method.GET, Ip + "getVerificationCode", map("identity", identity, "phone", phone), null, handler, 20, 40, DATA);
    }

    /** Sends a code to the phone of a registered user; posts 20 or 300 (phone not registered). */
    public static void getVerificationCodePassword(RequestQueue queue, String identity, String phone, Context context, Handler handler) {
        send(queue, Request.Method.GET, Ip + "getVerificationCodePassword", map("identity", identity, "phone", phone), null, handler, 20, 300, DATA);
    }

    /** Posts 60 with data (JSONObject {pExist, dExist, heleNum, huanxinId}) when the code is right, else 50; keeps the phone for getMobile. */
    public static void confirmVerificationCode(RequestQueue queue, final String phone, String code, Context context, final Handler handler) {
        send(queue, Request.Method.GET, Ip + "confirmVerificationCode", map("phone", phone, "code", code), null, new Handler(android.os.Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 60) mobile = phone;
                handler.sendMessage(Message.obtain(handler, msg.what, msg.obj));
            }
        }, 60, 50, DATA);
    }

    /** Registers a patient from params (identity, heleNum, mobile; password when given); posts 70 or 80 with the msg. */
    public static void postSignIn(RequestQueue queue, String password, Context context, Map<String, String> params, Handler handler) {
        Map<String, String> form = new LinkedHashMap<>(params);
        if (password != null) form.put("password", password);
        send(queue, Request.Method.POST, Ip + "postSignIn", form, null, handler, 70, 80, DATA);
    }

    /** Posts 170 with the user (data, JSONObject: the CurrentUser fields and its "patient" part), or 180. */
    public static void getPersonInfo(String identity, RequestQueue queue, Context context, String huanxinId, Handler handler) {
        send(queue, Request.Method.GET, Ip + "getPersonInfo", map("identity", identity, "huanxinId", huanxinId), null, handler, 170, 180, DATA);
    }

    /** Posts 310 with the user whose login id is loginId (data, JSONObject with its "doctor" part), or 320. */
    public static void getPersonInfoWithLoginId(String identity, RequestQueue queue, Context context, String loginId, String myHuanxinId, Handler handler) {
        send(queue, Request.Method.GET, Ip + "getPersonInfoWithLoginId", map("identity", identity, "loginId", loginId, "myHuanxinId", myHuanxinId), null, handler, 310, 320, DATA);
    }

    /** Sets one profile field (key = value) of user huanxinId; posts 130 or 140. */
    public static void postPersonalInfo(Context context, String huanxinId, String key, String value, Handler handler) {
        send(null, Request.Method.POST, Ip + "postPersonalInfo", map("huanxinId", huanxinId, "key", key, "value", value), null, handler, 130, 140, DATA);
    }

    /** Sets two profile fields of user huanxinId; posts 130 or 140. */
    public static void postPersonalInfoTwo(Context context, String huanxinId, String key1, String value1, String key2, String value2, Handler handler) {
        send(null, Request.Method.POST, Ip + "postPersonalInfoTwo", map("huanxinId", huanxinId, "key1", key1, "value1", value1, "key2", key2, "value2", value2), null, handler, 130, 140, DATA);
    }

    /** Searches doctors by name; posts 110 with data (JSONArray) or 120. */
    public static void searchFriend(RequestQueue queue, Context context, String name, Handler handler) {
        send(queue, Request.Method.GET, Ip + "searchFriend", map("name", name), null, handler, 110, 120, DATA);
    }

    /** Looks up a user by userName (heleNum or huanxinId); posts 230 with data (JSONObject with "huanxinId") or 240. */
    public static void getFriendInfo(String identity, RequestQueue queue, Context context, String userName, Handler handler) {
        send(queue, Request.Method.GET, Ip + "getFriendInfo", map("identity", identity, "userName", userName), null, handler, 230, 240, DATA);
    }

    // ---- doctors (server: DoctorRoutes) ----

    /** Posts 330 with the doctor's clinics (data, JSONArray) or 335. */
    public static void getClinic(RequestQueue queue, Context context, String doctorId, Handler handler) {
        send(queue, Request.Method.GET, Ip + "getClinic", map("doctorId", doctorId), null, handler, 330, 335, DATA);
    }

    /** Grants (flag 1) or withdraws (0) doctorId's right to manage the dossier of myHuanxinId; posts 340 or 345. */
    public static void postDossierAdmin(RequestQueue queue, Context context, String doctorId, String myHuanxinId, int flag, Handler handler) {
        send(queue, Request.Method.POST, Ip + "postDossierAdmin", map("doctorId", doctorId, "myHuanxinId", myHuanxinId, "flag", String.valueOf(flag)), null, handler, 340, 345, DATA);
    }

    // ---- hospital records and news ----

    /** Asks the hospital interface (JSON body = params, e.g. patientid, type 101); posts 380 with its whole reply (JSONObject {"infos":[..]}) or 385. */
    public static void getTips(Context context, Map<String, String> params, Handler handler) {
        send(null, Request.Method.POST, at("api/interface.aspx", HOSPITAL_URL), null, new com.alibaba.fastjson.JSONObject(new LinkedHashMap<String, Object>(params)), handler, 380, 385, REPLY);
    }

    /** GET WebInfoIP + "alertsServlet?type="; posts 390 with the reply's "notice" (JSONArray) or 395. */
    public static void getTipsFromJingmei(Context context, int type, final Handler handler) {
        send(null, Request.Method.GET, WebInfoIP + "alertsServlet?type=" + type, null, null, new Handler(android.os.Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                JSONArray notice = msg.what == 390 ? ((JSONObject) msg.obj).optJSONArray("notice") : null;
                handler.sendMessage(Message.obtain(handler, notice != null ? 390 : 395, notice));
            }
        }, 390, 395, REPLY);
    }

    // ---- respiratory monitoring (server: SmartoneRoutes) ----

    /** Uploads one measurement of the current user (huanxinId); posts 0x3E9 or 0x3EA. */
    public static void postSmartone(String pef, String targetPEF, String fev1, String targetFEV1, String measureTime, Context context, Handler handler) {
        send(null, Request.Method.POST, Ip + "postSmartone", map("huanxinId", user(), "pef", pef, "targetPEF", targetPEF, "fev1", fev1, "targetFEV1", targetFEV1, "measureTime", measureTime), null, handler, 0x3E9, 0x3EA, DATA);
    }

    /** Page page of the current user's measurements; posts 2001 with the whole reply (JSONObject {status, recordsTotal, data}) or 2005. */
    public static void getMemberList(RequestQueue queue, int page, Context context, Handler handler) {
        send(queue, Request.Method.GET, Ip + "getMemberList", map("huanxinId", user(), "page", String.valueOf(page)), null, handler, 2001, 2005, REPLY);
    }

    /** The current user's measurements of one period (day, week, month, year); posts 2002 with the whole reply (JSONObject) or 2006. */
    public static void getSmartone(RequestQueue queue, String period, Context context, Handler handler) {
        send(queue, Request.Method.GET, Ip + "getSmartone", map("huanxinId", user(), "period", period), null, handler, 2002, 2006, REPLY);
    }

    /** Deletes the measurement code; posts 2003 with the whole reply (JSONObject, status 0 = deleted) or 2007. */
    public static void getSmartoneDelete(RequestQueue queue, String code, Context context, Handler handler) {
        send(queue, Request.Method.GET, Ip + "getSmartoneDelete", map("huanxinId", user(), "code", code), null, handler, 2003, 2007, REPLY);
    }

    // ---- registration (server: RegisterRoutes); obj = the whole reply text, failure what 400 ----

    /** Hospitals, departments, doctors and their sessions; posts 402. */
    public static void getRegister(Context context, Handler handler) {
        send(null, Request.Method.GET, Ip + "getRegister", null, null, handler, 402, 400, TEXT);
    }

    /** One doctor's sessions; posts 413. */
    public static void getRegisterDoctor(Context context, String deptCode, String doctorCode, Handler handler) {
        send(null, Request.Method.GET, Ip + "getRegisterDoctor", map("deptCode", deptCode, "doctorCode", doctorCode), null, handler, 413, 400, TEXT);
    }

    /** The time points of one session (date, timeSlice); posts 403. */
    public static void getRegisterPeriod(Context context, String deptCode, String doctorCode, String date, String timeSlice, Handler handler) throws UnsupportedEncodingException {
        String url = Ip + "getRegisterPeriod?deptCode=" + URLEncoder.encode(deptCode, "UTF-8") + "&doctorCode=" + URLEncoder.encode(doctorCode, "UTF-8")
                + "&date=" + URLEncoder.encode(date, "UTF-8") + "&timeSlice=" + URLEncoder.encode(timeSlice, "UTF-8");
        send(null, Request.Method.GET, url, null, null, handler, 403, 400, TEXT);
    }

    /** Books a time point (JSON body = object); posts 404. */
    public static void postRegisterPeriod(Context context, JSONObject object, Handler handler) {
        send(null, Request.Method.POST, Ip + "postRegisterPeriod", null, fast(object), handler, 404, 400, TEXT);
    }

    /** Releases the unpaid booking orderId; posts nothing. */
    public static void finshRegisterPeriod(Context context, String orderId) {
        send(null, Request.Method.POST, Ip + "finshRegisterPeriod", map("orderId", orderId), null, null, 0, 0, TEXT);
    }

    /** The current user's (huanxinId) bookings; posts 407. */
    public static void RegisterTickets(Context context, Handler handler) {
        send(null, Request.Method.GET, Ip + "RegisterTickets", map("huanxinId", user()), null, handler, 407, 400, TEXT);
    }

    /** Cancels booking orderId of the current user; posts 408. */
    public static void RegisterCancel(Context context, String orderId, Handler handler) {
        send(null, Request.Method.POST, Ip + "RegisterCancel", map("huanxinId", user(), "orderId", orderId), null, handler, 408, 400, TEXT);
    }

    // ---- service packages (server: RegisterRoutes); obj = the whole reply text, failure what 400 ----

    /** The sale rules; posts 414. */
    public static void saleRule(Context context, Handler handler) {
        send(null, Request.Method.GET, Ip + "saleRule", null, null, handler, 414, 400, TEXT);
    }

    /** The packages on sale; posts 409. */
    public static void PackageList(Context context, Handler handler) {
        send(null, Request.Method.GET, Ip + "PackageList", null, null, handler, 409, 400, TEXT);
    }

    /** The price of a choice (JSON body = buyItem); posts 410. */
    public static void PackageTotal(Context context, JSONObject buyItem, Handler handler) {
        send(null, Request.Method.POST, Ip + "PackageTotal", null, fast(buyItem), handler, 410, 400, TEXT);
    }

    /** Orders a choice (JSON body = buyItem) for the current user (query huanxinId); posts 411. */
    public static void PackageCreate(Context context, JSONObject buyItem, Handler handler) {
        send(null, Request.Method.POST, Ip + "PackageCreate?huanxinId=" + user(), null, fast(buyItem), handler, 411, 400, TEXT);
    }

    /** The current user's package orders; posts 412. */
    public static void PackageBuyList(Context context, Handler handler) {
        send(null, Request.Method.GET, Ip + "PackageBuyList", map("huanxinId", user()), null, handler, 412, 400, TEXT);
    }

    // ---- the request ----

    private static String user() {
        return DocTalkApplication.getInstance().getUserName();
    }

    private static Map<String, String> map(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        return m;
    }

    private static com.alibaba.fastjson.JSONObject fast(JSONObject o) {
        return com.alibaba.fastjson.JSON.parseObject(o == null ? "{}" : o.toString());
    }

    /**
     * Sends one request: GET parameters go in the query, POST ones in the form (or body as JSON). Posts
     * okWhat with the obj in the given form when the reply is accepted (TEXT and REPLY: any reply; DATA:
     * status 200), else failWhat with the reply's msg.
     */
    private static void send(RequestQueue queue, int method, String url, Map<String, String> params,
                             com.alibaba.fastjson.JSONObject body, final Handler handler, final int okWhat, final int failWhat, final int form) {
        if (method == Request.Method.GET && params != null && !params.isEmpty()) {
            StringBuilder sb = new StringBuilder(url);
            for (Map.Entry<String, String> e : params.entrySet()) {
                try {
                    sb.append(sb.indexOf("?") < 0 ? '?' : '&').append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
                } catch (UnsupportedEncodingException ignored) {
                }
            }
            url = sb.toString();
            params = null;
        }
        StringRequest request = new StringRequest(method, url, body, new RequestListener<String>() {
            @Override
            protected void onSuccess(int what, String response) {
                if (handler == null) return;
                if (form == TEXT) {
                    handler.sendMessage(Message.obtain(handler, okWhat, response));
                    return;
                }
                try {
                    JSONObject reply = new JSONObject(response);
                    if (form == REPLY) {
                        handler.sendMessage(Message.obtain(handler, okWhat, reply));
                    } else if (reply.optInt("status") == 200) {
                        handler.sendMessage(Message.obtain(handler, okWhat, reply.opt("data")));
                    } else {
                        handler.sendMessage(Message.obtain(handler, failWhat, reply.optString("msg")));
                    }
                } catch (JSONException e) {
                    handler.sendMessage(Message.obtain(handler, failWhat, response));
                }
            }

            @Override
            protected void onError(int what, int responseCode, String message) {
                if (handler != null) handler.sendMessage(Message.obtain(handler, failWhat, message));
            }
        });
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) request.putParams(e.getKey(), e.getValue());
        }
        if (queue != null) {
            queue.add(request);
        } else {
            DocTalkApplication.getInstance().getRequestQueue().add(request);
        }
    }
}
