/*
 * Edits an address and hands it back to the caller. The incoming "address" extra prefills
 * editName, and a counter shows how many of 20 characters remain. Tapping textSet returns the text
 * as the "address" extra with result code 101, then finishes.
 */
package cn.com.calrezo.patient.yanhuatalk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.com.calrezo.patient.yanhuatalk.R;

public class AddressSetActivity extends BaseActivity {

    private TextView textSet;

    private EditText editName;

    @InjectView(R.id.message_title)
    TextView tvTitle;

    /**
     * The result code sent back with the edited address.
     */
    final int RESULT_CODE = 101;

    private TextView tvNum;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_address_set);
        ButterKnife.inject(this);

        editName = (EditText) findViewById(R.id.edit_name);
        textSet = (TextView) findViewById(R.id.iv_contacts);
        tvNum = (TextView) findViewById(R.id.tv_num);
        tvTitle.setText("地址");

        String name = getIntent().getStringExtra("address");

        // The watcher is added before setText, so the prefilled text already updates the counter;
        // for example, a 6-character address shows 14 remaining.
        editName.addTextChangedListener(new EditChangedListener());

        editName.setText(name);
        textSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("address", editName.getText().toString());
                AddressSetActivity.this.setResult(RESULT_CODE, intent);
                AddressSetActivity.this.finish();
            }
        });
    }


    class EditChangedListener implements TextWatcher
    {
        private CharSequence temp;
        private int editStart;
        private int editEnd;

        private final int charMaxNum = 10;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            // This sees the text as it was before the edit; onTextChanged overwrites it straight
            // afterwards.
            tvNum.setText("还可输入" + String.valueOf(20-s.length()) + "字");

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count){

            // Above 20 characters nothing is updated, so the counter keeps the value that
            // beforeTextChanged computed from the previous text; for example, pasting from 5 to 30
            // characters leaves it showing 15.
            if(s.length()<= 20){
                tvNum.setText("还可输入" + String.valueOf(20-s.length()) + "字");
                textSet.setClickable(true);
                textSet.setTextColor(getResources().getColor(R.color.text_color_top));
            }

        }

        @Override
        public void afterTextChanged(Editable s)
        {

        }
    };
}
