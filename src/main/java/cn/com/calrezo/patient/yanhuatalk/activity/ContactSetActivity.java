/*
 * Edits the emergency contact in the ID-number layout, retitled. The "contact" extra pre-fills the
 * field, and a null extra leaves it empty. Finishing by the back key sets no result, so the caller
 * then gets the default RESULT_CANCELED.
 */
package cn.com.calrezo.patient.yanhuatalk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.calrezo.patient.yanhuatalk.R;

/**
 * 紧急联系人编辑：传入 "contact"，完成后以结果码 101 返回 "contact"。
 */
public class ContactSetActivity extends BaseActivity {
    /**
     * The caller must check for 101, not RESULT_OK, to pick up the edited value.
     */
    final int RESULT_CODE = 101;
    private EditText editContact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_id_num_set);
        ((TextView) $(R.id.message_title)).setText("紧急联系人");
        editContact = $(R.id.edit_idnum);
        editContact.setText(getIntent().getCharSequenceExtra("contact"));
        ((TextView) $(R.id.iv_idnumfinish)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The value is trimmed, so an all-blank entry comes back as an empty string.
                intent.putExtra("contact", editContact.getText().toString().trim());
                setResult(RESULT_CODE, intent);
                finish();
            }
        });
    }
}
