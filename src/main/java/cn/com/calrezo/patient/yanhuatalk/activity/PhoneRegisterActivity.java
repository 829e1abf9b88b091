/*
 * Runs the phone verification step of patient registration. register(View) checks that the number
 * has 11 characters, starts a 60-second countdown that locks the button, and asks WebService to
 * send a code. makesure(View) sends the number and the code for confirmation. Both calls report
 * back through handler: what 60 means the code was accepted, and what 50 means it was wrong. On
 * 60, the pExist and dExist flags in the reply decide the next screen: NewRegisterActivity, a
 * prompt leading to LoginActivity, or OldRegisterActivity with the heleNum value.
 */
package cn.com.calrezo.patient.yanhuatalk.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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

import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneRegisterActivity extends BaseActivity {

    /**
     * One timer is reused for every request: 60000 ms in total, ticking every 1000 ms.
     */
    private TimeCount time;
    Button register;
    String phoneNum;        //手机号
    ProgressDialog pd;
    private EditText PhoneEditText;
    private EditText codeEditText;
    public RequestQueue mQueue;
    private TimerTask timerTask;
    private Handler runHandler = null;
    String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_phone);

        // Created here so that makesure can show it and the handler can dismiss it.
        pd = new ProgressDialog(this);

        time = new TimeCount(60000, 1000);//构造CountDownTimer对象

        PhoneEditText = (EditText) findViewById(R.id.phone);
        codeEditText = (EditText) findViewById(R.id.verification_code);

        register = (Button) this.findViewById(R.id.btn_register);
    }

    //验证手机号和验证码
    public void makesure(View view) {
        phoneNum = PhoneEditText.getText().toString().trim();
        code = codeEditText.getText().toString().trim();

        // When offline, only a toast appears, and no request or progress dialog starts.
        if (isNetworkConnected()) {
            pd.setMessage("正在验证");
            pd.show();

            // The reply arrives on handler; only its 60 and 50 branches dismiss pd.
            WebService.confirmVerificationCode( mQueue, phoneNum, code, this,handler);
        } else {
            Toast.makeText(getApplicationContext(), "请检查你的网络！", Toast.LENGTH_SHORT).show();
        }
    }

    //获取验证码
    public void register(View view) {

        phoneNum = PhoneEditText.getText().toString().trim();

        if (TextUtils.isEmpty(phoneNum)) {
            Toast.makeText(getApplicationContext(), "手机号不能为空！！", Toast.LENGTH_SHORT).show();
        } else if (phoneNum.length() != 11) {
            Toast.makeText(getApplicationContext(), "请输入有效号码！！", Toast.LENGTH_SHORT).show();
        } else {
            String identity="patient";
            if (isNetworkConnected()) {
                //获取验证码
                time.start();
                // The countdown starts before the request is sent, so the button stays locked for
                // the full minute whatever the request's outcome.
                Toast.makeText(getApplicationContext(), "验证码已发送！！", Toast.LENGTH_SHORT).show();

                // The fixed identity "patient" goes along with the number.
                WebService.getVerificationCode(mQueue, identity, phoneNum, this, handler);
            } else {
                Toast.makeText(getApplicationContext(), "请检查你的网络！", Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    public void back(View view) {
        finish();
    }

    public void declare(View view) {
        startActivity(new Intent(PhoneRegisterActivity.this, DeclareActivity.class));
    }

    /* 定义一个倒计时的内部类*/
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            // When the countdown ends, the button shows the retry text and light green background
            // and can be clicked again.
            register.setText("重新验证");
            register.setBackgroundResource(R.drawable.btn_shape_light_green);
            register.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            register.setClickable(false);
            register.setBackgroundResource(R.drawable.btn_shape_dark_green);
            // Whole seconds are shown by integer division; for example, 59500 ms left shows as
            // 59秒.
            register.setText(millisUntilFinished / 1000 + "秒");
        }
    }

    int count = 60;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 60: {//验证码验证成功
                    pd.dismiss();
                    JSONObject dataJson = (JSONObject) msg.obj;
                    try {
                        // getBoolean and getString throw JSONException if a field is missing; that
                        // is caught below, after pd is already dismissed, so no screen opens.
                        boolean pExist=dataJson.getBoolean("pExist");
                        boolean dExist=dataJson.getBoolean("dExist");
                        String username=dataJson.getString("heleNum");
                        //不存在
                        if(!dExist&&!pExist){
                            // Neither a patient nor a doctor account exists for this number, so a
                            // fresh registration starts.
                            startActivity(new Intent(PhoneRegisterActivity.this,NewRegisterActivity.class));
                            finish();
                        }else if(pExist==true){
                            AlertDialog.Builder builder = new AlertDialog.Builder(PhoneRegisterActivity.this);
                            builder.setMessage("该手机号已注册！");
                            builder.setTitle("提示");
                            builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivity(new Intent(PhoneRegisterActivity.this,LoginActivity.class));
                                    finish();
                                }
                            });
                            builder.create().show();

                        }else if(dExist==true) {
                            // Only a doctor account exists, so its heleNum value is passed on to
                            // OldRegisterActivity.
                            Intent intent=new Intent(PhoneRegisterActivity.this,OldRegisterActivity.class);
                            intent.putExtra("heleNum", username);
                            startActivity(intent);
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case 50: {//验证码错误
                    pd.dismiss();
                    // The progress dialog closes first, and the user stays on this screen to try
                    // again.
                    Toast.makeText(getApplicationContext(), "验证码输入有误！", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    };
}
