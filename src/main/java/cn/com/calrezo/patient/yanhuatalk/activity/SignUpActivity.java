/*
 * Lets a patient sign up for an interaction activity. onCreate reads the Interact passed by the
 * launching intent and finds the two input fields. onClick checks that both fields are filled,
 * then getCommitStatus sends the sign-up to the server as a GET request through Volley. The
 * progress bar is shown while the request is pending and is hidden again in both the success
 * listener and the error listener. When the server reports success, this screen and the detail
 * screen behind it are both closed.
 */
package cn.com.calrezo.patient.yanhuatalk.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.com.calrezo.patient.yanhuatalk.DocTalkApplication;
import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.domain.Interact;
import cn.com.calrezo.patient.yanhuatalk.service.WebService;
import cn.com.calrezo.patient.yanhuatalk.tools.Utf8;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends BaseActivity implements View  .OnClickListener {

	private EditText numEditText;
	private EditText messageEditText;
	Interact interact;
	@InjectView(R.id.progress)
	ProgressBar progressBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_up);
		ButterKnife.inject(this);
		// The launching intent must carry a bundle extra named "bundle" that holds a Serializable
		// under "interact"; its id is the value the commit sends.
		interact = (Interact) getIntent().getBundleExtra("bundle").getSerializable("interact");
		messageEditText = (EditText) findViewById(R.id.et_message);
		numEditText = (EditText) findViewById(R.id.et_num);
	}
	
	@Override
	public void onClick(android.view.View v) {
		switch (v.getId()) {
		case R.id.btn_close:
			finish();
			break;

		case R.id.btn_commit:
			// Both checks trim the text first, so input made only of spaces counts as empty; each
			// failed check shows a toast and skips the request.
			if(numEditText.getText().toString().trim().length() == 0){
				showToast("请输入人数");
				break;
			}
			if(messageEditText.getText().toString().trim().length() == 0){
				showToast("请输您的信息");
				break;
			}
			getCommitStatus(interact.getId());
			break;
		}
	}

	public void getCommitStatus(int id) {
		if (isNetworkConnected()) {
			progressBar.setVisibility(View.VISIBLE);
			// substring(2) drops the first two characters of the user name, so "ab123" is sent as
			// heleNum=123; the message goes through Utf8.StringToUtf8, while the head count is
			// sent trimmed but otherwise as typed.
			String url = WebService.Ip + "interaction/activity/join?"
					+ "heleNum="
					+ DocTalkApplication.getInstance().getUserName().substring(2)
					+ "&id=" + id
					+ "&signup=" +Utf8.StringToUtf8(messageEditText.getText().toString())
					+ "&peopleNum=" + numEditText.getText().toString().trim()
					+ "&identity=patient";
			Log.i("TAG_BAOMING", url);
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
					Request.Method.GET, url, null,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							progressBar.setVisibility(View.GONE);
							Log.i("TAG_BAOMING", response.toString());
							try {
								int status = response.getInt("status");
								// Only status 200 counts as success; any other status shows the
								// same message as a transport error, and a response with no status
								// field goes to the catch, which only prints the trace.
								if(status==200){
									showToast("报名成功");
									finish();
									// The static InterActDetailActivity.instance is finished too,
									// so the user also leaves the detail page.
									InterActDetailActivity.instance.finish();
								}else{
									showToast(getString(R.string.network_isnot_available));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							progressBar.setVisibility(View.GONE);
							showToast(getString(R.string.network_isnot_available));
						}
					});
			// mQuene comes from BaseActivity; the request is only queued here, and the listeners
			// above handle its result later.
			mQuene.add(jsonObjectRequest);
		} else {
			showToast(getString(R.string.network_isnot_available));
		}
	}
}
