/*
 * Turns a list of home messages into list rows, each showing the creation time, a bracketed
 * category label chosen from the message type, the message title as the content, and an underlined
 * link. Rows are recycled through a ViewHolder kept in each view's tag. A reused row still shows
 * the previous message's values, so getView resets every field it writes.
 */
package cn.com.calrezo.patient.yanhuatalk.activity.doctor;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.domain.HomeMessage;
import cn.com.calrezo.patient.yanhuatalk.utils.MessageTypeConstants;

import java.util.List;

public class HomeMessageAdapter extends BaseAdapter {

	/**
	 * Kept by reference. getCount reads its current size, so whoever changes the list must call
	 * notifyDataSetChanged.
	 */
	private List<HomeMessage> data;
	private Context context;

	public HomeMessageAdapter(Context context, List<HomeMessage> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id, so ids only stay stable while the list order does
		// not change.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;

		// A null view means there is no row to reuse: inflate one, look up its four text views
		// once, and keep them in the tag for later calls.
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.item_home_message, null);
			holder.timeTextView = (TextView) view.findViewById(R.id.tv_time);
			holder.titleTextView = (TextView) view.findViewById(R.id.tv_title);
			holder.contentTextView = (TextView) view.findViewById(R.id.tv_content);
			holder.nextTextView = (TextView) view.findViewById(R.id.tv_next);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		holder.nextTextView.setText(Html.fromHtml("<u>点击查看</u>"));

		// INVISIBLE rather than GONE keeps the link's space, so rows line up. Sign-removal
		// messages are the only type without the link.
		if (data.get(position).getType().equals(MessageTypeConstants.SIGN_REMOVE)) {
			holder.nextTextView.setVisibility(View.INVISIBLE);
		} else {
			holder.nextTextView.setVisibility(View.VISIBLE);
		}

		// Several types share one label; for example, a transfer request and a handled
		// consultation both get the referral label. Each item's type must be non-null, because
		// equals is called on it.
		if (data.get(position).getType().equals(MessageTypeConstants.SIGN_SUCCESS) || data.get(position).getType().equals(MessageTypeConstants.SIGN_REMOVE) || data.get(position).getType().equals(MessageTypeConstants.SIGN_CHANGE_DOCTOR)) {
			holder.titleTextView.setText("[家庭医生签约]");
		} else if (data.get(position).getType().equals(MessageTypeConstants.DATA_CRISIS) || data.get(position).getType().equals(MessageTypeConstants.DATA_ABNORMAL_HANDLED)) {
			holder.titleTextView.setText("[健康建议]");
		} else if (data.get(position).getType().equals(MessageTypeConstants.SIGN_SERVICE_ASSESS)) {
			holder.titleTextView.setText("[医生评价]");
		} else if (data.get(position).getType().equals(MessageTypeConstants.TRANSFER_HANDLED) || data.get(position).getType().equals(MessageTypeConstants.CONSULTATION_HANDLED) || data.get(position).getType().equals(MessageTypeConstants.TRANSFER_REQUEST) || data.get(position).getType().equals(MessageTypeConstants.CONSULTATION_REQUEST)) {
			holder.titleTextView.setText("[转会诊消息]");
		} else if (data.get(position).getType().equals(MessageTypeConstants.COMMON_NOTICE)) {
			holder.titleTextView.setText("[新闻通知]");
		} else if (data.get(position).getType().equals(MessageTypeConstants.HELATH_NOTICE)) {
			holder.titleTextView.setText("[健康资讯]");
		}else if (data.get(position).getType().equals(MessageTypeConstants.SERVICE_ASSESS)) {
			holder.titleTextView.setText("[服务评价]");
		}else if (data.get(position).getType().equals(MessageTypeConstants.ACTIVITY_ENROLL)) {
			holder.titleTextView.setText("[活动报名]");
		}else {
			holder.titleTextView.setText("");
		}
		holder.contentTextView.setText(data.get(position).getTitle());
		holder.timeTextView.setText(data.get(position).getCreatedAt());

		return view;
	}

	class ViewHolder {
		TextView titleTextView;
		TextView contentTextView;
		TextView nextTextView;
		TextView timeTextView;
	}

}
