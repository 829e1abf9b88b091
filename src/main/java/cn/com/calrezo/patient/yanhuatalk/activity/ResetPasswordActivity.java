package cn.com.calrezo.patient.yanhuatalk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.service.WebService;
import cn.com.calrezo.patient.yanhuatalk.tools.ActivityCollector;
import cn.com.calrezo.patient.yanhuatalk.utils.AppUtils;
import cn.com.calrezo.patient.yanhuatalk.utils.volley.RequestListener;
import cn.com.calrezo.patient.yanhuatalk.utils.volley.StringRequest;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;

/**
 * 找回密码第二步：为验证过手机号的账号（extra "huanxinId"）设置新密码，成功后回到登录。
 */
public class ResetPasswordActivity extends BaseActivity {
    private EditText passwordEditText;
    private EditText confirmPwdEditText;
    private String huanxinId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        passwordEditText = $(R.id.password);
        confirmPwdEditText = $(R.id.confirm_password);
        huanxinId = getIntent().getStringExtra("huanxinId");
    }

    public void reset(View view) {
        String pwd = passwordEditText.getText().toString().trim();
        String confirmPwd = confirmPwdEditText.getText().toString().trim();
        if (TextUtils.isEmpty(pwd) || (pwd.length() > 16) || (pwd.length() < 6)) {
            showToast("密码不符合规范，请重新输入");
            passwordEditText.requestFocus();
        } else if (!pwd.equals(confirmPwd)) {
            showToast("两次输入的密码不一致，请重新输入");
        } else {
            JSONObject json = new JSONObject();
            json.put("huanxinId", huanxinId);
            json.put("password", AppUtils.md5(pwd));
            pd.setMessage("正在提交...");
            pd.show();
            app.addRequestQueue(1001, new StringRequest(Request.Method.POST, WebService.Ip + "resetPassword", json, listener), this);
        }
    }

    private RequestListener<String> listener = new RequestListener<String>() {
        @Override
        protected void onSuccess(int what, String response) {
            pd.dismiss();
            JSONObject jsonObject = JSON.parseObject(response);
            if (jsonObject.getInteger("status") == 200) {
                showToast("密码修改成功，请重新登录");
                startActivity(new Intent(ResetPasswordActivity.this, LoginActivity.class));
                ActivityCollector.finishAll();
            } else {
                showToast(jsonObject.getString("msg"));
            }
        }

        @Override
        protected void onError(int what, int responseCode, String message) {
            pd.dismiss();
            showToast("服务器错误");
        }
    };
}
