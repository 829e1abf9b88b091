/*
 * Lets the user rate and comment on one interaction. onCreate reads the Interact from the
 * "interact" entry of the "bundle" extra, and every rating-bar change updates index. commit
 * refuses a rating of 0. Otherwise it sends a GET request that carries the user number,
 * interaction id, rating and comment. A reply with status 200 closes both this screen and
 * InterActDetailActivity. Any other status, a failed request or no network shows the network
 * message.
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
import cn.com.calrezo.patient.yanhuatalk.widget.RatingBarView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评价对话框
 */
public class EvaluateActivity extends BaseActivity implements View.OnClickListener {

	@InjectView(R.id.et_message) EditText etMessage;
	@InjectView(R.id.progress) ProgressBar progressBar;
	@InjectView(R.id.ratingbar) RatingBarView ratingBarView;

	/**
	 * 0 means not rated yet. The float rating is truncated, so 3.5 becomes 3.
	 */
	int index = 0;					//评分
	Interact interact;


	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluate);

		ButterKnife.inject(this);

		// The starting intent must carry the bundle and its "interact" entry. Otherwise onCreate
		// throws.
		interact = (Interact) getIntent().getBundleExtra("bundle").getSerializable("interact");

		ratingBarView.setOnRatingChangeListener(new RatingBarView.OnRatingChangeListener() {
			@Override
			public void onRatingChange(float ratingCount) {
				index = (int) ratingCount;
			}
		});

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_close:
				finish();
				break;
			case R.id.btn_commit:
				commit();
				break;
		}
	}

	public void commit() {
		if (index==0){
			showToast("请先评价！！");
		}else {
			getCommitStatus(interact.getId());
		}
	}

	/** 提交评价内容 **/
	public void getCommitStatus(int id) {
		if (isNetworkConnected()) {
			progressBar.setVisibility(View.VISIBLE);
			// heleNum drops the first two characters of the user name, and the comment text goes
			// through Utf8.StringToUtf8 before being appended.
			String url = WebService.Ip + "interaction/satisfaction/join?heleNum=" +
					DocTalkApplication.getInstance().getUserName().substring(2) +
					"&id=" + id +
					"&satisfaction=" + index +
					"&contents=" + Utf8.StringToUtf8(etMessage.getText().toString());
			Log.i("TAG_SATISEVAL_PARAM", url);
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonObject) {
							Log.i("TAG_SATISEVAL", jsonObject.toString());
							progressBar.setVisibility(View.GONE);
							try {
								int status = jsonObject.getInt("status");
								// Only status 200 counts as success. A reply without "status"
								// throws JSONException, which is only printed, and the screen
								// stays open.
								if (status == 200) {
									// 返回信息
									showToast("评价成功");
									finish();
									// InterActDetailActivity.instance must still be set when the
									// reply arrives, or this line throws.
									InterActDetailActivity.instance.finish();
								} else {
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
			// The request runs on the queue held in mQuene. Both listeners hide the progress bar
			// again.
			mQuene.add(jsonObjectRequest);
		} else {
			showToast(getString(R.string.network_isnot_available));
		}
	}
}
