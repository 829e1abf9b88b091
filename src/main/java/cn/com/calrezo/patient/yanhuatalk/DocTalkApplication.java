package cn.com.calrezo.patient.yanhuatalk;

import android.app.Application;
import android.content.SharedPreferences;

import cn.com.calrezo.patient.yanhuatalk.domain.User;
import cn.com.calrezo.patient.yanhuatalk.service.WebService;
import cn.com.calrezo.patient.yanhuatalk.utils.volley.StringRequest;
import cn.com.calrezo.patient.yanhuatalk.widget.MyImageLoader;

import com.android.volley.RequestQueue;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.lanmerel.patient.register.PaymentRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

/**
 * The application: the logged-in user (kept in preferences), the chat contacts, the URL builder and
 * the Volley queue that hands each StringRequest's reply back with its request code.
 */
public class DocTalkApplication extends Application {
    private static final String PREFS = "doctalk_user";

    private static DocTalkApplication instance;
    public static String currentUserNick = "";

    private static String userName;
    private static String password;
    private static Map<String, User> contactList = new HashMap<>();
    private RequestQueue requestQueue;

    public static DocTalkApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        SharedPreferences sp = getSharedPreferences(PREFS, MODE_PRIVATE);
        userName = sp.getString("username", null);
        password = sp.getString("password", null);
        contactList = new HashMap<>();
        WebService.setCurrentUser(null);
        MyImageLoader.initImageLoader(this);
        PaymentRequest.checkoutVersions(this);
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String name) {
        userName = name;
        getSharedPreferences(PREFS, MODE_PRIVATE).edit().putString("username", name).apply();
    }

    public void setPassword(String pwd) {
        password = pwd;
        getSharedPreferences(PREFS, MODE_PRIVATE).edit().putString("password", pwd).apply();
    }

    /** Signs out of the chat service and forgets the user, the password and the contacts; then callback (may be null). */
    public void logout(EMCallBack callback) {
        setUserName(null);
        setPassword(null);
        contactList = new HashMap<>();
        WebService.setCurrentUser(null);
        EMChatManager.getInstance().logout(callback);
    }

    /** The chat contacts by user name. */
    public Map<String, User> getContactList() {
        return contactList;
    }

    public void setContactList(Map<String, User> list) {
        contactList = list;
    }

    /** url followed by the params as a query (appended with '&' when url already has '?'); values as given. */
    public static String _MakeURL(String url, Map<String, Object> params) {
        StringBuilder sb = new StringBuilder(url);
        if (params != null) {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                sb.append(sb.indexOf("?") < 0 ? '?' : '&').append(e.getKey()).append('=').append(e.getValue());
            }
        }
        return sb.toString();
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        return requestQueue;
    }

    /** Queues request; its reply reaches its RequestListener with what. tag (the caller) cancels with the caller. */
    public void addRequestQueue(int what, StringRequest request, Object tag) {
        request.setWhat(what);
        request.setTag(tag);
        getRequestQueue().add(request);
    }
}
