/*
 * A fragment whose content depends on whether the current user has a service package. Without one,
 * it shows a prompt whose button opens ServicePackageActivity. With one, it fills a list of the
 * user's packages, framed by a header view and a footer view that holds a signing hotline. Both
 * network replies go to one listener, keyed by request code: 1002 refills the package list and
 * 1001 stores the hotline number that the footer's call button dials. Item clicks are shifted by
 * one to skip the header.
 */
package cn.com.calrezo.patient.yanhuatalk.activity.home;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.domain.PackageList;
import cn.com.calrezo.patient.yanhuatalk.fragment.BaseFragment;
import cn.com.calrezo.patient.yanhuatalk.fragment.home.HomeUtil;
import cn.com.calrezo.patient.yanhuatalk.service.WebService;
import cn.com.calrezo.patient.yanhuatalk.utils.HttpUtil;
import cn.com.calrezo.patient.yanhuatalk.utils.volley.RequestListener;
import cn.com.calrezo.patient.yanhuatalk.utils.volley.StringRequest;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lanmerel.patient.packageService.PackageDetailsActivity;
import com.lanmerel.patient.packageService.ServicePackageActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 是否有医生
 */
public class WhetherDocFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	private ListView listView;
	private RelativeLayout layout;
	private TextView tv_next;//下一步
	private WhetherDocAdapter adapter;
	/**
	 * The same list object is passed to the adapter and refilled in place, so notifyDataSetChanged
	 * is enough to show new data.
	 */
	private List<PackageList> list = new ArrayList<PackageList>();
	private View addView;
	private TextView contentTextView;
	private TextView nextPhoneTextView;
	/**
	 * Stays null until a 1001 reply with at least one notice arrives. The call button checks for
	 * this.
	 */
	private String phone;

	@Override
	protected int layoutId() {
		return R.layout.fragment_whether_doc;
	}

	@Override
	protected void getBundleData() {
	}


	@Override
	protected void findViewById(View view) {
		layout = (RelativeLayout) view.findViewById(R.id.layout);
		tv_next = (TextView) view.findViewById(R.id.tv_next);
		listView = $(view, R.id.listView);

	}

	@Override
	public void initViewData() {
		if (WebService.getCurrentUser().isHasPack()) {
			layout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			// The adapter doubles as a "set up once" marker, so header and footer views are not
			// added again when initViewData runs a second time.
			if(adapter == null){
				addView = LayoutInflater.from(getActivity()).inflate(R.layout.item_whether_phone, null);
				contentTextView = $(addView, R.id.tv_content);
				nextPhoneTextView = $(addView, R.id.tv_next_phone);
				listView.addFooterView(addView);
				adapter = new WhetherDocAdapter(getActivity(), list);
				listView.setAdapter(adapter);
				nextPhoneTextView.setOnClickListener(this);
				listView.addHeaderView(LayoutInflater.from(getActivity()).inflate(R.layout.item_whether_header, null));

				//获取电话Tips
				StringRequest request4 = HttpUtil.getTipsFromJingmei(listener, 8);
				app.addRequestQueue(1001, request4, this);
			}

			//获取套餐包
			StringRequest request2 = HttpUtil.getMyPackage(listener);
			// The package list is requested again on every initViewData call, outside the one-time
			// setup.
			app.addRequestQueue(1002, request2, this);
		}else {
			layout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void listener() {
		tv_next.setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}

	public RequestListener<String> listener = new RequestListener<String>() {

		@Override
		protected void onSuccess(int what, String json) {
			switch (what) {
			case 1002:
				JSONObject object = (JSONObject) JSON.parse(json);
				// A status of 200 means success. Any other status shows the server's msg text
				// instead of changing the list.
				if (object.getInteger("status") == 200) {
					list.clear();
					// Clear-then-add replaces the old packages rather than appending duplicates.
					list.addAll(JSON.parseArray(object.getString("data"), PackageList.class));
					adapter.notifyDataSetChanged();
				}else {
					HomeUtil.showToast(object.getString("msg"), getActivity());
				}
				break;
			case 1001:
				JSONArray jsonArray = ((JSONObject)JSON.parse(json)).getJSONArray("notice");
				if (jsonArray != null && jsonArray.size() > 0) {
					// Only the first entry of the notice array is used as the phone number.
					phone = jsonArray.get(0).toString();
					contentTextView.setText("还差一步，即可拥有您的专属家庭医生，赶快去签约吧。签约热线：" + jsonArray.get(0).toString());
					nextPhoneTextView.setOnClickListener(WhetherDocFragment.this);
				}else{
					contentTextView.setText("服务器错误");
				}
				break;

			default:
				break;
			}

		}

		@Override
		protected void onError(int what, int responseCode, String errors) {
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_next:
			startActivity(new Intent(getActivity(), ServicePackageActivity.class));
			break;
		case R.id.tv_next_phone:
			// Guards against a click before the hotline number has loaded.
			if (phone == null) {
				HomeUtil.showToast("获取信息失败", getActivity());
				return;
			}
			Uri uri = Uri.parse("tel:"+phone);
			// ACTION_CALL places the call directly instead of opening the dialer, which on Android
			// needs the CALL_PHONE permission.
			Intent intent = new Intent(Intent.ACTION_CALL, uri);  
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the header and position list.size()+1 is the footer, so list items sit at
		// 1..size. With 3 packages, positions 1..3 map to indexes 0..2 and position 4 is ignored.
		if (position != 0 && position != list.size() + 1) {
			startActivity(new Intent(getActivity(), PackageDetailsActivity.class).putExtra("position", position - 1).putExtra("PackageList", list.get(position - 1)));
		}
	}
}
