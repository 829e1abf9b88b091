/*
 * Lets the user edit a name passed in the "name" extra and shows how many of 15 characters remain
 * while typing. A tap on the set view returns the edited text under "name" with result code 101,
 * then finishes.
 */
package cn.com.calrezo.patient.yanhuatalk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.calrezo.patient.yanhuatalk.R;

public class NameSetActivity extends BaseActivity {
    /**
     * Passed to setResult, so the caller has to check for 101 rather than RESULT_OK.
     */
    final int RESULT_CODE = 101;
    private EditText editName;
    private TextView textSet;
    private TextView tvNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_name_set);
        editName = (EditText) findViewById(R.id.edit_name);
        textSet = (TextView) findViewById(R.id.iv_contacts);
        tvNum = (TextView) findViewById(R.id.tv_num);
        String name=getIntent().getStringExtra("name");
        editName.setText(name);

        editName.addTextChangedListener(new EditChangedListener());

        textSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("name",editName.getText().toString());
                NameSetActivity.this.setResult(RESULT_CODE,intent);
                NameSetActivity.this.finish();
            }
        });
    }


    class EditChangedListener implements TextWatcher {
        private CharSequence temp;
        private int editStart;
        private int editEnd;

        private final int charMaxNum = 10;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            // Runs before the edit is applied, so the count here reflects the old text; for
            // example, 3 characters shows 12 remaining.
            tvNum.setText("还可输入"+String.valueOf(15-s.length())+"字");
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Only lengths up to 15 refresh the counter, so it never shows a negative number; for
            // example, 15 characters shows 0 and 16 leaves the last shown value.
            if(s.length()<=15){
                tvNum.setText("还可输入"+String.valueOf(15-s.length())+"字");
                textSet.setClickable(true);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

}
