/*
 * Recovers a password by phone code. recovery(View) checks that the number has 11 characters,
 * shows a toast, starts a 60-second countdown that locks the button, and requests a code through
 * getVerificationCodePassword. makesure(View) confirms the entered code through
 * confirmVerificationCode. Both report back through handler. Code 60 opens ResetPasswordActivity
 * with the reply's huanxinId, 50 reports a wrong code, and 300 reports an unregistered number.
 * This screen shows no progress dialog while requests run.
 */
package cn.com.calrezo.patient.yanhuatalk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.service.WebService;

import com.android.volley.RequestQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 找回密码
 */
public class RecoveryActivity extends BaseActivity {

    /**
     * One timer is reused for every request: 60000 ms in total, ticking every 1000 ms.
     */
    private TimeCount time;
    Button register;
    String phoneNum;        //手机号

    private EditText PhoneEditText;
    private EditText codeEditText;
    private RequestQueue mQueue;
    String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recovery);

        time = new TimeCount(60000, 1000);//构造CountDownTimer对象

        PhoneEditText = (EditText) findViewById(R.id.phone);
        codeEditText = (EditText) findViewById(R.id.verification_code);
        register = (Button) this.findViewById(R.id.btn_register);
    }

    //验证手机号和验证码
    public void makesure(View view) {
        phoneNum = PhoneEditText.getText().toString().trim();
        code = codeEditText.getText().toString().trim();

        // When offline, only a toast appears and no confirmation request is sent.
        if (isNetworkConnected()) {
            // The result arrives asynchronously on handler as code 60 or 50.
            WebService.confirmVerificationCode( mQueue, phoneNum, code, this,handler);
        } else {
            Toast.makeText(getApplicationContext(), "请检查你的网络！", Toast.LENGTH_SHORT).show();
        }
    }

    //获取验证码
    public void recovery(View view) {

        phoneNum = PhoneEditText.getText().toString().trim();

        if (TextUtils.isEmpty(phoneNum)) {
            Toast.makeText(getApplicationContext(), "手机号不能为空！！", Toast.LENGTH_SHORT).show();
        } else if (phoneNum.length() != 11) {
            Toast.makeText(getApplicationContext(), "请输入有效号码！！", Toast.LENGTH_SHORT).show();
        } else {
            String identity="patient";
            if (isNetworkConnected()) {
                //获取验证码
                Toast.makeText(getApplicationContext(), "验证码已发送！！", Toast.LENGTH_SHORT).show();
                // The countdown starts before the request is sent, so the button stays locked for
                // the full minute whatever the reply.
                time.start();
                // The reply comes back on handler, where code 300 means the number has no account.
                WebService.getVerificationCodePassword(mQueue, identity, phoneNum, this, handler);
            } else {
                Toast.makeText(getApplicationContext(), "请检查你的网络！", Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    public void back(View view) {
        finish();
    }

    /* 定义一个倒计时的内部类*/
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            register.setText("重新验证");
            register.setBackgroundResource(R.drawable.btn_shape_light_green);
            register.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            register.setClickable(false);
            register.setBackgroundResource(R.drawable.btn_shape_dark_green);
            // Whole seconds are shown by integer division; for example, 42800 ms left shows as
            // 42秒.
            register.setText(millisUntilFinished / 1000 + "秒");
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 60: { //验证码验证成功
                    JSONObject obj = (JSONObject) msg.obj;
                    try {
                        // huanxinId is handed to ResetPasswordActivity; if the field is missing,
                        // JSONException is caught below and the user stays on this screen.
                        String huanxinId = obj.getString("huanxinId");
                        Intent intent = new Intent(RecoveryActivity.this, ResetPasswordActivity.class);
                        intent.putExtra("huanxinId", huanxinId);
                        startActivity(intent);
                        finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case 50: {//验证码错误
                    Toast.makeText(getApplicationContext(), "验证码验证失败！！", Toast.LENGTH_SHORT).show();
                }
                // This break keeps code 50 from falling into the 300 toast; 300 is the last case,
                // so it needs none.
                break;
                case 300: {//手机号未注册
                    Toast.makeText(getApplicationContext(), "该手机号尚未注册！！", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };
}
