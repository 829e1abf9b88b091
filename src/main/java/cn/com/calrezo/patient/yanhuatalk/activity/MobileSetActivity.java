package cn.com.calrezo.patient.yanhuatalk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.calrezo.patient.yanhuatalk.R;

/**
 * 紧急联系人电话编辑：传入 "mobile"，11 位号码以结果码 101 返回 "mobile"。
 */
public class MobileSetActivity extends BaseActivity {
    final int RESULT_CODE = 101;
    private EditText editMobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_id_num_set);
        ((TextView) $(R.id.message_title)).setText("联系电话");
        editMobile = $(R.id.edit_idnum);
        editMobile.setInputType(InputType.TYPE_CLASS_PHONE);
        editMobile.setText(getIntent().getCharSequenceExtra("mobile"));
        ((TextView) $(R.id.iv_idnumfinish)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobile = editMobile.getText().toString().trim();
                if (mobile.length() != 11) {
                    showToast("请输入有效号码！！");
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("mobile", mobile);
                    setResult(RESULT_CODE, intent);
                    finish();
                }
            }
        });
    }
}
