/*
 * Hosts a ChatAllHistoryFragment in the fragment_container of the activity_chat_history layout,
 * adding and showing it in one committed transaction.
 */
package cn.com.calrezo.patient.yanhuatalk.activity;

import android.os.Bundle;

import cn.com.calrezo.patient.yanhuatalk.R;

public class TestActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_history);

		// A new fragment is built on every creation, but it is attached only when
		// savedInstanceState is null.
		ChatAllHistoryFragment chatAllHisFrag = new ChatAllHistoryFragment();
		// After a recreation the fragment manager restores the fragment itself.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment_container, chatAllHisFrag).show(chatAllHisFrag)
					.commit();
		}
	}
	
}
