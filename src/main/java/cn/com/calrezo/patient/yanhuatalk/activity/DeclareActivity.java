/*
 * Only inflates activity_declare; the statement shown and its layout come entirely from that
 * resource.
 */
package cn.com.calrezo.patient.yanhuatalk.activity;

import android.os.Bundle;

import cn.com.calrezo.patient.yanhuatalk.R;

/** 注册页“用户协议”链接打开的声明页。 */
public class DeclareActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_declare);
    }
}
