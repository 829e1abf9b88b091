/*
 * Signs a patient in through a chain of server replies that all arrive at one Handler. login posts
 * the name and an MD5 hash of the password; what 10 stores the chat credentials and asks for the
 * profile, and 170 either sends an incomplete profile to ImproveInformationActivity or calls
 * loginChat. The progress dialog pd is shown once in login and stays up across these steps, and
 * each ending branch dismisses it. loginChat is static and takes the caller's activity and dialog,
 * so BindingActivity ends its flow through the same chat login.
 */
package cn.com.calrezo.patient.yanhuatalk.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.calrezo.patient.yanhuatalk.CheckDialog;
import cn.com.calrezo.patient.yanhuatalk.DocTalkApplication;
import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.db.UserDao;
import cn.com.calrezo.patient.yanhuatalk.domain.CurrentUser;
import cn.com.calrezo.patient.yanhuatalk.domain.User;
import cn.com.calrezo.patient.yanhuatalk.service.WebService;
import cn.com.calrezo.patient.yanhuatalk.tools.ActivityCollector;
import cn.com.calrezo.patient.yanhuatalk.utils.AppUtils;

import com.alibaba.fastjson.JSON;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.util.HanziToPinyin;
import com.lanmerel.patient.register.PaymentRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 登录：用户名 + 密码 → postLogin(10 成功 / 30 拒绝) → getPersonInfo(170) → 资料不全时进入
 * ImproveInformationActivity（首次登录绑定），否则登录聊天服务器并进入 MainActivity。
 */
public class LoginActivity extends BaseActivity {
    private EditText userNameEditText;
    private EditText passwordEditText;
    /**
     * Set when the login reply arrives and read again when the later profile reply is handled.
     */
    String huanxinId, huanxinPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        userNameEditText = $(R.id.username);
        passwordEditText = $(R.id.password);
        pd.setCanceledOnTouchOutside(false);
    }

    public void login(View view) {
        String name = userNameEditText.getText().toString().trim();
        // The password is trimmed, so leading and trailing spaces are dropped before hashing.
        String pwd = passwordEditText.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showToast("用户名不能为空");
            userNameEditText.requestFocus();
        } else if (TextUtils.isEmpty(pwd)) {
            showToast("密码不能为空");
            passwordEditText.requestFocus();
        } else if (!isNetworkConnected()) {
            Toast.makeText(getApplicationContext(), "请检查你的网络！", Toast.LENGTH_SHORT).show();
        } else {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("identity", "patient");
            params.put("key", name);
            // Only the MD5 hash of the password is sent, never the typed text.
            params.put("password", AppUtils.md5(pwd));
            pd.setMessage("正在登录...");
            pd.show();
            // Replies come back as Handler messages whose what chooses the next step below.
            WebService.postLogin(mQuene, this, params, handler);
        }
    }

    public void register(View view) {
        startActivity(new Intent(this, PhoneRegisterActivity.class));
    }

    public void recovery(View view) {
        startActivity(new Intent(this, RecoveryActivity.class));
    }

    /** 切换服务器（正式 / 测试），选择后由 PaymentRequest.checkoutVersions 生效。 */
    public void checkout(View view) {
        CheckDialog dialog = new CheckDialog(this, R.style.myDialogTheme);
        dialog.setDialogClickListener(new CheckDialog.CheckListener() {
            @Override
            public void dialogOnclick() {
                // The server choice takes effect through the same call the application makes at
                // startup.
                PaymentRequest.checkoutVersions(LoginActivity.this);
            }
        });
        dialog.show();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10: {
                    // optString returns an empty string for a missing field, so such a reply still
                    // stores and uses an empty id.
                    JSONObject obj = (JSONObject) msg.obj;
                    huanxinId = obj.optString("huanxinId");
                    huanxinPwd = obj.optString("huanxinPwd");
                    // The chat credentials are stored in preferences before the chat login has
                    // succeeded.
                    DocTalkApplication.getInstance().setUserName(huanxinId);
                    DocTalkApplication.getInstance().setPassword(huanxinPwd);
                    // The profile is requested by chat id, and its reply arrives as what 170.
                    WebService.getPersonInfo("patient", mQuene, LoginActivity.this, huanxinId, handler);
                    break;
                }
                case 30:
                    pd.dismiss();
                    showToast("用户名或密码错误");
                    break;
                case 170: {
                    // The reply is parsed from its string form and kept as the global current
                    // user, including when the profile turns out to be incomplete.
                    CurrentUser currentUser = JSON.parseObject(msg.obj.toString(), CurrentUser.class);
                    WebService.setCurrentUser(currentUser);
                    // A missing name or ID number stops the chat login: the dialog closes, and the
                    // credentials go on to ImproveInformationActivity.
                    if (TextUtils.isEmpty(currentUser.getName()) || TextUtils.isEmpty(currentUser.getIdNum())) {
                        pd.dismiss();
                        startActivity(new Intent(LoginActivity.this, ImproveInformationActivity.class)
                                .putExtra("huanxinId", huanxinId).putExtra("huanxinPwd", huanxinPwd));
                        finish();
                    } else {
                        loginChat(LoginActivity.this, huanxinId, huanxinPwd, pd);
                    }
                    break;
                }
                // Any other what, such as a failed request, ends the attempt with a network
                // message.
                default:
                    pd.dismiss();
                    showToast("登录失败，请检查你的网络！");
                    break;
            }
        }
    };

    /**
     * 登录聊天服务器，载入好友和群聊（存入内存和数据库），然后进入主页面。
     */
    public static void loginChat(final Activity activity, final String userName, final String userPwd, final ProgressDialog pd) {
        // The callbacks do their UI work through runOnUiThread, and the caller's dialog stays
        // shown until one of them dismisses it.
        EMChatManager.getInstance().login(userName, userPwd, new EMCallBack() {
            @Override
            public void onSuccess() {
                // The credentials are stored again here, so callers such as BindingActivity also
                // persist them.
                DocTalkApplication.getInstance().setUserName(userName);
                DocTalkApplication.getInstance().setPassword(userPwd);
                // A failure while loading groups, conversations or contacts is only logged; the
                // user still reaches MainActivity.
                try {
                    EMGroupManager.getInstance().loadAllGroups();
                    EMChatManager.getInstance().loadAllConversations();
                    Map<String, User> userlist = new HashMap<String, User>();
                    for (String username : EMContactManager.getInstance().getContactUserNames()) {
                        User user = new User();
                        user.setUsername(username);
                        // The header is the first letter, upper-cased, of the pinyin reading of
                        // the name's first character.
                        String header = HanziToPinyin.getInstance().get(username.substring(0, 1)).get(0).target.substring(0, 1).toUpperCase();
                        // Anything outside A–Z becomes "#"; for example, a header of "1" has '1' <
                        // 'A'.
                        user.setHeader(header.charAt(0) < 'A' || header.charAt(0) > 'Z' ? "#" : header);
                        userlist.put(username, user);
                    }
                    // Two fixed entries, the new-friends item and the groups item, are added
                    // beside the real contacts, each with an empty header.
                    User newFriends = new User();
                    newFriends.setUsername("item_new_friends");
                    newFriends.setNick("申请与通知");
                    newFriends.setHeader("");
                    userlist.put("item_new_friends", newFriends);
                    User groupUser = new User();
                    groupUser.setUsername("item_groups");
                    groupUser.setNick("群聊");
                    groupUser.setHeader("");
                    userlist.put("item_groups", groupUser);
                    // The new map replaces the application's contact map as a whole.
                    DocTalkApplication.getInstance().setContactList(userlist);
                    List<User> users = new ArrayList<User>(userlist.values());
                    // The same entries, the two fixed items included, are written to the local
                    // database.
                    new UserDao(activity).saveContactList(users);
                    EMGroupManager.getInstance().getGroupsFromServer();
                } catch (Exception e) {
                    Log.e("LoginActivity", "contacts", e);
                }
                // currentUserNick starts as "", and a failed nick update is only logged.
                if (DocTalkApplication.currentUserNick != null
                        && !EMChatManager.getInstance().updateCurrentUserNick(DocTalkApplication.currentUserNick.trim())) {
                    Log.e("LoginActivity", "update current user nick fail");
                }
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        pd.dismiss();
                        // MainActivity receives the chat credentials as the "huanxinId" and
                        // "huanxinPwd" extras.
                        activity.startActivity(new Intent(activity, MainActivity.class)
                                .putExtra("huanxinId", userName).putExtra("huanxinPwd", userPwd));
                        // finishAll runs after MainActivity is started and closes the activities
                        // ActivityCollector holds, the login screens among them.
                        ActivityCollector.finishAll();
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {
            }

            @Override
            public void onError(int code, final String message) {
                // On failure the user stays on the current screen with the dialog closed and the
                // chat service's message shown.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        pd.dismiss();
                        Toast.makeText(activity.getApplicationContext(), "登录失败: " + message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
}
