/*
 * Sets the "msg" extra as the text of tv_msg, and a missing extra leaves it empty; the rest comes
 * from the layout and theme.
 */
package cn.com.calrezo.patient.yanhuatalk.activity;

import android.os.Bundle;
import android.widget.TextView;

import cn.com.calrezo.patient.yanhuatalk.R;

/**
 * 提示框（以对话框主题显示的页面）：显示 extra "msg"，点“确定”关闭。
 */
public class HeleAlertDialog extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hele_alert_dialog);
        ((TextView) $(R.id.tv_msg)).setText(getIntent().getStringExtra("msg"));
    }
}
