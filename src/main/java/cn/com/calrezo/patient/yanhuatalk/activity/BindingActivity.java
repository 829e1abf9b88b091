/*
 * Carries a first login through a second phone check before entering the app, keeping the extras
 * read in onCreate as fields for the later steps. register and makesure send their WebService
 * requests with the shared handler, which starts binding when what is 60 and reports a wrong code
 * when it is 50. binding posts the identity check on mQuene; on a pass it stores the due date and
 * hands the chat credentials to LoginActivity.loginChat. The progress dialog pd is shown in
 * makesure and stays up through binding and chat login, and every failure branch dismisses it.
 */
package cn.com.calrezo.patient.yanhuatalk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.service.WebService;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 首次登录绑定：医院登记的手机号（fubao_mobile）与账号手机号（hele_mobile）不同时，
 * 先向医院登记的手机号发送验证码并验证，再以该手机号提交绑定核对，通过后保存预产期并登录进入主页面。
 */
public class BindingActivity extends BaseActivity {
    private EditText codeEditText;
    /**
     * userName and userPwd are the chat credentials, taken from the "huanxinId" and "huanxinPwd"
     * extras; the rest are profile values used in the prompt and the check.
     */
    String fubaoMobile, dueDay, idCard, name, heleMobile, userName, userPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding);
        Intent intent = getIntent();
        fubaoMobile = intent.getStringExtra("fubao_mobile");
        dueDay = intent.getStringExtra("due_day");
        idCard = intent.getStringExtra("id_card");
        name = intent.getStringExtra("name");
        heleMobile = intent.getStringExtra("hele_mobile");
        userName = intent.getStringExtra("huanxinId");
        userPwd = intent.getStringExtra("huanxinPwd");
        codeEditText = $(R.id.verification_code);
        ((TextView) $(R.id.tv_content)).setText("您在医院登记的手机号" + fubaoMobile + "与账号手机号" + heleMobile
                + "不一致，请用医院登记的手机号接收验证码完成绑定。");
    }

    /** 向医院登记的手机号发送验证码。 */
    public void register(View view) {
        if (isNetworkConnected()) {
            Toast.makeText(getApplicationContext(), "验证码已发送！！", Toast.LENGTH_SHORT).show();
            WebService.getVerificationCode(null, "patient", fubaoMobile, this, handler);
        } else {
            Toast.makeText(getApplicationContext(), "请检查你的网络！", Toast.LENGTH_SHORT).show();
        }
    }

    public void makesure(View view) {
        String code = codeEditText.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(getApplicationContext(), "请输入验证码！", Toast.LENGTH_SHORT).show();
        } else if (isNetworkConnected()) {
            // The dialog shown here is not dismissed when the code is accepted; it stays up
            // through binding and the chat login.
            pd.setMessage("正在验证");
            pd.show();
            WebService.confirmVerificationCode(null, fubaoMobile, code, this, handler);
        } else {
            Toast.makeText(getApplicationContext(), "请检查你的网络！", Toast.LENGTH_SHORT).show();
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // An accepted code goes straight to the identity check; pd stays visible and only
                // its message changes.
                case 60:
                    binding();
                    break;
                case 50:
                    pd.dismiss();
                    Toast.makeText(getApplicationContext(), "验证码输入有误！", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    private void binding() {
        pd.setMessage("正在绑定...");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("idCard", idCard);
        params.put("name", name);
        // The hospital-registered number, not the account number, is the one submitted for the
        // check.
        params.put("heletongid", fubaoMobile);
        params.put("type", "135");
        String url = WebService.at("api/interface.aspx", "http://203.0.113.10/api/interface.aspx");
        // The params map becomes the JSON body, and with a non-null body Volley's
        // JsonObjectRequest sends a POST.
        mQuene.add(new JsonObjectRequest(url, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // optBoolean gives false when "pass" is missing or not a boolean, so such replies
                // take the failure branch.
                if (response.optBoolean("pass")) {
                    // The preferences file is named after the chat user id, so the due date is
                    // kept per account; commit writes it before the chat login starts.
                    getSharedPreferences(userName, Context.MODE_PRIVATE).edit().putString("due_day", dueDay).commit();
                    LoginActivity.loginChat(BindingActivity.this, userName, userPwd, pd);
                } else {
                    pd.dismiss();
                    Toast.makeText(BindingActivity.this, "核对医院身份信息失败！", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                Toast.makeText(BindingActivity.this, "操作失败，请检查你的网络！", Toast.LENGTH_LONG).show();
            }
        }));
    }
}
