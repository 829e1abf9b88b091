/*
 * Collects a patient's name and ID card number, uploads them along with profile data fetched as a
 * hospital record, and then either binds the account directly or hands off to a binding screen.
 * onCreate reads the chat account id and password from the intent, and init requests the person's
 * info so the read-only mobile field can be filled. The confirm button starts a chain driven by
 * one Handler: each upload answered with message 130 advances index, so name, ID number, a record
 * lookup, gender, birthday and address go out strictly one after another. Failure codes and lost
 * connectivity reset index to 0. Leaving the screen by back logs out of the chat account.
 */
package cn.com.calrezo.patient.yanhuatalk.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.com.calrezo.patient.yanhuatalk.DocTalkApplication;
import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.db.UserDao;
import cn.com.calrezo.patient.yanhuatalk.domain.CurrentUser;
import cn.com.calrezo.patient.yanhuatalk.domain.User;
import cn.com.calrezo.patient.yanhuatalk.service.WebService;
import cn.com.calrezo.patient.yanhuatalk.tools.ActivityCollector;
import cn.com.calrezo.patient.yanhuatalk.tools.Utf8;
import cn.com.calrezo.patient.yanhuatalk.widget.ArString;
import cn.com.calrezo.patient.yanhuatalk.widget.IDCard;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.util.EMLog;
import com.easemob.util.HanziToPinyin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImproveInformationActivity extends BaseActivity {
    @InjectView(R.id.edit_name)
    EditText editName;
    @InjectView(R.id.edit_id)
    EditText editId;
    @InjectView(R.id.et_mobile)
    EditText etMobile;
    @InjectView(R.id.tv_num)
    TextView tvNum;
    public boolean isConflict = false;
    private boolean isCurrentAccountRemoved = false;
    /**
     * Queue that bindingWithSameMobile adds its request to; init assigns it before any request is
     * made.
     */
    RequestQueue mQueue;
    ProgressDialog pd;
    CurrentUser currentUser;
    /**
     * userName and userPwd are the chat account credentials from the intent; dueDay, fubaoMobile,
     * sex, birthday and address are filled from the first infos entry in message 380.
     */
    String userName, userPwd, dueDay, fubaoMobile, address, sex, birthday, name;
    /**
     * Position in the upload chain: 0 means idle, and each 130 message moves it to the next step,
     * 1 through 5.
     */
    int index;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_inprove_information);
        ButterKnife.inject(this);
        // Both extras are reused later as the account key for uploads, the SharedPreferences file
        // name and the chat login.
        userName = getIntent().getStringExtra("huanxinId");
        userPwd = getIntent().getStringExtra("huanxinPwd");
        Toast.makeText(this, "asd",Toast.LENGTH_LONG);
        init();
    }

    public void init() {
        editName.addTextChangedListener(new EditChangedListener());
        pd = new ProgressDialog(this);
        mQueue = mQuene;
        index = 0;
        // The mobile field is not user-editable; the handler's 170 case fills it from the person
        // info answer.
        etMobile.setEnabled(false);
        currentUser = new CurrentUser();
        if (isNetworkConnected()) {
            if (isNetworkConnected()) {
                WebService.getPersonInfo("patient", mQueue, this, userName, handler);
            } else {
                Toast.makeText(getApplicationContext(), "请检查你的网络！", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), "请检查你的网络！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Created during construction on the main thread, so its cases may touch views and the dialog
     * directly. Codes handled: 130 advances the chain, 140 and 385 are failures, 170 carries a
     * JSONObject with a mobile, 380 one with an infos array.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 130:
                    // each successful step advances to the next field upload
                    index++;
                    // Trace of a full run: confirm posts the name; 130 gives index 1 and posts
                    // idNum, 130 gives 2 and requests record type 101, whose 380 answer posts
                    // gender, and further 130s give 3 (birthday), 4 (address) and 5 (binding).
                    switch (index) {
                        case 1:
                            updateUserInfo(editId.getText().toString(), "idNum");
                            break;
                        case 2:
                            HashMap<String, String> params = new HashMap<String, String>();
                            // The ID number is sent as the patientid lookup key, with record type
                            // 101.
                            params.put("patientid", String.valueOf(editId.getText().toString()));
                            params.put("type", String.valueOf(101));
                            if (isNetworkConnected()) {
                                pd.setMessage("正在获取信息......");
                                pd.show();
                                WebService.getTips(ImproveInformationActivity.this, params, handler);
                            } else {
                                // Resetting here lets the next confirm start the chain from the
                                // name again.
                                index = 0;
                                Toast.makeText(getApplicationContext(), "操作失败，请检查你的网络！", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case 3:
                            updateUserInfo(birthday, "birthday");
                            break;
                        case 4:
                            updateUserInfo(address, "address");
                            break;
                        case 5:
                            // Reset before branching so a later confirm restarts the whole chain.
                            index = 0;
                            // If the hospital's mobile equals the one on file, binding is done
                            // here; otherwise BindingActivity receives every collected value and
                            // the credentials to finish it.
                            if (fubaoMobile.equals(etMobile.getText().toString())) {
                                bindingWithSameMobile(dueDay);
                            } else {
                                startActivity(new Intent(ImproveInformationActivity.this, BindingActivity.class).putExtra("fubao_mobile", fubaoMobile).putExtra("due_day", dueDay).putExtra("id_card", editId.getText().toString()).putExtra("name", editName.getText().toString()).putExtra("hele_mobile", etMobile.getText().toString()).putExtra("huanxinId", userName).putExtra("huanxinPwd",userPwd));
                            }
                            break;
                    }
                    break;
                case 140:
                case 385:
                    // Any failing step dismisses the dialog and drops back to idle; fields already
                    // uploaded are left as they are.
                    pd.dismiss();
                    Toast.makeText(getApplicationContext(), "操作失败，请检查你的网络！", Toast.LENGTH_SHORT).show();
                    index = 0;
                    break;
                // Answer to the person info request made in init.
                case 170:
                    JSONObject obj = (JSONObject) msg.obj;
                    try {
                        String mobile = ArString.getValue(obj.getString("mobile"));
                        etMobile.setText(mobile);
                        pd.dismiss();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 380:
                    JSONObject object = (JSONObject) msg.obj;
                    try {
                        // Only the first infos entry is read; a missing key or an empty array
                        // throws JSONException and lands in the catch below.
                        JSONArray jsonArray = object.getJSONArray("infos");
                        fubaoMobile = jsonArray.getJSONObject(0).getString("mobilenumber");
                        dueDay = jsonArray.getJSONObject(0).getString("dateofprenatal");
                        sex = jsonArray.getJSONObject(0).getString("sexcode");
                        birthday = jsonArray.getJSONObject(0).getString("birthday");
                        address = jsonArray.getJSONObject(0).getString("restregioncode");
                        // Gender is uploaded next; its 130 answer brings index to 3 and the
                        // birthday upload.
                        updateUserInfo(sex, "gender");
                    } catch (JSONException e) {
                        index = 0;
                        pd.dismiss();
                        Toast.makeText(ImproveInformationActivity.this, "核对医院身份信息失败！请核对身份证号是否有误，或者请您在首次产检24小时之后再试。", Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    };

    @Override
    public void back(View view) {
        // The title bar back action logs out instead of just closing the screen.
        logout();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // The back key is consumed and leads to logout rather than the default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            logout();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Button handler that starts the upload chain. The ID number is validated before the name, so
     * with both invalid only the ID message shows.
     */
    public void confirm(View view) {
        String name = editName.getText().toString().trim();
        String id = editId.getText().toString().trim();
        if (!new IDCard().verify(id)) {
            Toast.makeText(this, "身份证号不符合规范！", Toast.LENGTH_SHORT).show();
            editId.requestFocus();
        } else if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, "请输入姓名！", Toast.LENGTH_SHORT).show();
            editName.requestFocus();
        } else {
            if (isNetworkConnected()) {
                pd.setMessage("正在修改...");
                pd.setCanceledOnTouchOutside(false);
                pd.show();
                Log.i("improve", DocTalkApplication.getInstance().getUserName() + "    " + Utf8.StringToUtf8(editName.getText().toString()));
                // The name upload comes before step 1; its 130 answer moves index from 0 to 1.
                WebService.postPersonalInfo(ImproveInformationActivity.this, userName, "name", Utf8.StringToUtf8(editName.getText().toString()), handler);
            } else {
                pd.dismiss();
                Toast.makeText(getApplicationContext(), "请检查你的网络！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void logout() {
        // Uses a local dialog rather than the pd field.
        final ProgressDialog pd = new ProgressDialog(this);
        String st = getResources().getString(R.string.Are_logged_out);
        pd.setMessage(st);
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        // Only onSuccess reacts: it opens LoginActivity and finishes every activity held by
        // ActivityCollector, with the UI work posted through runOnUiThread.
        DocTalkApplication.getInstance().logout(new EMCallBack() {

            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        pd.dismiss();
                        startActivity(new Intent(ImproveInformationActivity.this, LoginActivity.class));
                        ActivityCollector.finishAll();
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, String message) {

            }
        });
    }

    /**
     * Binds the account when the hospital mobile equals the one on file: posts ID card, name and
     * mobile with type 135, and on a pass reply stores the due date, signs in to the chat server,
     * caches contacts and opens MainActivity. dueDay is final so the response listener can store
     * it.
     */
    private void bindingWithSameMobile(final String dueDay) {
        pd.setMessage("正在绑定...");
        pd.show();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("idCard", String.valueOf(editId.getText().toString()));
        params.put("name", String.valueOf(editName.getText().toString()));
        params.put("heletongid", String.valueOf(etMobile.getText().toString()));
        params.put("type", String.valueOf("135"));
        String url = WebService.at("api/interface.aspx", "http://203.0.113.10/api/interface.aspx");
        JSONObject jsonObject = new JSONObject(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i("asd", response.toString());
                try {
                    // A false pass shows the failure toast and logs out; a missing pass key or any
                    // other exception is only printed.
                    if (response.getBoolean("pass")) {
                        // Preferences are per account, named after userName, so each chat account
                        // keeps its own due_day.
                        SharedPreferences sp = getSharedPreferences(userName, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("due_day", dueDay);
                        editor.commit();
                        System.currentTimeMillis();
                        // 调用sdk登陆方法登陆聊天服务器
                        EMChatManager.getInstance().login(userName, userPwd, new EMCallBack() {

                            @Override
                            public void onSuccess() {
                                // 登陆成功，保存用户名密码
                                DocTalkApplication.getInstance().setUserName(userName);
                                DocTalkApplication.getInstance().setPassword(userPwd);

                                // Login callbacks go through runOnUiThread before touching the
                                // dialog, so view work happens on the main thread.
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        pd.setMessage("正在获取好友和群聊列表...");
                                    }
                                });
                                try {
                                    // Groups and conversations are loaded before contacts are
                                    // read; any exception in this block dismisses the dialog, logs
                                    // out and returns without opening the main page.
                                    EMGroupManager.getInstance().loadAllGroups();
                                    EMChatManager.getInstance().loadAllConversations();

                                    // 处理好友和群组
                                    List<String> usernames = EMContactManager.getInstance().getContactUserNames();
                                    EMLog.d("roster", "contacts size: " + usernames.size());
                                    Map<String, User> userlist = new HashMap<String, User>();
                                    // Each contact gets only a username here, so setUserHearder
                                    // derives the header from the username.
                                    for (String username : usernames) {
                                        User user = new User();
                                        user.setUsername(username);
                                        setUserHearder(username, user);
                                        userlist.put(username, user);
                                    }
                                    // 添加user"申请与通知"
                                    User newFriends = new User();
                                    newFriends.setUsername("item_new_friends");
                                    newFriends.setNick("申请与通知");
                                    newFriends.setHeader("");
                                    userlist.put("item_new_friends", newFriends);
                                    // 添加"群聊"
                                    User groupUser = new User();
                                    groupUser.setUsername("item_groups");
                                    groupUser.setNick("群聊");
                                    groupUser.setHeader("");
                                    userlist.put("item_groups", groupUser);

                                    // 存入内存
                                    DocTalkApplication.getInstance().setContactList(userlist);
                                    // 存入db
                                    UserDao dao = new UserDao(ImproveInformationActivity.this);
                                    // The DB copy includes the two fixed entries as well.
                                    List<User> users = new ArrayList<User>(userlist.values());
                                    dao.saveContactList(users);

                                    // 获取群聊列表
                                    EMGroupManager.getInstance().getGroupsFromServer();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            pd.dismiss();
                                            DocTalkApplication.getInstance().logout(null);
                                            Toast.makeText(getApplicationContext(), "登录失败: 获取好友或群聊失败", Toast.LENGTH_LONG).show();
                                        }
                                    });
                                    return;
                                }
                                // 更新当前用户的nickname
                                boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(DocTalkApplication.currentUserNick.trim());
                                if (!updatenick) {
                                    Log.e("LoginActivity", "update current user nick fail");
                                }
                                // The dialog is dismissed only while the activity is still alive.
                                if (!ImproveInformationActivity.this.isFinishing())
                                    pd.dismiss();
                                // 进入主页面
                                startActivity(new Intent(ImproveInformationActivity.this, MainActivity.class).putExtra("huanxinId", userName).putExtra("huanxinPwd",userPwd));
                                // Finishes every activity tracked by ActivityCollector after
                                // MainActivity has been started.
                                ActivityCollector.finishAll();
                            }

                            @Override
                            public void onProgress(int progress, String status) {

                            }

                            @Override
                            public void onError(final int code, final String message) {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        pd.dismiss();
                                        Toast.makeText(getApplicationContext(), "登录失败: " + message, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        });
                    } else {
                        Toast.makeText(ImproveInformationActivity.this, "操作失败，请检查你的网络！", Toast.LENGTH_LONG).show();
                        logout();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    pd.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors only close the dialog; index is already 0 from case 5, so confirm
                // can be retried.
                pd.dismiss();
            }
        });
        mQueue.add(jsonObjectRequest);
    }

    /**
     * Sets the index header for a contact. Example: username 138abc with no nick starts with a
     * digit, so the header is #. item_new_friends gets an empty header. Otherwise the first
     * character's pinyin gives an uppercased first letter, and anything outside a to z falls back
     * to #.
     */
    protected void setUserHearder(String username, User user) {
        String headerName;
        if (!TextUtils.isEmpty(user.getNick())) {
            headerName = user.getNick();
        } else {
            headerName = user.getUsername();
        }
        if (username.equals("item_new_friends")) {
            user.setHeader("");
        } else if (Character.isDigit(headerName.charAt(0))) {
            user.setHeader("#");
        } else {
            user.setHeader(HanziToPinyin.getInstance().get(headerName.substring(0, 1)).get(0).target.substring(0, 1).toUpperCase());
            char header = user.getHeader().toLowerCase().charAt(0);
            if (header < 'a' || header > 'z') {
                user.setHeader("#");
            }
        }
    }

    /**
     * Posts one profile field under key for this account, with the answer going to handler. With
     * no network it resets index and closes the dialog, so the chain stops and confirm must
     * restart it.
     */
    public void updateUserInfo(String info, String key) {
        if (isNetworkConnected()) {
            WebService.postPersonalInfo(this, userName, key, Utf8.StringToUtf8(info), handler);
        } else {
            index = 0;
            pd.dismiss();
            Toast.makeText(getApplicationContext(), "操作失败，请检查你的网络！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows how many of 15 characters remain in the name field; after typing 10 characters the
     * count shown is 5.
     */
    class EditChangedListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Uses the length before the edit; onTextChanged overwrites it with the new length
            // when that is at most 15, so past 15 the pre-edit count stays shown.
            tvNum.setText("还可输入" + String.valueOf(15 - s.length()) + "字");
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() <= 15) {
                tvNum.setText("还可输入" + String.valueOf(15 - s.length()) + "字");
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
