/*
 * Registers a new patient account. register validates the three fields, lowercases the user name,
 * and posts identity, name, the password passed through AppUtils.md5 and a mobile value from
 * WebService as a JSON body under request code 1001. The listener dismisses the progress dialog.
 * On status 200 it opens the login screen and finishes the activities in ActivityCollector;
 * otherwise it shows the server's "msg".
 */
package cn.com.calrezo.patient.yanhuatalk.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.service.WebService;
import cn.com.calrezo.patient.yanhuatalk.tools.ActivityCollector;
import cn.com.calrezo.patient.yanhuatalk.utils.AppUtils;
import cn.com.calrezo.patient.yanhuatalk.utils.HttpUtil;
import cn.com.calrezo.patient.yanhuatalk.utils.volley.RequestListener;
import cn.com.calrezo.patient.yanhuatalk.utils.volley.StringRequest;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;

public class NewRegisterActivity extends BaseActivity {
    private EditText userNameEditText;
    private EditText passwordEditText;
    private EditText confirmPwdEditText;
    public ProgressDialog pd;
    /**
     * Holds the lowercased name from the latest register call that passed validation.
     */
    String heleNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_register);
        userNameEditText = (EditText) findViewById(R.id.username);
        passwordEditText = (EditText) findViewById(R.id.password);
        confirmPwdEditText = (EditText) findViewById(R.id.confirm_password);
    }

    /**
     * 注册
     *
     * @param view
     */
    public void register(View view) {
        // All three inputs are trimmed first, so surrounding spaces count toward neither the
        // length limits nor the password comparison.
        String username = userNameEditText.getText().toString().trim();
        String pwd = passwordEditText.getText().toString().trim();
        String confirm_pwd = confirmPwdEditText.getText().toString().trim();


        // The user name must be 3 to 16 characters after trimming; for example, "ab" is rejected
        // and focus returns to the field.
        if (TextUtils.isEmpty(username) || (username.length() > 16) || (username.length() < 3)) {
            showToast("用户名不符合规范，请重新输入");
            userNameEditText.requestFocus();
            return;
        }

        // The password must be 6 to 16 characters after trimming; for example, "12345" is
        // rejected.
        if (TextUtils.isEmpty(pwd) || (pwd.length() > 16) || (pwd.length() < 6)) {
            showToast("密码不符合规范，请重新输入");
            passwordEditText.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(confirm_pwd)) {
            showToast("确认密码不能为空");
            confirmPwdEditText.requestFocus();
            return;
        } else if (!pwd.equals(confirm_pwd)) {
            showToast("两次输入的密码不一致，请重新输入");
            return;
        }


        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(pwd)) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("identity", "patient");
        params.put("heleNum", change(username));
        heleNum = change(username);
        params.put("password", AppUtils.md5(pwd));
        String mobile = WebService.getMobile();
        params.put("mobile", mobile);
        if (isNetworkConnected()) {
            pd = new ProgressDialog(this);
            pd.setMessage("正在注册...");
            pd.show();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("identity", "patient");
            jsonObject.put("heleNum", change(username));
            jsonObject.put("password", AppUtils.md5(pwd));
            jsonObject.put("mobile", mobile);
            // Request code 1001 is handed to the queue and comes back as what in onSuccess, which
            // only acts on that code.
            StringRequest stringRequest = HttpUtil.postSignIn(listener, jsonObject);
            app.addRequestQueue(1001, stringRequest, this);

        } else {
            Toast.makeText(getApplicationContext(), "请检查你的网络！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Lowercases only ASCII A to Z, by adding the space character's code, 32 (for example, 'A' 65
     * becomes 'a' 97). All other characters are copied unchanged, so "AbC1" becomes "abc1". The
     * result has the same length as the input.
     */
    public static String change(String s) {
        char[] c = new char[s.length()];
        for (int i = 0; i < s.length(); i++) {
            char temp = s.charAt(i);
            if (temp >= 'A' && temp <= 'Z') {
                temp += ' ';
            }
            c[i] = temp;
        }
        return new String(c);
    }

    @Override
    public void back(View view) {
        finish();
    }

    private RequestListener<String> listener = new RequestListener<String>() {

        @Override
        protected void onSuccess(int what, String response) {
            pd.dismiss();
            switch (what) {
                case 1001:
                    JSONObject jsonObject = (JSONObject) JSON.parse(response);
                    if (jsonObject.getInteger("status") == 200) {
                        // The login screen is started before finishAll closes the activities that
                        // ActivityCollector holds.
                        startActivity(new Intent(NewRegisterActivity.this, LoginActivity.class));
                        showToast("注册成功");
                        ActivityCollector.finishAll();

                    } else {
                        showToast(jsonObject.getString("msg"));
                    }
                    break;
            }
        }

        @Override
        protected void onError(int what, int responseCode, String message) {
            pd.dismiss();
            showToast("服务器错误");
        }
    };

}
