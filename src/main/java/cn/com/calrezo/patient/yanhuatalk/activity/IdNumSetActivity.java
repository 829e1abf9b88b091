/*
 * Edits an identity card number. The field is prefilled from the "idno" extra and accepts digits
 * and X only. The done view checks only that the text is exactly 18 characters long. It then
 * returns the text under "idno" with result code 101 and closes, or shows a toast and stays open
 * when the length is wrong.
 */
package cn.com.calrezo.patient.yanhuatalk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.com.calrezo.patient.yanhuatalk.R;

public class IdNumSetActivity extends BaseActivity {
	private EditText editIdNum;
	private TextView textSet;
	/**
	 * Result code the calling screen must match in its onActivityResult.
	 */
	final int RESULT_CODE=101;
	@InjectView(R.id.message_title) TextView tvTitle;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_id_num_set);
		ButterKnife.inject(this);

		editIdNum = (EditText) this.findViewById(R.id.edit_idnum);
		textSet = (TextView) this.findViewById(R.id.iv_idnumfinish);

		// Only digits and the check letter X can be typed.
		editIdNum.setKeyListener(DigitsKeyListener.getInstance("0123456789Xx"));
		tvTitle.setText("身份证号码");
		String idno= getIntent().getStringExtra("idno");
		editIdNum.setText(idno);
		textSet.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Only the length is checked. For example, 17 digits shows the toast, while any 18
				// allowed characters pass.
				if (editIdNum.getText().toString().length()!=18) {
					Toast.makeText(IdNumSetActivity.this, "请输入有效身份证号码", Toast.LENGTH_LONG).show();
				} else {
					Intent intent = new Intent();
					intent.putExtra("idno",editIdNum.getText().toString());
					// Both the result code and the "idno" key must match what the caller reads.
					setResult(RESULT_CODE,intent);
					finish();
				}
			}

		});
	}

}
