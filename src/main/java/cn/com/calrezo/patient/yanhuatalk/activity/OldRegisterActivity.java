/*
 * Registers an existing account name, passed in the "heleNum" extra, as a patient. register sends
 * identity, that name and a mobile value from WebService through WebService.postSignIn, which
 * reports back to handler. Message code 70 starts the login screen and finishes every activity
 * held by ActivityCollector.
 */
package cn.com.calrezo.patient.yanhuatalk.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.service.WebService;
import cn.com.calrezo.patient.yanhuatalk.tools.ActivityCollector;

import com.android.volley.RequestQueue;

import java.util.HashMap;

public class OldRegisterActivity extends BaseActivity {
    RequestQueue mQueue;
    private TextView textUserName;
    String userName;

    public ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_old_register);
        textUserName = (TextView) findViewById(R.id.username);
        userName = getIntent().getStringExtra("heleNum");
        textUserName.setText("已有账号：" + userName);

    }

    /**
     * 注册
     *
     * @param view
     */
    public void register(View view) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("identity", "patient");
        params.put("heleNum", userName);
        String mobile = WebService.getMobile();
        params.put("mobile", mobile);
        if (isNetworkConnected()) {
            WebService.postSignIn(mQueue, null, this, params, handler);
        } else {
            Toast.makeText(getApplicationContext(), "请检查你的网络！", Toast.LENGTH_SHORT).show();
        }
        // The dialog is shown once register returns from the send step; only handler's code 70
        // branch dismisses it.
        pd = new ProgressDialog(this);
        pd.setMessage("正在注册...");
        pd.show();
    }

    @Override
    public void back(View view) {
        finish();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 70:
                    // handler was created on the main thread, so handleMessage runs there and
                    // runOnUiThread runs this action at once, before the login screen is started.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            pd.setMessage("注册成功...");
                            pd.show();
                        }
                    });
                    startActivity(new Intent(OldRegisterActivity.this, LoginActivity.class));
                    pd.dismiss();
                    // Login is started before the collected activities are finished.
                    ActivityCollector.finishAll();
                    break;
            }
        }
    };


}
